package com.car.index.base;

import com.netease.drd.common.Result;

/**
 * The reply IndexService gives a query: one result code, ResultCode.Undefine until set.
 */
public class SimpleReply extends Result {
	private static final long serialVersionUID = 1L;
	private int resultCode = ResultCode.Undefine;

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}
}
