/*
 * Drives IndexService through the dispatch agent's calls against a real Mongo database and cache.
 * One service is built before all tests and closed after them. Each test sends IndexQuery objects
 * through send and then polls the collections, because the reply comes back before the worker
 * threads write anything. Query types used here are 1 add, 2 modify, 3 delete and 4 close. Each
 * test uses its own car ids, so tests that share the collections and the service don't collide,
 * whatever order they run in.
 */
package com.car.index.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.car.index.Services;
import com.car.index.base.IndexQuery;
import com.car.index.base.ResultCode;
import com.car.index.base.SimpleReply;
import com.car.index.common.AutoInfo;
import com.car.index.common.MongodbAccessor;
import com.car.index.common.UpdateFromID;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.netease.drd.common.Query;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IndexService as the dispatch agent drives it: init, GetResult per query, close.
 */
public class IndexServiceTest {
	/**
	 * Shared by every test; the collections are emptied only once, in init.
	 */
	private static IndexService service;
	private static DBCollection summaries, index, deletes, deals;

	@BeforeClass
	public static void init() throws Exception {
		summaries = Services.summary("insideSummary");
		index = Services.index("insideIndex");
		deletes = Services.index("insideDeleteIndex");
		deals = Services.index("insideChengjiao");
		// insideSummary is also dropped as an index collection, so tests can check that it stays
		// empty.
		Services.drop(summaries, index, deletes, deals, Services.index("insideSummary"));
		service = new IndexService();
		service.init();
	}

	@AfterClass
	public static void close() {
		service.close();
	}

	/**
	 * Returns the reply's result code, which arrives before the query is processed; carId, brand
	 * and price are the only car fields set.
	 */
	private static int send(int type, int carId, String brand, double price) {
		AutoInfo car = new AutoInfo();
		car.setCar_id(carId);
		car.setBrand(brand);
		car.setCarPrice(price);
		return ((SimpleReply) service.GetResult(new IndexQuery(car, type))).getResultCode();
	}

	@Test
	public void addIndexesTheCarAndDropsItsCachedTerms() throws Exception {
		Services.cache().setValue("Idx1svcadd", "cached");
		assertEquals(ResultCode.SuccessCode, send(1, 501, "svcadd", 9.5));
		assertNotNull(Services.await(summaries, new BasicDBObject("_id", 501)));
		assertNotNull(Services.await(index, new BasicDBObject("term", "svcadd")));
		// A worker removes the cache entry after the reply, so this polls for up to 5 s (50 × 100
		// ms).
		for (int i = 0; i < 50 && Services.cache().getValue("Idx1svcadd") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(Services.cache().getValue("Idx1svcadd"));
	}

	@Test
	public void modifyRewritesTheSummaryFieldsInTheSummaryDatabase() throws Exception {
		// The query doesn't carry the stored location, so finding it afterwards shows that modify
		// updates fields rather than replacing the document.
		summaries.insert(new BasicDBObject("_id", 502).append("price", 1.0).append("location", "杭州"));
		send(2, 502, "svcmod", 6.5);
		assertNotNull(Services.await(summaries, new BasicDBObject("_id", 502).append("price", 6.5)));
		DBObject car = summaries.findOne(new BasicDBObject("_id", 502));
		assertEquals("svcmod", car.get("brand"));
		assertEquals("杭州", car.get("location"));
		assertEquals(0, Services.index("insideSummary").count());
	}

	@Test
	public void deleteAndCloseAreQueuedAndCloseMarksTheSummary() throws Exception {
		// Car 504 needs an existing summary for close to mark with state 1.
		summaries.insert(new BasicDBObject("_id", 504));
		send(3, 503, null, 0);
		send(4, 504, null, 0);
		assertNotNull(Services.await(deletes, new BasicDBObject("autoId", 503).append("type", 3)));
		assertNotNull(Services.await(deals, new BasicDBObject("autoId", 504).append("type", 4)));
		assertNotNull(Services.await(summaries, new BasicDBObject("_id", 504).append("state", 1)));
	}

	@Test
	public void otherTypesAndCarIdsBelowOneAreDropped() throws Exception {
		// An unknown type is still answered with success, but nothing is written for it.
		assertEquals(ResultCode.SuccessCode, send(7, 505, "svcother", 1));
		send(3, 0, null, 0);
		send(1, -1, "svcbad", 1);
		send(1, 507, "svcgood", 1);
		send(3, 506, null, 0);
		assertNotNull(Services.await(deletes, new BasicDBObject("autoId", 506)));
		assertNotNull(Services.await(summaries, new BasicDBObject("_id", 507)));
		// The valid queries sent after the bad ones have already landed; the extra 500 ms lets any
		// write of the dropped ones show up before the checks for their absence.
		Thread.sleep(500);
		assertNull(deletes.findOne(new BasicDBObject("autoId", 0)));
		assertNull(summaries.findOne(new BasicDBObject("_id", -1)));
		assertNull(summaries.findOne(new BasicDBObject("_id", 505)));
		assertNull(deals.findOne(new BasicDBObject("autoId", 505)));
		assertNull(Services.term(index, "svcbad"));
	}

	@Test
	public void aQueryThatIsNoIndexQueryGetsAnUndefinedReply() {
		assertEquals(ResultCode.Undefine, ((SimpleReply) service.GetResult(new Query())).getResultCode());
	}

	/**
	 * Counts the live CreateIndexProcess threads across the whole JVM.
	 */
	private static int workers() {
		int alive = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof CreateIndexProcess && t.isAlive()) {
				alive++;
			}
		}
		return alive;
	}

	@Test
	public void reloadReplacesTheWorkersAndStillTakesQueries() throws Exception {
		service.reload();
		// Exactly two workers per configured task thread must be alive after reload.
		assertEquals(2 * Services.CONF.getTaskThreadCount(), workers());
		send(3, 508, null, 0);
		assertNotNull(Services.await(deletes, new BasicDBObject("autoId", 508)));
	}

	@Test
	public void updateFromIdBuiltWithoutSettingsWritesToTheTimeIndex() throws Exception {
		MongodbAccessor accessor = new MongodbAccessor();
		accessor.ConnectMongodbSever(Services.CONF.getMongoAddress(), Services.CONF.getMongoPort());
		accessor.UseDb(Services.CONF.getMongoDB());
		// Only the accessor is set; the test expects insert to choose insideTimeIndex as the
		// current collection.
		UpdateFromID update = new UpdateFromID();
		update.setMgAccessor(accessor);
		update.insert(509);
		assertEquals("insideTimeIndex", accessor.GetCurCollName());
		accessor.Close();
	}
}
