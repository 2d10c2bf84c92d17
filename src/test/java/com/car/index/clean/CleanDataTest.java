/*
 * Checks that CleanData drains the delete and deal queues into insideIndex and insideSummary. A
 * queued delete removes the car's entries and its summary; a queued deal keeps the car but sets
 * the SOLD bit in its second packed long. Terms holding no queued car are not rewritten.
 */
package com.car.index.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.car.index.Services;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.List;

import org.junit.Test;

public class CleanDataTest {
	/**
	 * Bit 54 of an entry's second long marks a sold car.
	 */
	private static final long SOLD = 1L << 54;

	/**
	 * Packs the car id above 20 bits of city code; entry(2, 6) gives {2 << 20 | 330100, 6} =
	 * {2427252, 6}, and since 330100 fits in 20 bits the OR never touches the id.
	 */
	private static Long[] entry(int carId, long value2) {
		return new Long[] { (long) carId << 20 | 330100, value2 };
	}

	@Test
	public void purgesDeletedCarsMarksSoldOnesAndEmptiesTheQueues() throws Exception {
		DBCollection index = Services.index("insideIndex"), deletes = Services.index("insideDeleteIndex"),
				deals = Services.index("insideChengjiao"), summaries = Services.summary("insideSummary");
		Services.drop(index, deletes, deals, summaries);
		index.insert(new BasicDBObject("term_id", 11L).append("term", "a").append("size", 3)
				.append("index", new Long[][] { entry(1, 5), entry(2, 6), entry(3, 7) }));
		// untouched by the queues: not rewritten, so its stale size stays
		index.insert(new BasicDBObject("term_id", 12L).append("term", "b").append("size", 99)
				.append("index", new Long[][] { entry(4, 8) }));
		// Queues car 1 for deletion (type 3) and car 2 as a deal (type 4).
		deletes.insert(new BasicDBObject("autoId", 1).append("type", 3));
		deals.insert(new BasicDBObject("autoId", 2).append("type", 4));
		for (int id = 1; id <= 4; id++) {
			summaries.insert(new BasicDBObject("_id", id));
		}

		CleanData.main(new String[0]);

		DBObject a = index.findOne(new BasicDBObject("term_id", 11L));
		// The size is rewritten to the entries left: three minus car 1.
		assertEquals(2, a.get("size"));
		List<?> entries = (List<?>) a.get("index");
		assertEquals(2, entries.size());
		// Car 2 keeps its first long, and its second becomes 6 | 1 << 54.
		assertEquals(entry(2, 6 | SOLD)[1], ((List<?>) entries.get(0)).get(1));
		assertEquals(entry(2, 0)[0], ((List<?>) entries.get(0)).get(0));
		// Car 3 was in neither queue, so its entry is unchanged.
		assertEquals(7L, ((List<?>) entries.get(1)).get(1));
		assertEquals(99, index.findOne(new BasicDBObject("term_id", 12L)).get("size"));
		// Only the deleted car loses its summary; cars 2, 3 and 4 remain.
		assertNull(summaries.findOne(new BasicDBObject("_id", 1)));
		assertNotNull(summaries.findOne(new BasicDBObject("_id", 2)));
		assertEquals(3, summaries.count());
		// Both queues end empty.
		assertEquals(0, deletes.count());
		assertEquals(0, deals.count());
	}
}
