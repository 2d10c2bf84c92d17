package com.car.index;

import com.car.index.common.MakeIndexConfig;
import com.car.index.common.MemCacheOperator;
import com.car.index.common.Sign;
import com.car.index.common.TermSign;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.Mongo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * What the tests share: the settings in ../conf/ (a copy of conf/ in target/), the MongoDB
 * stand-in started in this JVM unless one already serves the port, MariaDB and memcached as
 * scripts/services.sh starts them.
 */
public class Services {
	public static final MakeIndexConfig CONF = new MakeIndexConfig();
	private static Mongo mongo;
	private static MemCacheOperator cache;

	static {
		CONF.load("../conf/MakeIndex.properties");
	}

	public static synchronized Mongo mongo() throws Exception {
		if (mongo == null) {
			try {
				standin.MongoStandIn.start(CONF.getMongoPort());
			} catch (Exception portTaken) {
				// a stand-in started apart serves it already
			}
			mongo = new Mongo(CONF.getMongoAddress(), CONF.getMongoPort());
		}
		return mongo;
	}

	/** A collection of mongoDB: the index and the queues. */
	public static DBCollection index(String name) throws Exception {
		return mongo().getDB(CONF.getMongoDB()).getCollection(name);
	}

	/** A collection of mongoDBSummary: the summaries. */
	public static DBCollection summary(String name) throws Exception {
		return mongo().getDB(CONF.getMongoDBSummary()).getCollection(name);
	}

	public static void drop(DBCollection... colls) {
		for (DBCollection c : colls) {
			c.remove(new BasicDBObject());
		}
	}

	/** The stored document of a term, found by its sign as MakeIndex stores it. */
	public static DBObject term(DBCollection index, String term) {
		TermSign sign = new TermSign();
		Sign.creat_sign_f64(term, sign);
		return index.findOne(new BasicDBObject("term_id", sign.getLong()));
	}

	public static void sql(String url, String... statements) throws Exception {
		Connection conn = DriverManager.getConnection(url);
		try {
			Statement st = conn.createStatement();
			for (String s : statements) {
				st.execute(s);
			}
		} finally {
			conn.close();
		}
	}

	/** Empties cars_0000 to cars_0003 of the car_multi database. */
	public static void emptyCars() throws Exception {
		for (int i = 0; i < 4; i++) {
			sql(CONF.getDbsrc1(), "DELETE FROM cars_000" + i);
		}
	}

	public static synchronized MemCacheOperator cache() throws Exception {
		if (cache == null) {
			cache = new MemCacheOperator(new String[] { CONF.getmCacheSrc() });
		}
		return cache;
	}

	public static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
	}

	public static void write(String path, String text) throws Exception {
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The first document matching query within 20 s, or null. */
	public static DBObject await(DBCollection coll, DBObject query) throws Exception {
		for (int i = 0; i < 100; i++) {
			DBObject found = coll.findOne(query);
			if (found != null) {
				return found;
			}
			Thread.sleep(200);
		}
		return null;
	}
}
