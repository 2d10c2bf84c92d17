/*
 * Runs OutsideAddIndex against the outside_cars table and checks what lands in outsideSummary and
 * outsideIndex, and how the id checkpoint in ../conf/outsideDataID.txt moves. Each test starts
 * from an empty table and empty collections, seeds rows with the shared COLUMNS prefix, runs the
 * import once, and reads the results back by car id and by term sign.
 */
package com.car.index.addIndex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.car.index.Services;
import com.car.index.common.AutoInfo;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class OutsideAddIndexTest {
	/**
	 * Eleven columns, so every seeded tuple must give a value for each of them, in this order.
	 */
	private static final String COLUMNS = "INSERT INTO outside_cars (car_id,brand,car_type,car_style,buy_year,"
			+ "publish_date,color,location,price,change_owner,mileage) VALUES ";
	private DBCollection summaries;
	private DBCollection index;

	/**
	 * Runs before each test, so rows and documents left by one test never reach the next.
	 */
	@Before
	public void clear() throws Exception {
		Services.sql(Services.CONF.getOutsideDataSrc(), "DELETE FROM outside_cars");
		summaries = Services.summary("outsideSummary");
		index = Services.index("outsideIndex");
		Services.drop(summaries, index);
	}

	@Test
	public void indexesRowsAboveTheCheckpointAndMovesIt() throws Exception {
		Services.sql(Services.CONF.getOutsideDataSrc(), COLUMNS
				+ "(3,'本田','轿车','飞度',2013,'2026-11-01','白色','杭州',50000,0,'5'),"
				+ "(7,'本田','轿车','雅阁',2012,'2026-11-30','白色','杭州',125000,1,'12.5万公里')");
		// With the checkpoint at 5, row 3 lies below it and only row 7 should be read.
		Services.write("../conf/outsideDataID.txt", "5");

		OutsideAddIndex.main(new String[0]);

		List<DBObject> all = summaries.find().toArray();
		assertEquals(1, all.size());
		DBObject car = all.get(0);
		// Row 7 becomes the one summary: price 125000 is stored as 125000 / 10000 = 12.5, and the
		// mileage text '12.5万公里' as the number 12.5.
		assertEquals(7, car.get("_id"));
		assertEquals(15, car.get("from"));
		assertEquals(12.5, car.get("price"));
		assertEquals(12.5, car.get("mileAge"));
		assertEquals("2012", car.get("buyDate"));
		assertEquals("2026-11-30", car.get("publishDate"));
		DBObject term = Services.term(index, "雅阁");
		assertNotNull(term);
		assertEquals(1, term.get("size"));
		// Row 3 was never read, so its style has no term.
		assertNull(Services.term(index, "飞度"));
		// The checkpoint moves up to the highest id read.
		assertEquals("7", Services.read("../conf/outsideDataID.txt"));
	}

	@Test
	public void skipsIdZeroAndNullPublishDatesAndTakesNoMileageFromTheRowBefore() throws Exception {
		Services.sql(Services.CONF.getOutsideDataSrc(), COLUMNS
				+ "(0,'本田','轿车','思域',2013,'2026-11-01','白色','杭州',50000,0,'5'),"
				+ "(8,'本田','轿车','飞度',2013,NULL,'白色','杭州',50000,0,'3公里'),"
				+ "(9,'本田','轿车','奥德赛',2014,'2026-11-02','白色','杭州',50000,0,'km')");

		OutsideAddIndex outside = new OutsideAddIndex();
		// Driven through run and close instead of main; the checkpoint file is still rewritten, as
		// the last assertion shows.
		outside.run(-1);
		outside.close();

		// Only row 9 is stored: row 0 is skipped for its id and row 8 for its NULL publish date.
		assertEquals(1, summaries.count());
		// the default of a row without a mileage, not row 8's 3
		assertEquals(new AutoInfo().getMileAge(), summaries.findOne(new BasicDBObject("_id", 9)).get("mileAge"));
		// The checkpoint ends at 9, the last row's id.
		assertEquals("9", Services.read("../conf/outsideDataID.txt"));
	}
}
