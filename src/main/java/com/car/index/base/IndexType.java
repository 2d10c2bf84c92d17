/*
 * Integer codes for index operations, with -1 for undefined.
 */
package com.car.index.base;

public class IndexType {
	public static final int add=1;
	public static final int modify=2;
	public static final int delete=3;
	public static final int close=4;
	public static final int undefine =-1;
}
