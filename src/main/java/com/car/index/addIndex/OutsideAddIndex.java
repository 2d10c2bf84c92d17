/*
 * Copies new car rows from an external MySQL table into the index. main reads the last processed
 * id from ../conf/outsideDataID.txt, and the constructor opens the MySQL connection and the Mongo
 * accessor. run maps each row with an id in (startID, MAX(id)] to an AutoInfo, passes it alone to
 * MakeIndex.writeIndex, and then stores that maximum back in the same file for the next run.
 * Column and table names all come from MakeIndexConfig, and close releases both connections after
 * run.
 */
package com.car.index.addIndex;

import com.car.index.common.AutoInfo;
import com.car.index.common.MakeIndex;
import com.car.index.common.MakeIndexConfig;
import com.car.index.common.MongodbAccessor;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class OutsideAddIndex {
	private static final Logger logger = Logger
			.getLogger(OutsideAddIndex.class);
	private static String dbDriver = "com.mysql.jdbc.Driver";
	private MakeIndexConfig conf;
	private Connection conn;
	private MakeIndex makeIndex;
	private MongodbAccessor mAccessor;
	
	/**
	 * Only a failed config load or a missing data source address ends the process. A missing
	 * driver or a failed MySQL or Mongo connection is just logged, which can leave conn null or
	 * the accessor unconnected.
	 */
	public OutsideAddIndex(){
		conf=new MakeIndexConfig();
		try{
			conf.load("../conf/MakeIndex.properties");
		}catch(Exception e){
			logger.error("", e);
			System.exit(-1);
		}
		try{
			Class.forName(dbDriver);
		}catch (ClassNotFoundException e) {
			logger.error("load database driver: "+dbDriver+" failed.",e);
		}
		try{
			if(conf.getOutsideDataSrc()==null){
				logger.error("database address is null.");
				System.exit(-1);
			}
			conn=DriverManager.getConnection(conf.getOutsideDataSrc());
		}catch(SQLException e){
			logger.error(e.toString());
		}
		mAccessor=new MongodbAccessor();
		try {
			mAccessor.ConnectMongodbSever(conf.getMongoAddress(), conf.getMongoPort());
		} catch (UnknownHostException e) {
			logger.error(e.toString());
		} catch (MongoException e) {
			logger.error(e.toString());
		}
		mAccessor.UseDb(conf.getMongoDB());
		makeIndex=new MakeIndex(conf,mAccessor);
	}
	
	/**
	 * A row that fails is logged and skipped. Any other failure ends the process before the id
	 * file is written, so the next run starts again from the same startID.
	 */
	public void run(int startID){
		try{
			// The maximum is fixed before the scan, so rows inserted during the run wait for the
			// next run. An empty table gives NULL, which getInt reads as 0.
			String sql="SELECT MAX("+conf.getCar_id()+") FROM "+conf.getSrcTable();
			PreparedStatement pstmt=conn.prepareStatement(sql);
			ResultSet rs=pstmt.executeQuery();
			rs.next();
			int maxID=rs.getInt(1);
			pstmt.close();
			pstmt=conn.prepareStatement("SELECT * FROM "+conf.getSrcTable()+" WHERE "+conf.getCar_id()+" > ? AND "+conf.getCar_id()+" <= ?");
			pstmt.setInt(1, startID);
			pstmt.setInt(2, maxID);
			// With the MySQL driver, a fetch size of Integer.MIN_VALUE streams the result row by
			// row instead of loading the whole range into memory.
			pstmt.setFetchSize(Integer.MIN_VALUE);
			rs=pstmt.executeQuery();
			logger.info("start anlysis the data! maxID: "+maxID);
			// Each row gets a new AutoInfo, so no value of the previous row is kept.
			AutoInfo autoInfo=new AutoInfo();
			while (rs.next()) {
				// getInt returns 0 for SQL NULL, so rows without an id are skipped.
				if(rs.getInt(conf.getCar_id())==0){
					continue;
				}
				try{
					autoInfo=new AutoInfo();
					autoInfo.setCar_id(rs.getInt(conf.getCar_id()));
					autoInfo.setBrand(rs.getString(conf.getBrand()));
					autoInfo.setBuyDate(String.valueOf(rs.getInt(conf.getBuyDate())));
					autoInfo.setCarCondition(rs.getString(conf.getCarCondition()));
					// The integer price is divided by 10000; for example, 125000 becomes 12.5.
					autoInfo.setCarPrice(((double)rs.getInt(conf.getCarPrice()))/10000);
					autoInfo.setCarStyle(rs.getString(conf.getCarStyle()));
					autoInfo.setCarType(rs.getString(conf.getCarType()));
					autoInfo.setChangeOwner(rs.getBoolean(conf.getChangeOwner()));
					autoInfo.setColor(rs.getString(conf.getColor()));
					autoInfo.setCompany_address(rs.getString(conf.getCompany_address()));
					autoInfo.setFrom(15);
					autoInfo.setGearshift(rs.getString(conf.getGearshift()));
					autoInfo.setLocation(rs.getString(conf.getLocation()));
					String mile=rs.getString(conf.getMileAge());
					
					// keep only the leading numeric part of the mileage text
					if(mile!=null){
						int pos=0;
						// pos moves past digits and dots. For "12.5km" it stops at 4 and 12.5 is
						// stored. Text that starts with any other character leaves the mileage
						// unset. An empty string, or text such as "1.2.3", throws, and the catch
						// below skips the row.
						while(mile.charAt(pos)=='.'||(mile.charAt(pos)>='0'&&mile.charAt(pos)<='9')){
							pos++;
							if(pos>=mile.length()){
								break;
							}
						}
						if(pos!=0){
							autoInfo.setMileAge(Double.parseDouble(mile.substring(0, pos)));
						}
					}
					autoInfo.setOwner(rs.getString(conf.getOwner()));
					// A NULL publish date throws here, so that row is logged and not indexed.
					autoInfo.setPublishDate(rs.getDate(conf.getPublishDate()).toString());
					List<AutoInfo> list=new ArrayList<AutoInfo>();
					list.add(autoInfo);
					// Each row is written as its own one-element list.
					makeIndex.writeIndex(list, 0);
					logger.info("Finish insert the car_id: "+autoInfo.getCar_id());
				}catch(Exception e){
					logger.warn("insert the car_id: "+autoInfo.getCar_id()+" error!"+e.toString());
				}
			}
			pstmt.close();
			logger.info("run the max ID is "+maxID);
			// The file is overwritten with maxID, which main reads back as the next startID.
			OutputStreamWriter out=new OutputStreamWriter(new FileOutputStream("../conf/outsideDataID.txt"));
			out.write(Integer.toString(maxID));
			out.close();
		}catch(Exception e){
			logger.warn(e.toString());
			System.exit(-1);
		}
	}
	public void close(){
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mAccessor.Close();
	}
	
	/**
	 * If the id file is missing or unreadable, the process exits before run.
	 */
	public static void main(String[] args) {
		logger.info("start read datas from outsideDatabase~!");
		OutsideAddIndex outsideAddIndex=new OutsideAddIndex();
		try {
			BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream("../conf/outsideDataID.txt")));
			int outsideDataID=Integer.parseInt(in.readLine());
			in.close();
			outsideAddIndex.run(outsideDataID);
		} catch (IOException e) {
			logger.error(e.toString());
			System.exit(-1);
		}
		outsideAddIndex.close();
	}
	
}
