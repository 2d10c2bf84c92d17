/*
 * Runs TestClient and checks that it queues one type-3 delete in car.insideDeleteIndex for every
 * car id from 136578002 to 136580310.
 */
package com.car.index.test;

import static org.junit.Assert.assertEquals;

import com.car.index.Services;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import org.junit.Test;

public class TestClientTest {

	@Test
	public void queuesDeletesForTheWholeBlockOfCarIds() throws Exception {
		DBCollection deletes = Services.mongo().getDB("car").getCollection("insideDeleteIndex");
		Services.drop(deletes);

		TestClient.main(new String[0]);
		// the inserts are not acknowledged: give the server time to take them all
		for (int i = 0; i < 50 && deletes.count() < 2309; i++) {
			Thread.sleep(200);
		}

		// 2309 is 136580310 − 136578002 + 1, the block counted inclusively; each end of the block
		// appears exactly once.
		assertEquals(2309, deletes.count());
		assertEquals(2309, deletes.count(new BasicDBObject("type", 3)));
		assertEquals(1, deletes.count(new BasicDBObject("autoId", 136578002)));
		assertEquals(1, deletes.count(new BasicDBObject("autoId", 136580310)));
	}
}
