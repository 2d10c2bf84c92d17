package com.netease.drd.agent;

import com.netease.drd.common.DispatchException;
import com.netease.drd.common.Query;
import com.netease.drd.common.Result;

/**
 * Stand-in for the dispatch agent's service interface (com.netease.drd, served nowhere): what the
 * agent calls on a service it loads.
 */
public interface Service {
	Result GetResult(Query q);

	void close();

	String getServiceName();

	void init() throws DispatchException;

	void reload() throws DispatchException;
}
