/*
 * Status codes held in static int fields: 1 success, -1 error, 99 undefined.
 */
package com.car.index.base;

public class ResultCode {
	public static int SuccessCode=1;
	public static int ErrorCode=-1;
	public static int Undefine=99;
}
