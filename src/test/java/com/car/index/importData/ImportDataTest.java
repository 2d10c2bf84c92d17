/*
 * Checks that ImportData reads car rows from the four cars_000N tables of car_multi, joins them
 * with users, areas, types and serials from car_only, and writes summaries to insideSummary and
 * packed entries to insideIndex. The first test follows one car through every lookup. The second
 * follows the id checkpoint in ../conf/importData.txt across two runs, with a row limit per table.
 */
package com.car.index.importData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.car.index.Services;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.List;

import org.junit.Test;

public class ImportDataTest {

	@Test
	public void importsTheFourCarTablesIntoSummaryAndIndexAndWritesTheMaxId() throws Exception {
		String multi = Services.CONF.getDbsrc1(), only = Services.CONF.getDbsrc3();
		for (int i = 0; i < 4; i++) {
			// Cars and users are cleared in all four tables, so no row from another test is read.
			Services.sql(multi, "DELETE FROM cars_000" + i, "DELETE FROM users_000" + i);
		}
		// Areas chain 黄岩 to 台州 to 浙江 by parent id, and serials chain 桑塔纳 (102) to 上海大众 (101) to 大众
		// (100).
		Services.sql(only, "DELETE FROM area_code", "DELETE FROM car_type", "DELETE FROM car_serial",
				"INSERT INTO area_code VALUES (1,-1,'浙江','330000'),(2,1,'台州','331000'),(3,2,'黄岩','318020')",
				"INSERT INTO car_type VALUES (7,'桑塔纳',2,4)",
				"INSERT INTO car_serial VALUES (100,0,'大众','',0,0),(101,100,'上海大众','',0,0),"
						+ "(102,101,'桑塔纳','桑塔纳 2000',10,351)");
		// 'dealer'.hashCode() % 4 is -3, which reads users_0003
		Services.sql(multi,
				"INSERT INTO users_0003 (id,username,company,address,credit,area_code) VALUES (5,'张三','台州车行','黄岩路1号',85,'318020')",
				"INSERT INTO cars_0002 (id,new_id,flag,firstlist,user_id,car_loginname,car_type,car_serial,car_kind,big_type,"
						+ "money,journey,usedate,color,car_auto,area_code,memo,modified_time) VALUES "
						+ "(6,1006,1,'1',5,'dealer',7,102,367,1,'8','3','2010-05','1','1','330100',"
						+ "'{\"isNewCar\":0,\"isReplacement\":1,\"desc\":\"车况良好\",\"standard\":\"3\",\"tradePrice\":\"7.5\"}','2026-12-01 10:00:00')",
				"INSERT INTO cars_0001 (id,new_id,flag,car_loginname,modified_time) VALUES (9,1009,-1,'gone','2026-12-01')");
		// Car 6 belongs to user 5, whose area is 318020, while its own area code is 330100; row 9
		// carries flag -1.
		DBCollection summaries = Services.summary("insideSummary"), index = Services.index("insideIndex");
		Services.drop(summaries, index);
		// A cached term the import is expected to clear.
		Services.cache().setValue("Idx1huaxiatotal", "cached");

		ImportData importData = new ImportData();
		// run(0) is called directly, and close follows.
		importData.run(0);
		importData.close();

		List<DBObject> all = summaries.find().toArray();
		assertEquals(1, all.size());
		DBObject car = all.get(0);
		// The summary is keyed by new_id 1006, not by id 6.
		assertEquals(1006, car.get("_id"));
		assertEquals("大众", car.get("brand"));
		assertEquals("上海大众", car.get("factory"));
		assertEquals("桑塔纳", car.get("series"));
		assertEquals("紧凑型", car.get("carType"));
		// The location names the user's area 318020 with its parents, giving 浙江台州黄岩, while the
		// car's own area code 330100 goes into the low 20 bits of value1.
		assertEquals("浙江台州黄岩", car.get("location"));
		assertEquals("2026-12-01", car.get("publishDate"));
		assertEquals(2, car.get("from"));
		// wholesalePrice comes from tradePrice "7.5" inside the memo JSON.
		assertEquals(7.5, car.get("wholesalePrice"));
		// car_type 7 has 4 cylinders
		assertEquals("三厢", car.get("carProperty"));
		DBObject term = Services.term(index, "桑塔纳");
		assertNotNull(term);
		assertEquals(1, term.get("size"));
		long value1 = (Long) ((List<?>) ((List<?>) term.get("index")).get(0)).get(0);
		assertEquals(1006, (value1 >> 20) & 0xFFFFFFFFL);
		assertEquals(330100, value1 & 0xFFFFF);
		assertNull(Services.cache().getValue("Idx1huaxiatotal"));
		// the flag -1 row is not read, but its id counts for the checkpoint
		assertEquals("9", Services.read("../conf/importData.txt"));
	}

	@Test
	public void mainGoesOnFromTheSavedIdAndLeavesCarsPastTheRowLimitToTheNextRun() throws Exception {
		String multi = Services.CONF.getDbsrc1();
		// Only the car tables need emptying here; users are not joined for these rows.
		Services.emptyCars();
		// cars_0000 holds one row more than its 1000-row limit, cars_0001 one row with a higher id
		Services.sql(multi,
				"INSERT INTO cars_0000 (id,new_id,flag,car_loginname) SELECT seq,seq+10000,1,'bulk' FROM seq_1_to_1001",
				"INSERT INTO cars_0001 (id,new_id,flag,car_loginname,brand_str) VALUES (2000,12000,1,'bulk','桑塔纳')");
		DBCollection summaries = Services.summary("insideSummary"), index = Services.index("insideIndex");
		Services.drop(summaries, index);
		// The checkpoint is reset to 0, so the first run starts from the lowest id.
		Services.write("../conf/importData.txt", "0");

		ImportData.main(new String[0]);
		// The first run stops at 1000: it takes 1000 rows of cars_0000, and row 1001 and
		// cars_0001's row 2000 wait for the next run.
		assertEquals("1000", Services.read("../conf/importData.txt"));
		ImportData.main(new String[0]);

		assertEquals("2000", Services.read("../conf/importData.txt"));
		// 1001 bulk rows plus row 2000 give 1002 summaries; row 1001 is stored under new_id 11001.
		assertEquals(1002, summaries.count());
		assertNotNull(summaries.findOne(new BasicDBObject("_id", 11001)));
		// Only row 2000 has brand_str 桑塔纳, so the term holds one entry.
		assertEquals(1, Services.term(index, "桑塔纳").get("size"));
	}
}
