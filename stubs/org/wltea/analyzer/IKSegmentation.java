package org.wltea.analyzer;

import java.io.IOException;
import java.io.Reader;

import org.wltea.analyzer.core.IKSegmenter;

/**
 * Stand-in for IK Analyzer 3.x's segmenter, of which no build is served: it hands the text on to
 * IK Analyzer 2012's org.wltea.analyzer.core.IKSegmenter, which does the segmentation.
 */
public class IKSegmentation {
	private final IKSegmenter segmenter;

	public IKSegmentation(Reader input, boolean isMaxWordLength) {
		segmenter = new IKSegmenter(input, isMaxWordLength);
	}

	/**
	 * The next word of the text, or null at its end.
	 */
	public Lexeme next() throws IOException {
		org.wltea.analyzer.core.Lexeme lexeme = segmenter.next();
		return lexeme == null ? null : new Lexeme(lexeme.getLexemeText());
	}
}
