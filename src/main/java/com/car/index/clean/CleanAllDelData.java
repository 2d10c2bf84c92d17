/*
 * Queues delete requests for indexed cars whose summaries no longer match MySQL. clean reads every
 * summary's _id and old_id from the summary database. For each summary it inserts {autoId: _id,
 * type: 3} into the delete-index collection when old_id is absent, when MySQL has no row for
 * old_id, or when that row's new_id differs from _id. The constructor sets up Mongo and the MySQL
 * settings first, and clean closes the Mongo accessor at its end, so each instance runs clean
 * once.
 */
package com.car.index.clean;

import com.car.index.base.IndexType;
import com.car.index.common.MakeIndexConfig;
import com.car.index.common.MongodbAccessor;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.MongoException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * @description:不管是否被删除，都会清除mongo中object不含old_id字段的数据
 */
public class CleanAllDelData {
	MakeIndexConfig conf = new MakeIndexConfig();
	MongodbAccessor mAccessor;
	/**
	 * clean fills this with every summary before any check runs, and clears it at the end.
	 */
	private List<BasicDBObject> allList = new ArrayList<BasicDBObject>();
	/**
	 * Shared by getConnection, getNewIdFromMysql and closeCon; each lookup replaces it with a new
	 * connection.
	 */
	private Connection con;
	private Properties pro = new Properties();
	private Statement stmt;

	private String USER;
	private String PASSWORD;
	/**
	 * The two MySQL URLs; getNewIdFromMysql picks one by old_id modulo 4.
	 */
	private String[] URLS = new String[2];

	/**
	 * Mongo is set up first. A config load failure or a MySQL setup failure exits the JVM.
	 */
	public CleanAllDelData() {
		loadMongo();
		loadMysql();
	}

	/**
	 * @description: 加载mongo
	 */
	private void loadMongo() {
		try {
			conf.load("../conf/MakeIndex.properties");
		} catch (Exception e) {
			System.out.println("line:53  " + e.toString());
			System.exit(-1);
		}

		mAccessor = new MongodbAccessor();
		try {
			mAccessor.ConnectMongodbSever(conf.getMongoAddress(),
					conf.getMongoPort());
		} catch (UnknownHostException e) {
			System.out.println("line:60  " + e.toString());
		} catch (MongoException e) {
			System.out.println("line:62  " + e.toString());
		}
		mAccessor.UseDb(conf.getMongoDB());
		System.out.println("mongodb init successed!!");
	}

	/**
	 * @description: 加载mysql
	 */
	private void loadMysql() {
		try { // 初始化Properties
			FileReader fr = new FileReader("../conf/mysql.properties");
			pro.load(fr);
			fr.close();
			// The driver class named by the DRIVER property is loaded before any connection is
			// opened.
			Class.forName(pro.getProperty("DRIVER"));
			USER = pro.getProperty("USER");
			PASSWORD = pro.getProperty("PASSWORD");
			URLS[0] = pro.getProperty("URL1");
			URLS[1] = pro.getProperty("URL2");
			System.out.println("line:80  驱动加载成功！！！");
		} catch (FileNotFoundException fe) {
			System.out.println("line:82  指定路径的文件不存在或者无权限访问！！！");
			fe.printStackTrace();
			System.exit(-1);
		} catch (IOException ie) {
			ie.printStackTrace();
			System.exit(-1);
		} catch (ClassNotFoundException e) {
			System.out.println("line:87  无法找到所加载的驱动，或是驱动文件不存在！！！");
			e.printStackTrace();
			System.exit(-1);
		}
		System.out.println("mysql init successed!!");
	}

	/**
	 * @param url
	 * @return Connection
	 */
	private Connection getConnection(String url) {
		try {
			con = DriverManager.getConnection(url, USER, PASSWORD);
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("line:102  不能连接到指定的数据库，请检查相应的基本信息！！！");
		}
		return con;
	}

	/**
	 * @param old_id
	 * @return new_id id为-1代表该数据停用
	 * @throws Exception
	 */
	private long getNewIdFromMysql(long old_id) throws Exception {
		long new_id = -1;
		int flag = -1;
		// Shard choice: old_id 10 gives end 2, so URLS[1] and table cars_0002. old_id 5 gives end
		// 1, so URLS[0] and table cars_0001.
		int end = (int) (old_id % 4);
		String url = "";
		if (end == 0 || end == 1) {
			url = URLS[0];
		} else {
			url = URLS[1];
		}
		String table_name = "cars_000" + String.valueOf(end);
		String sql = "select new_id,flag from " + table_name + " where id="+ old_id;
		System.out.println(sql);
		// A fresh connection is opened for each lookup and closed by closeCon below, also when the
		// lookup fails.
		con=getConnection(url);
		try {
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			if (rs != null) {
				// If several rows match, the values of the last one are kept.
				while (rs.next()) {
					new_id = rs.getLong("new_id");
					flag = rs.getInt("flag");
				}
			}
		} finally {
			closeCon();
		}
		// flag stays -1 when no row was read, so -1 means not found. A stored flag of -1 gives the
		// same result.
		if(flag==-1){
			return flag;
		}
		return new_id;
	}

	/**
	 * 关闭数据库链接
	 */
	private void closeCon() {
		try {
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		} catch (SQLException e) {
			System.out.println("line:152  数据库未正常关闭！");
			e.printStackTrace();
		}
	}

	/**
	 * 清除mongo删除表中newid对应的old_id不对应的数据
	 */
	public void clean() {
		long start = System.currentTimeMillis();
		// the summaries are in the summary database, the delete queue in mongoDB
		mAccessor.UseDb(conf.getMongoDBSummary());
		mAccessor.UseColl(conf.getInsideSummary());

		BasicDBObject fields = new BasicDBObject("_id", true);
		fields.put("old_id", true);
		// All summaries are read into allList before UseDb and UseColl switch to the delete-index
		// collection that the inserts below target.
		DBCursor cursor = mAccessor.findDocs(new BasicDBObject(), fields);
		if (cursor != null) {
			while (cursor.hasNext()) {
				BasicDBObject resultOb = (BasicDBObject) cursor.next();
				allList.add(resultOb);
			}
		}

		mAccessor.UseDb(conf.getMongoDB());
		mAccessor.UseColl(conf.getInsideDeleteIndex());
		int count1=0;
		int count2=0;
		for (int i = 0; i < allList.size(); i++) {
			try {
				BasicDBObject one = allList.get(i);
				System.out.println("line178:" + one);
				// _id must be numeric. A document whose fields cannot be read, or whose lookup
				// fails, is printed and skipped by the catch below.
				long _id = one.getLong("_id");
				if (!one.containsKey("old_id")) {//没有old_id
					count1++;
					BasicDBObject delete = new BasicDBObject("autoId", _id);
					delete.put("type", IndexType.delete);// 类型为删除：3
					mAccessor.InsertDoc(delete);
					BasicDBObject createIndex = new BasicDBObject("autoId", -1);
					mAccessor.CreateIndex(createIndex);
					System.out.println("line:187  "+count1+":one " + one);
				} else {//有old_id,开始核对数据
					long old_id = one.getLong("old_id");
					// Example: a summary with _id 700 and old_id 10 is kept if MySQL returns
					// new_id 700. With new_id 701, or no row at all, a delete for autoId 700 is
					// queued.
					long new_id = getNewIdFromMysql(old_id);
					/**
					 * 判断逻辑： 1.id不存在，说明数据已删除，flag也不存在，所以直接会走到该逻辑 2.
					 * 如果存在，且new_id和_id相等，说明数据存在，flag也存在，不往下走，走下一个循环。
					 * 3.如果存在，但是new_id!=_id说明数据已更新old_id其实是老数据，需要删除。
					 */
					if (new_id == -1 || _id != new_id) {//说明数据没有正常显示，删除！！！
						count2++;
						BasicDBObject delete = new BasicDBObject("autoId", _id);
						delete.put("type", IndexType.delete);// 类型为删除：3
						mAccessor.InsertDoc(delete);
						System.out.println("line:197  "+count2+":one " + one + ",mysql.newid="+new_id);
					}
				}
			} catch (Exception e) {
				System.out.println("line:200  "+e.getMessage());
			}
		}
		allList.clear();
		mAccessor.Close();
		long end = System.currentTimeMillis();
		System.out.println("总共耗时：" + (end - start)+"毫秒,没有old_id的数据有："+count1+"条，已经删除但是搜索还存在的数据有："+count2+"条");
	}

	public static void main(String[] args) {
		CleanAllDelData c = new CleanAllDelData();
		c.clean();
	}

}
