package com.netease.drd.common;

import java.io.Serializable;

/**
 * Stand-in for the dispatch agent's query type (com.netease.drd, served nowhere): the base class
 * of what a client hands to a service.
 */
public class Query implements Serializable {
	private static final long serialVersionUID = 1L;
}
