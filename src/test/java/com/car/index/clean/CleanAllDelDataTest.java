/*
 * Checks that CleanAllDelData compares insideSummary documents with the car_multi tables behind
 * them and queues a type-3 entry in insideDeleteIndex for each summary no row backs any longer.
 * The five summaries cover one case each, and the summaries themselves stay in place.
 */
package com.car.index.clean;

import static org.junit.Assert.assertEquals;

import com.car.index.Services;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.TreeSet;

import org.junit.Test;

public class CleanAllDelDataTest {

	@Test
	public void queuesDeletesForSummariesMySqlNoLongerBacks() throws Exception {
		String multi = Services.CONF.getDbsrc1();
		// All four car tables are emptied first, so only the three rows below can back a summary.
		Services.emptyCars();
		// old_id % 4 picks the table: 31 -> cars_0003, 32 -> cars_0000, 33 -> cars_0001
		Services.sql(multi, "INSERT INTO cars_0003 (id,new_id,flag) VALUES (31,23,-1)",
				"INSERT INTO cars_0000 (id,new_id,flag) VALUES (32,99,0)",
				"INSERT INTO cars_0001 (id,new_id,flag) VALUES (33,25,0)");
		DBCollection summaries = Services.summary("insideSummary"), deletes = Services.index("insideDeleteIndex");
		// Both collections start empty, so the queue holds nothing but this run's entries.
		Services.drop(summaries, deletes);
		summaries.insert(new BasicDBObject("_id", 21));
		summaries.insert(new BasicDBObject("_id", 22).append("old_id", 30));
		summaries.insert(new BasicDBObject("_id", 23).append("old_id", 31));
		summaries.insert(new BasicDBObject("_id", 24).append("old_id", 32));
		summaries.insert(new BasicDBObject("_id", 25).append("old_id", 33));

		CleanAllDelData.main(new String[0]);

		// no old_id, row gone, flag -1, new_id not the summary's _id; 25 is backed
		TreeSet<Long> queued = new TreeSet<Long>();
		for (DBObject d : deletes.find().toArray()) {
			assertEquals(3, d.get("type"));
			// The driver may hand autoId back as Integer or Long, so it is read through Number.
			queued.add(((Number) d.get("autoId")).longValue());
		}
		// The ids are compared in sorted order, so the order in which they were queued does not
		// matter.
		assertEquals("[21, 22, 23, 24]", queued.toString());
		// All five summaries are still there: deletion is only queued, not done.
		assertEquals(5, summaries.count());
	}
}
