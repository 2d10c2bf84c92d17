/*
 * Checks that ImportAllData takes cars through writeIndex and, on storeIndex, writes their
 * summaries, the term index with one packed long per entry, and a location index of car ids. One
 * inside and one outside car share a brand and a place, so both land under the same term and
 * location.
 */
package com.car.index.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.car.index.Services;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ImportAllDataTest {

	@Test
	public void buildsTheIndexInMemoryAndStoresSummariesTermsAndLocations() throws Exception {
		DB db = Services.mongo().getDB(Services.CONF.getMongoDB());
		Services.drop(db.getCollection("insideSummary"), db.getCollection("outsideSummary"),
				db.getCollection("insideIndex"), db.getCollection("insideLocationIndex"));
		MongodbAccessor accessor = new MongodbAccessor();
		accessor.ConnectMongodbSever(Services.CONF.getMongoAddress(), Services.CONF.getMongoPort());
		accessor.UseDb(Services.CONF.getMongoDB());
		// The accessor is put on the index database before ImportAllData gets it; summaries are
		// read back from that same database.
		ImportAllData all = new ImportAllData(Services.CONF, accessor);
		AutoInfo inside = new AutoInfo(), outside = new AutoInfo();
		inside.setCar_id(41);
		inside.setBrand("allbrand");
		inside.setLocation("杭州");
		inside.setBuyDate("2010");
		inside.setMileAge(20);
		outside.setCar_id(42);
		outside.setBrand("allbrand");
		outside.setLocation("杭州");

		// The second argument picks the summary collection: 1 for insideSummary, 0 for
		// outsideSummary.
		all.writeIndex(inside, 1);
		all.writeIndex(outside, 0);
		// Nothing is checked until storeIndex has run.
		all.storeIndex();

		assertNotNull(db.getCollection("insideSummary").findOne(new BasicDBObject("_id", 41)));
		assertNotNull(db.getCollection("outsideSummary").findOne(new BasicDBObject("_id", 42)));
		DBObject term = Services.term(db.getCollection("insideIndex"), "allbrand");
		// Both cars count under the shared brand, whichever collection their summary went to.
		assertEquals(2, term.get("size"));
		// Each entry is a single long: car id from bit 36, 4 in bits 33 to 35, and 20 in bits 24
		// to 28 for buy year "2010".
		long first = (Long) ((List<?>) term.get("index")).get(0);
		assertEquals(41, first >>> 36);
		assertEquals(4, (first >> 33) & 0x7);
		assertEquals(20, (first >> 24) & 0x1F);
		// mileage 20 is capped at 15
		assertEquals(15, (first >> 2) & 0xF);
		DBObject loc = db.getCollection("insideLocationIndex").findOne(new BasicDBObject("location", "杭州"));
		// The location lists both ids in the order they were written.
		assertEquals(Arrays.asList(41, 42), loc.get("index"));
	}
}
