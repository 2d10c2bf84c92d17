/*
 * Copies each row's modified_time from four MySQL tables into Mongo summaries, resuming from a
 * stored id. The constructor loads the properties, opens two JDBC connections per source and
 * selects the summary collection. main reads the start id from ../conf/modifyTime.txt, run
 * interleaves the four table scans and issues one $set per row, then writes the largest table
 * maximum back to that file, and close releases everything. run depends on the connections the
 * constructor opened, so the three calls must come in that order.
 */
package com.car.index.importData;

import com.car.index.common.MakeIndexConfig;
import com.car.index.common.MongodbAccessor;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Copies each row's modified_time from cars_0000 to cars_0003 into the publishDate field of the
 * summary whose _id is that row's new_id, the car id that ImportData gives the summary.
 */
public class ModifyTime {
	
	private static final Logger logger = Logger.getLogger(ModifyTime.class);
	
	private static String dbDriver = "com.mysql.jdbc.Driver";

	private MakeIndexConfig conf = new MakeIndexConfig();
	
	/**
	 * conn1 and conn11 both open dbsrc1, and conn2 and conn22 open dbsrc2; each of the four row
	 * scans in run gets its own connection, while the MAX queries reuse conn1 and conn2.
	 */
	private Connection conn1;
	
	private Connection conn2;
	
	private Connection conn11;
	
	private Connection conn22;

	private MongodbAccessor mAccessor;
	
	/**
	 * Gives a four-digit year, then a two-digit month and a two-digit day, joined by dashes and
	 * with no time part.
	 */
	private static final SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
	
    private static Map<Long, AreaCode> areas = null;

	/**
	 * A missing properties file or a null address exits with -1, but a failed getConnection is
	 * only logged and leaves that connection field null; run then throws on its first use of it
	 * and exits with -1 through its own catch.
	 */
	public ModifyTime() {
		try {
			conf.load("../conf/MakeIndex.properties");
		} catch (Exception e1) {
			logger.error("", e1);
			System.exit(-1);
		}
		try {
			Class.forName(dbDriver);
		} catch (ClassNotFoundException e1) {
			logger.error("load database driver: " + dbDriver + " failed.", e1);
		}
		
		try {
			if (conf.getDbsrc1() == null || conf.getDbsrc2() == null || conf.getDbsrc3() == null) {
				logger.error("database address is null.");
				System.exit(-1);
			}
			conn1 = DriverManager.getConnection(conf.getDbsrc1());
			conn11 = DriverManager.getConnection(conf.getDbsrc1());
			conn2 = DriverManager.getConnection(conf.getDbsrc2());
			conn22 = DriverManager.getConnection(conf.getDbsrc2());
		} catch (SQLException ex) {
			logger.error(ex.toString());
		}
		
		mAccessor = new MongodbAccessor();
		try {
			mAccessor.ConnectMongodbSever(conf.getMongoAddress(), conf.getMongoPort());
		} catch (UnknownHostException e) {
			logger.error(e.toString());
		} catch (MongoException e) {
			logger.error(e.toString());
		}
		// the summaries, where MakeIndex.writeIndex writes them
		mAccessor.UseDb(conf.getMongoDBSummary());
		mAccessor.UseColl(conf.getInsideSummary());
	}
	
	/**
	 * startID is an exclusive lower bound on id. Any exception exits with -1 before modifyTime.txt
	 * is rewritten.
	 */
	public void run(int startID) {
		try {
			// maxID is the largest of the four table maxima and becomes the next checkpoint: for
			// maxima 10, 40, 25 and 30 it is 40, while cars_0000 is still read only up to id 10.
			// An empty table gives a NULL MAX, which getInt reads as 0, so its range id > startID
			// AND id <= 0 is empty for a non-negative startID.
			String sql = "SELECT MAX(id) FROM cars_0000";
			PreparedStatement pstmt = conn1.prepareStatement(sql);
			ResultSet rs = pstmt.executeQuery();
			rs.next();
			int maxID1 = rs.getInt(1);
			int maxID = maxID1;
			pstmt.close();
			sql = "SELECT MAX(id) FROM cars_0001";
			pstmt = conn1.prepareStatement(sql);
			rs = pstmt.executeQuery();
			rs.next();
			int maxID2 = rs.getInt(1);
			if(maxID2 > maxID)
				maxID = maxID2;
			pstmt.close();
			sql = "SELECT MAX(id) FROM cars_0002";
			pstmt = conn2.prepareStatement(sql);
			rs = pstmt.executeQuery();
			rs.next();
			int maxID3 = rs.getInt(1);
			if(maxID3 > maxID)
				maxID = maxID3;
			pstmt.close();
			sql = "SELECT MAX(id) FROM cars_0003";
			pstmt = conn2.prepareStatement(sql);
			rs = pstmt.executeQuery();
			rs.next();
			int maxID4 = rs.getInt(1);
			if(maxID4 > maxID)
				maxID = maxID4;
			pstmt.close();

			PreparedStatement[] pstmt1 = new PreparedStatement[4];
			ResultSet[] rs1 = new ResultSet[4];

			pstmt1[0] = conn1
					.prepareStatement("SELECT id,new_id,modified_time FROM cars_0000 WHERE id > ? AND id <= ? AND flag != -1");
			pstmt1[0].setInt(1, startID);
			// Each table is bounded by its own maximum, included, not by the overall maxID.
			pstmt1[0].setInt(2, maxID1);
			rs1[0] = pstmt1[0].executeQuery();
			logger.info("prepare date access 1!");
			
			pstmt1[1] = conn11
					.prepareStatement("SELECT id,new_id,modified_time FROM cars_0001 WHERE id > ? AND id <= ? AND flag != -1");
			pstmt1[1].setInt(1, startID);
			pstmt1[1].setInt(2, maxID2);
			rs1[1] = pstmt1[1].executeQuery();
			logger.info("prepare date access 2!");
			
			pstmt1[2] = conn2
					.prepareStatement("SELECT id,new_id,modified_time FROM cars_0002 WHERE id > ? AND id <= ? AND flag != -1");
			pstmt1[2].setInt(1, startID);
			pstmt1[2].setInt(2, maxID3);
			rs1[2] = pstmt1[2].executeQuery();
			logger.info("prepare date access 3!");
			
			pstmt1[3] = conn22
					.prepareStatement("SELECT id,new_id,modified_time FROM cars_0003 WHERE id > ? AND id <= ? AND flag != -1");
			pstmt1[3].setInt(1, startID);
			pstmt1[3].setInt(2, maxID4);
			logger.info("prepare date access4!");
			rs1[3] = pstmt1[3].executeQuery();
			logger.info("start anlysis the data! maxID: "+maxID);
			
			// one bit per result set, set once it is exhausted
			int flag = 0;
			int cycle = 0;
			// The loop ends only when all four bits are set: with sets 0 and 2 exhausted flag is
			// 1|4 = 5, and it reaches 15 = 1|2|4|8 once every set has returned false. A set
			// already marked is still polled on its turn, and ORing its bit again leaves flag
			// unchanged.
			while (flag != 15) {
				if (rs1[cycle].next()) {
					if(rs1[cycle].getInt("id") <= 0) {
						cycle = (cycle + 1) % 4;
						continue;
					}
					try {
						// A null modified_time becomes the empty string, which is still written as
						// publishDate.
						String date = date2Str(rs1[cycle].getDate("modified_time"));
						BasicDBObject summary = new BasicDBObject();
						summary.put("publishDate", date);
						// The filter matches _id against new_id as an int, and $set changes only
						// publishDate, leaving the summary's other fields as they are.
						mAccessor.UpdateDoc(new BasicDBObject("_id", rs1[cycle].getInt("new_id")),
								new BasicDBObject("$set", summary), false,
								false);
						logger.info("Finish update the car_id: " + rs1[cycle].getInt("id"));
					} catch (Exception e) {
						// A failed update is logged and the scan moves on to the next table; the
						// checkpoint still advances to maxID, so a later run starting from the
						// file does not reach this row again.
						logger.warn("insert the car_id: " + rs1[cycle].getInt("id") + " error!" + e.toString());
						cycle = (cycle + 1) % 4;
						continue;
					}
					cycle = (cycle + 1) % 4;
				} else {
					flag |= 1 << cycle;
					cycle = (cycle + 1) % 4;
					logger.warn("flag: " + flag + "cycle:"
							+ cycle);
				}
			}
			// close
			for (int i = 0; i < 4; i++)
				pstmt1[i].close();

			logger.info("run the max ID is " + maxID);
			// write the max ID in specified file
			OutputStreamWriter out = new OutputStreamWriter(
					new FileOutputStream("../conf/modifyTime.txt"));
			// The file holds only the number, with no newline; main reads it back with readLine as
			// the next startID.
			out.write(Integer.toString(maxID));
			out.close();
		} catch (Exception e) {
			logger.warn(e.toString());
			System.exit(-1);
		}
	}

	/**
	 * mAccessor is closed even when a connection close throws, since its call follows the catch.
	 */
	public void close() {
		try {
			conn1.close();
			conn11.close();
			conn2.close();
			conn22.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mAccessor.Close();
	}

	public static String date2Str(Date date) {
		if (date != null) {
			return formater.format(date);
		} else {
			return "";
		}
	}
	
	/**
	 * The start id is the first line of ../conf/modifyTime.txt, the file this class's run writes, so
	 * the checkpoint of ImportData in importData.txt stays as ImportData left it.
	 * A missing file exits with -1. A non-numeric line throws NumberFormatException, which is not
	 * caught here.
	 */
	public static void main(String args[]) {
		BufferedReader in = null;
		logger.info("start read datas from outsideDatabase~!");
		ModifyTime modifyTime = new ModifyTime();
		try {
			in = new BufferedReader(new InputStreamReader(
					new FileInputStream("../conf/modifyTime.txt")));
			// An empty file makes readLine return null, which parseInt also rejects with
			// NumberFormatException.
			int startID = Integer.parseInt(in.readLine());
			in.close();
			modifyTime.run(startID);
		} catch (IOException e) {
			logger.error(e.toString());
			System.exit(-1);
		}
		// Reached only after run completes, since run exits the process on any Exception.
		modifyTime.close();
	}
}
