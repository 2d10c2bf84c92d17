/*
 * Checks that a term's 64-bit sign is the same for the same text and differs for different texts,
 * and that TermSign.getLong joins sign2 and sign1 without sign extension.
 */
package com.car.index.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SignTest {
	private static long sign(String text) {
		TermSign t = new TermSign();
		Sign.creat_sign_f64(text, t);
		return t.getLong();
	}

	@Test
	public void aTermsSignIsStableAndTellsTermsApart() {
		assertEquals(sign("桑塔纳"), sign("桑塔纳"));
		assertNotEquals(sign("桑塔纳"), sign("大众"));
		assertNotEquals(sign("huaxiauser1"), sign("huaxiauser2"));
		assertNotEquals(sign(""), sign(" "));
	}

	@Test
	public void termSignPacksSign2HighAndSign1LowWithoutSignExtension() {
		TermSign t = new TermSign();
		// sign2 = 1 with sign1 = -1 gives 0x1_FFFFFFFF: the -1 fills only the low 32 bits.
		t.sign2 = 1;
		t.sign1 = -1;
		assertEquals(0x1FFFFFFFFL, t.getLong());
		// A negative sign2 lands in the high half: -2 gives 0xFFFFFFFE above sign1's 5.
		t.sign2 = -2;
		t.sign1 = 5;
		assertEquals(0xFFFFFFFE00000005L, t.getLong());
	}
}
