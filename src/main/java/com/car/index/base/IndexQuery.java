/*
 * Carries one AutoInfo together with an IndexType code for the index operation to apply to it.
 */
package com.car.index.base;

import com.car.index.common.AutoInfo;
import com.netease.drd.common.Query;

public class IndexQuery extends Query {
	private static final long serialVersionUID = 795322915460427213L;
	private AutoInfo carInfo;
	private int indexType;
	/**
	 * Defaults to an empty AutoInfo and IndexType.undefine.
	 */
	public IndexQuery(){
		setCarInfo(new AutoInfo());
		setIndexType(IndexType.undefine);
	}
	public IndexQuery(AutoInfo a,int b){
		setCarInfo(a);
		setIndexType(b);
	}
	public void setCarInfo(AutoInfo carInfo) {
		this.carInfo = carInfo;
	}
	public AutoInfo getCarInfo() {
		return carInfo;
	}
	public void setIndexType(int indexType) {
		this.indexType = indexType;
	}
	public int getIndexType() {
		return indexType;
	}
	
}
