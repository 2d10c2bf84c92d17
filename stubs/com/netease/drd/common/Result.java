package com.netease.drd.common;

import java.io.Serializable;

/**
 * Stand-in for the dispatch agent's result type (com.netease.drd, served nowhere): the base class
 * of what a service answers.
 */
public class Result implements Serializable {
	private static final long serialVersionUID = 1L;
}
