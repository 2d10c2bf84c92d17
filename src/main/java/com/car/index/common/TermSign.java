/*
 * Packs two ints into one long, with sign2 in the high half and sign1 in the low half.
 */
package com.car.index.common;

public class TermSign {
	int sign1 = 0;
	int sign2 = 0;

	public long getLong() {
		long sign = sign2;
		// The mask stops sign extension: sign2=1 and sign1=-1 give 8589934591, whereas without the
		// mask the result would be -1.
		sign = sign << 32 | (0xffffffffL & sign1);
		return sign;
	}
}
