/*
 * Copies car prices from MySQL into MongoDB and queues delete entries in a MongoDB collection.
 * modifyData reads one car id per line from a file and reads that car's money column from one of
 * four sharded tables. It writes the value as the price field of the insideSummary document with
 * the same _id. update and foraodi insert documents holding an autoId and the delete type into
 * insideDeleteIndex: update takes the ids from insideSummary, and foraodi uses a fixed range. Each
 * method opens its own MongodbAccessor, and main calls only foraodi.
 */
package com.car.index.test;

import com.car.index.base.IndexType;
import com.car.index.common.MakeIndexConfig;
import com.car.index.common.MongodbAccessor;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoException;
import com.netease.drd.common.DispatchException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class TestClient {
	private static final Logger logger = Logger.getLogger(TestClient.class);

	/**
	 * The driver class is loaded by name in the constructor so that DriverManager can serve the
	 * jdbc:mysql URLs used in modifyData.
	 */
	private static String dbDriver = "com.mysql.jdbc.Driver";
	/**
	 * conn1 reaches tables cars_0000 and cars_0001 and conn2 reaches cars_0002 and cars_0003; both
	 * are set only in modifyData.
	 */
	private Connection conn1;
	private Connection conn2;

	public TestClient() {

		try {
			Class.forName(dbDriver);
		} catch (ClassNotFoundException e) {
			// A missing driver is only logged, so the failure surfaces later as an SQLException
			// from getConnection.
			logger.error("load database driver: " + dbDriver + " failed.");
		}
	}

	/**
	 * Turns unparsable text into 0.0 rather than failing: "12.5" gives 12.5, while "n/a" or a null
	 * column gives 0.0.
	 */
	private static double parseStrToDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0.0;
		}
	}

	private void modifyData() throws NumberFormatException, IOException,
			SQLException {
		conn1 = DriverManager
				.getConnection("jdbc:mysql://10.90.60.212:3306/car_multi?useUnicode=true&characterEncoding=utf-8&user=car&password=PASSWORD_PLACEHOLDER");
		conn2 = DriverManager
				.getConnection("jdbc:mysql://10.90.60.212:3307/car_multi?useUnicode=true&characterEncoding=utf-8&user=car&password=PASSWORD_PLACEHOLDER");
		MongodbAccessor mAccessor = new MongodbAccessor();
		// Connection errors are printed and the method carries on to UseDb.
		try {
			mAccessor.ConnectMongodbSever("10.90.60.205", 27017);
		} catch (UnknownHostException e) {
			System.out.println(e.toString());
		} catch (MongoException e) {
			System.out.println(e.toString());
		}
		mAccessor.UseDb("car");
		String line;
		BufferedReader modify = new BufferedReader(new InputStreamReader(
				new FileInputStream("../conf/modify.txt")));
		PreparedStatement pstmt;
		while ((line = modify.readLine()) != null) {
			// Each line must hold a plain decimal int; a blank or non-numeric line throws
			// NumberFormatException out of the method.
			int id = Integer.parseInt(line);
			// cars are split over four tables by id, two tables per server
			if (id % 4 == 0) {
				pstmt = conn1
						.prepareStatement("SELECT money from cars_0000 where id = ?");
			} else if (id % 4 == 1) {
				pstmt = conn1
						.prepareStatement("SELECT money from cars_0001 where id = ?");
			} else if (id % 4 == 2) {
				// For example, id 10 gives 10 % 4 = 2, so cars_0002 is read through conn2; a
				// negative id gives a negative remainder and falls to cars_0003.
				pstmt = conn2
						.prepareStatement("SELECT money from cars_0002 where id = ?");
			} else {
				pstmt = conn2
						.prepareStatement("SELECT money from cars_0003 where id = ?");
			}
			pstmt.setInt(1, id);
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				double price = parseStrToDouble(rs.getString("money"));
				mAccessor.UseColl("insideSummary");
				BasicDBObject summary = new BasicDBObject();
				summary.put("price", price);
				// The $set changes only price and leaves the document's other fields as they are.
				mAccessor.UpdateDoc(new BasicDBObject("_id", id),
						new BasicDBObject("$set", summary), true, false);
				logger.info("price " + price);
			}
			pstmt.close();
		}
		modify.close();
		conn1.close();
		conn2.close();
		mAccessor.Close();
	}

	private void update() throws NumberFormatException, IOException,
			SQLException, InterruptedException {
		MongodbAccessor mAccessor = new MongodbAccessor();
		try {
			mAccessor.ConnectMongodbSever("10.90.60.205", 27017);
		} catch (UnknownHostException e) {
			System.out.println(e.toString());
		} catch (MongoException e) {
			System.out.println(e.toString());
		}
		mAccessor.UseDb("car");
		mAccessor.UseColl("insideSummary");
		BasicDBObject summary = new BasicDBObject();
		// Matches documents whose _id is above 100000000, and the projection returns only _id.
		summary.put("_id", new BasicDBObject("$gt", 100000000));
		BasicDBObject fields = new BasicDBObject("_id", true);
		DBCursor cursor = mAccessor.findDocs(summary, fields);
		// The whole result is read into a list before UseColl switches the accessor to
		// insideDeleteIndex for the inserts.
		List<DBObject> list = cursor.toArray();
		Iterator<DBObject> iter = list.iterator();
		BasicDBObject tmpObj;
		int autoId;
		mAccessor.UseColl("insideDeleteIndex");
		while (iter.hasNext()) {
			tmpObj = (BasicDBObject) iter.next();
			// getInt expects a numeric _id in each matched document.
			autoId = tmpObj.getInt("_id");
			BasicDBObject del = new BasicDBObject("autoId", autoId);
			del.put("type", IndexType.delete);
			mAccessor.InsertDoc(del);
			System.out.println("autoId: " + autoId);
		}
		System.out.println(list.size());
	}

	private void foraodi() throws NumberFormatException, IOException,
			SQLException, InterruptedException {
		MakeIndexConfig conf = new MakeIndexConfig();
		// Here the MongoDB host and port come from the properties file, not from fixed values.
		conf.load("../conf/MakeIndex.properties");
		MongodbAccessor mAccessor = new MongodbAccessor();
		try {
			mAccessor.ConnectMongodbSever(conf.getMongoAddress(), conf.getMongoPort());
		} catch (UnknownHostException e) {
			System.out.println(e.toString());
		} catch (MongoException e) {
			System.out.println(e.toString());
		}
		mAccessor.UseDb("car");
		mAccessor.UseColl("insideDeleteIndex");
		// The range is inclusive, so 136580310 − 136578002 + 1 = 2309 entries are inserted.
		for (int id = 136578002; id <= 136580310; ++id) {
			BasicDBObject term = new BasicDBObject();
			term.put("autoId", id);
			term.put("type", IndexType.delete);
			mAccessor.InsertDoc(term);

		}
	}

	public static void main(String[] args) throws DispatchException,
			NumberFormatException, IOException, SQLException {

		logger.info("OK");
		TestClient testClient = new TestClient();
		// Only InterruptedException is handled here; IO and SQL exceptions propagate out of main.
		try {
			testClient.foraodi();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
}
