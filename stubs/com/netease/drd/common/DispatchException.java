package com.netease.drd.common;

/**
 * Stand-in for the dispatch agent's exception (com.netease.drd, served nowhere).
 */
public class DispatchException extends Exception {
	private static final long serialVersionUID = 1L;

	public DispatchException(String message, Throwable cause) {
		super(message, cause);
	}
}
