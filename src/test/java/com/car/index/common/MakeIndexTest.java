/*
 * Checks that MakeIndex writes each car's summary to insideSummary and, for each of its words,
 * adds an entry of two packed longs to the word's term document in insideIndex, found by the
 * term's MD5 sign. The tests cover the bit layout of those longs, the colour and credit code
 * tables, the style map from ../conf/carstyle.txt, the cap on a term's chain and the dropping of
 * cached terms. Every test starts from empty insideSummary and insideIndex collections.
 */
package com.car.index.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.car.index.Services;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class MakeIndexTest {
	private DBCollection summaries;
	private DBCollection index;

	@Before
	public void clear() throws Exception {
		summaries = Services.summary("insideSummary");
		index = Services.index("insideIndex");
		Services.drop(summaries, index);
	}

	/**
	 * Builds a MakeIndex on the shared settings and cache; the accessor is connected but given no
	 * database here.
	 */
	private static MakeIndex makeIndex() throws Exception {
		MongodbAccessor accessor = new MongodbAccessor();
		accessor.ConnectMongodbSever(Services.CONF.getMongoAddress(), Services.CONF.getMongoPort());
		MakeIndex mk = new MakeIndex(Services.CONF, accessor);
		mk.setMCacheOperator(Services.cache());
		return mk;
	}

	/** The first packed entry of a term: {value1, value2}. */
	private long[] entry(String term) {
		// Entries are stored as two-element lists, so the term's first entry holds value1 and then
		// value2.
		List<?> first = (List<?>) ((List<?>) Services.term(index, term).get("index")).get(0);
		return new long[] { (Long) first.get(0), (Long) first.get(1) };
	}

	@Test
	public void mainIndexesTheSampleCarAndDropsItsCachedTerms() throws Exception {
		// Seeds a cached term under the key main is expected to remove.
		Services.cache().setValue("Idx4huaxiatotal", "cached");

		MakeIndex.main(new String[0]);

		DBObject car = summaries.findOne(new BasicDBObject("_id", 3));
		assertEquals("大众", car.get("brand"));
		assertEquals("桑塔纳", car.get("carStyle"));
		// The car id sits in the 32 bits from bit 20 of value1.
		assertEquals(3, (entry("桑塔纳")[0] >> 20) & 0xFFFFFFFFL);
		assertNull(Services.cache().getValue("Idx4huaxiatotal"));
	}

	@Test
	public void aMissingSettingsFileFailsTheLoadWithItsCause() {
		try {
			// A missing settings file throws IllegalArgumentException, with the
			// FileNotFoundException as its cause.
			new MakeIndexConfig().load("../conf/missing.properties");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
	}

	@Test
	public void writeIndexPacksTheCarIntoTwoLongsWithFieldWeights() throws Exception {
		AutoInfo car = new AutoInfo();
		// The car gets a value for each field whose bits are checked below.
		car.setCar_id(123456);
		car.setCityCode(330100);
		car.setColor("黑色");
		car.setCreditNum(70);
		car.setBuyDate("2010-05");
		car.setCarPrice(300);
		car.setMileAge(20);
		car.setChangeOwner(true);
		car.setOperationFlag(true);
		car.setSaleStatus(1);
		car.setFrom(2);
		car.setBrand("audi");
		car.setOwner("tom");
		makeIndex().writeIndex(Arrays.asList(car), 1);

		long[] e = entry("audi");
		// value1 holds the city code in bits 0 to 19, the car id in bits 20 to 51, and 1 in bits
		// 52 to 55.
		assertEquals(330100, e[0] & 0xFFFFF);
		assertEquals(123456, (e[0] >> 20) & 0xFFFFFFFFL);
		assertEquals(1, (e[0] >> 52) & 0xF);
		// value2 has bit 54 set, 6 in bits 41 to 44, bit 40 clear, the term's weight in bits 36 to
		// 39, 2 in bits 32 to 35, 20 for "2010-05" in bits 27 to 31, 254 in bits 17 to 24 and 14
		// in bits 2 to 5.
		assertEquals(1, (e[1] >> 54) & 1);
		assertEquals(6, (e[1] >> 41) & 0xF);
		assertEquals(0, (e[1] >> 40) & 1);
		assertEquals(4, (e[1] >> 36) & 0xF);
		assertEquals(2, (e[1] >> 32) & 0xF);
		assertEquals(20, (e[1] >> 27) & 0x1F);
		assertEquals(254, (e[1] >> 17) & 0xFF);
		assertEquals(14, (e[1] >> 2) & 0xF);
		// The weight follows the field the word came from: brand 4, colour 2, owner 1.
		assertEquals(2, (entry("黑色")[1] >> 36) & 0xF);
		assertEquals(1, (entry("tom")[1] >> 36) & 0xF);
		assertEquals(1, Services.term(index, "audi").get("size"));
		assertEquals(123456, summaries.findOne(new BasicDBObject("_id", 123456)).get("_id"));
	}

	@Test
	public void unknownColoursAndMissingYearsAndCreditsTakeTheirFallBacks() throws Exception {
		MakeIndex mk = makeIndex();
		// Unknown and null colours both give 10; credits map -5 to 0, 45 to 2, 90 to 10, 96 to 13
		// and 101 to 15.
		assertEquals(10, mk.getColorCode("紫色"));
		assertEquals(10, mk.getColorCode(null));
		assertEquals(11, mk.getColorCode("香槟色"));
		assertEquals(0, mk.getCredit(-5));
		assertEquals(2, mk.getCredit(45));
		assertEquals(10, mk.getCredit(90));
		assertEquals(13, mk.getCredit(96));
		assertEquals(15, mk.getCredit(101));
		AutoInfo car = new AutoInfo();
		car.setCar_id(7);
		car.setBrand("noyear");
		// "10" holds no readable year, so bits 27 to 31 come out all ones.
		car.setBuyDate("10");
		mk.writeIndex(Arrays.asList(car), 1);
		assertEquals(0x1F, (entry("noyear")[1] >> 27) & 0x1F);
	}

	@Test
	public void theStyleMapAddsTheMappedWordAtTheStylesWeight() throws Exception {
		// The style file is replaced only while makeIndex builds the instance and is restored in
		// finally; the mapping still applies afterwards, so it is read at construction.
		String kept = Services.read("../conf/carstyle.txt");
		Services.write("../conf/carstyle.txt", "飞度 小钢炮\n雅阁 a b\n");
		MakeIndex mk;
		try {
			mk = makeIndex();
		} finally {
			Services.write("../conf/carstyle.txt", kept);
		}
		AutoInfo car = new AutoInfo();
		car.setCarStyle("飞度");
		car.setOwner("小钢炮");
		Map<String, Integer> words = new HashMap<String, Integer>();
		mk.getKeyWord(words, car);
		// The owner also yields 小钢炮, yet the word ends up with the style's weight 4.
		assertEquals(Integer.valueOf(4), words.get("小钢炮"));

		car.setCarStyle("雅阁");
		words.clear();
		mk.getKeyWord(words, car);
		// A style whose line lists two words keeps its own entry at weight 4, and a is not added.
		assertEquals(Integer.valueOf(4), words.get("雅阁"));
		assertFalse(words.containsKey("a"));
	}

	@Test
	public void aChainAtItsCapPopsOneOldEntryForEachNewOne() throws Exception {
		TermSign sign = new TermSign();
		Sign.creat_sign_f64("capterm", sign);
		// The chain starts at size 79999 with three entries.
		Long[][] old = { { 1L, 1L }, { 2L, 2L }, { 3L, 3L } };
		index.insert(new BasicDBObject("term_id", sign.getLong()).append("term", "capterm")
				.append("size", 79999).append("index", old));
		AutoInfo a = new AutoInfo(), b = new AutoInfo();
		a.setCar_id(31);
		a.setBrand("capterm");
		b.setCar_id(32);
		b.setBrand("capterm");

		makeIndex().writeIndex(Arrays.asList(a, b), 1);

		DBObject term = Services.term(index, "capterm");
		// At the cap, each new car pops the oldest entry: {1,1} and {2,2} go, {3,3} now leads,
		// then cars 31 and 32, and size stays 79999.
		assertEquals(79999, term.get("size"));
		List<?> entries = (List<?>) term.get("index");
		assertEquals(3, entries.size());
		assertEquals(3L, ((List<?>) entries.get(0)).get(0));
		assertEquals(31, ((Long) ((List<?>) entries.get(1)).get(0) >> 20) & 0xFFFFFFFFL);
		assertEquals(32, ((Long) ((List<?>) entries.get(2)).get(0) >> 20) & 0xFFFFFFFFL);
		// Every car written also counts under huaxiatotal, so two cars give size 2.
		assertNotNull(Services.term(index, "huaxiatotal"));
		assertEquals(2, Services.term(index, "huaxiatotal").get("size"));
	}
}
