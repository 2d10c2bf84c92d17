/*
 * Runs ModifyTime over two source tables and checks what it writes. Each row's modified time
 * should go into the summary whose _id is the row's new_id, no summary should be created, and the
 * largest id seen should be saved to ModifyTime's own checkpoint file. The source tables and the
 * summary collection are emptied first, so the counts at the end are exact.
 */
package com.car.index.importData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.car.index.Services;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import org.junit.Test;

public class ModifyTimeTest {

	@Test
	public void copiesModifiedTimeIntoPublishDateOfTheSummariesAndWritesTheMaxId() throws Exception {
		String multi = Services.CONF.getDbsrc1();
		Services.emptyCars();
		// each table is read up to its own max id: 40 in cars_0000 and 41 in cars_0001
		Services.sql(multi,
				"INSERT INTO cars_0000 (id,new_id,flag,modified_time) VALUES (11,111,1,'2026-01-02 08:30:00'),(13,113,-1,'2026-01-03'),(40,140,1,'2026-01-04')",
				"INSERT INTO cars_0001 (id,new_id,flag,modified_time) VALUES (12,112,0,NULL),(14,114,0,'2026-01-05'),(41,141,0,NULL)");
		DBCollection summaries = Services.summary("insideSummary");
		Services.drop(summaries, Services.index("insideSummary"));
		// summaries are keyed by new_id; 11 is another car's
		for (int id : new int[] { 111, 112, 113, 140, 11 }) {
			summaries.insert(new BasicDBObject("_id", id).append("publishDate", "old").append("brand", "keep"));
		}
		// Both checkpoints are set: modifyTime.txt at 0 so every row lies past it, and
		// importData.txt at 5 to show that it stays untouched.
		Services.write("../conf/importData.txt", "5");
		Services.write("../conf/modifyTime.txt", "0");

		ModifyTime.main(new String[0]);

		DBObject s111 = summaries.findOne(new BasicDBObject("_id", 111));
		// Only the date part of the modified time is kept, and the summary's other fields survive
		// the update.
		assertEquals("2026-01-02", s111.get("publishDate"));
		assertEquals("keep", s111.get("brand"));
		// A NULL modified time is written as an empty string, while the row with flag -1 (new_id
		// 113) keeps its old value.
		assertEquals("", summaries.findOne(new BasicDBObject("_id", 112)).get("publishDate"));
		assertEquals("old", summaries.findOne(new BasicDBObject("_id", 113)).get("publishDate"));
		assertEquals("2026-01-04", summaries.findOne(new BasicDBObject("_id", 140)).get("publishDate"));
		assertEquals("old", summaries.findOne(new BasicDBObject("_id", 11)).get("publishDate"));
		// Car 114 has no summary and none is created, so the five inserted documents are all that
		// remain.
		assertNull(summaries.findOne(new BasicDBObject("_id", 114)));
		assertEquals(5, summaries.count());
		assertEquals(0, Services.index("insideSummary").count());
		// 41 is the larger of the two tables' maximum ids.
		assertEquals("41", Services.read("../conf/modifyTime.txt"));
		// the import's checkpoint is not moved
		assertEquals("5", Services.read("../conf/importData.txt"));
	}
}
