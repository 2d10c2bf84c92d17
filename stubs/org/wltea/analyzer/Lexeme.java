package org.wltea.analyzer;

/**
 * Stand-in for IK Analyzer 3.x's word type: one word that IKSegmentation found.
 */
public class Lexeme {
	private final String lexemeText;

	Lexeme(String lexemeText) {
		this.lexemeText = lexemeText;
	}

	public String getLexemeText() {
		return lexemeText;
	}
}
