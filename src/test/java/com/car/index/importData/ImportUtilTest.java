/*
 * Checks ImportUtil's static lookups from codes to names and numbers, their defaults for unknown
 * and null input, and its walk up serial parents through the three serial properties files.
 */
package com.car.index.importData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.car.index.Services;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImportUtilTest {

	/**
	 * The serial config classes read their files once, on first use, so the files are written
	 * before any test in the class runs.
	 */
	@BeforeClass
	public static void writeSerialFiles() throws Exception {
		// 300 雅阁 -> 200 广汽本田 -> 100 本田; 400 飞度 has a parent 999 without a name
		Services.write("../conf/carSerial.properties", "300=雅阁\n200=广汽本田\n100=本田\n400=飞度\n");
		Services.write("../conf/serialPid.properties", "300=200\n200=100\n400=999\n");
		Services.write("../conf/serialSecond.properties", "200=本田雅阁系列\n");
	}

	@Test
	public void codeLookupsAndTheirDefaults() {
		// Unknown kinds and null give 0; unknown big types and null give 轿车.
		assertEquals(Integer.valueOf(2), ImportUtil.getSEKind(367));
		assertEquals(Integer.valueOf(12), ImportUtil.getSEKind(2));
		assertEquals(Integer.valueOf(0), ImportUtil.getSEKind(999));
		assertEquals(Integer.valueOf(0), ImportUtil.getSEKind(null));
		assertEquals("SUV", ImportUtil.getSEBigType(372));
		assertEquals("轿车", ImportUtil.getSEBigType(999));
		assertEquals("轿车", ImportUtil.getSEBigType(null));
		// Colour "10" gives 其他, "11" has no entry and gives null, and null gives an empty string.
		assertEquals("黑色", ImportUtil.getColor("1"));
		assertEquals("其他", ImportUtil.getColor("10"));
		assertNull(ImportUtil.getColor("11"));
		assertEquals("", ImportUtil.getColor(null));
		assertEquals(Integer.valueOf(4), ImportUtil.getCountry(351));
		assertEquals(Integer.valueOf(15), ImportUtil.getCountry(356));
		assertEquals(Integer.valueOf(0), ImportUtil.getCountry(358));
		assertEquals(Integer.valueOf(0), ImportUtil.getCountry(null));
		// Mileage codes map to other strings; null falls back to "1".
		assertEquals("30", ImportUtil.getMileAge("7"));
		assertEquals("5", ImportUtil.getMileAge("19"));
		assertEquals("1", ImportUtil.getMileAge("24"));
		assertEquals("1", ImportUtil.getMileAge(null));
		// An area code with no match, and null, both fall back to "100000".
		assertEquals("340101", ImportUtil.getAreaCode("551-230000"));
		assertEquals("513231", ImportUtil.getAreaCode("837-624000"));
		assertEquals("100000", ImportUtil.getAreaCode("551-000000"));
		assertEquals("100000", ImportUtil.getAreaCode(null));
		// Only a matching type code gives an id; any other code, short input or null gives 0.
		assertEquals(206, ImportUtil.getTypeId("10007000"));
		assertEquals(0, ImportUtil.getTypeId("10007003"));
		assertEquals(0, ImportUtil.getTypeId("1"));
		assertEquals(0, ImportUtil.getTypeId(null));
	}

	@Test
	public void bigTypeSendsNumericTypesAbove14ToSixBeforeTheMap() {
		// Numbers above 14 give 6 without the map; 14 and 13 map to 4 and 2; anything else,
		// including non-numbers and null, gives 1.
		assertEquals(Integer.valueOf(6), ImportUtil.getBigType("15"));
		assertEquals(Integer.valueOf(4), ImportUtil.getBigType("14"));
		assertEquals(Integer.valueOf(2), ImportUtil.getBigType("13"));
		assertEquals(Integer.valueOf(1), ImportUtil.getBigType("7"));
		assertEquals(Integer.valueOf(1), ImportUtil.getBigType("abc"));
		assertEquals(Integer.valueOf(1), ImportUtil.getBigType(null));
	}

	@Test
	public void serialNamesWalkUpTwoParentsAndFallBack() {
		assertEquals("雅阁", ImportUtil.getSerialName(300));
		assertEquals("", ImportUtil.getSerialName(1));
		assertEquals("", ImportUtil.getSerialName(null));
		// 300's parent is 200, whose parent 100 is 本田; from 200, one step up already reaches 本田.
		assertEquals("本田", ImportUtil.getSerialFirstName(300));
		assertEquals("本田", ImportUtil.getSerialFirstName(200));
		// 400's parent 999 has no name, so 飞度's own name is kept.
		assertEquals("飞度", ImportUtil.getSerialFirstName(400));
		assertEquals("", ImportUtil.getSerialFirstName(null));
		// The second-level name is looked up by the parent: 300 -> 200 -> 本田雅阁系列, while 200's
		// parent 100 has no entry.
		assertEquals("本田雅阁系列", ImportUtil.getSerialSecond(300));
		assertEquals("", ImportUtil.getSerialSecond(200));
		assertEquals("", ImportUtil.getSerialSecond(null));
	}
}
