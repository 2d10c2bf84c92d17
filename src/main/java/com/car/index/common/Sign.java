package com.car.index.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes the 64-bit signature under which a term is stored and found.
 */
public class Sign {

	/**
	 * Fills sign with the first eight bytes of the MD5 digest of text's UTF-8 bytes: the first four
	 * in sign2, the next four in sign1, so that sign.getLong() reads them as one big-endian long.
	 */
	public static void creat_sign_f64(String text, TermSign sign) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		ByteBuffer digest = ByteBuffer.wrap(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
		sign.sign2 = digest.getInt();
		sign.sign1 = digest.getInt();
	}
}
