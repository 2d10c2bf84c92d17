/*
 * Runs one incremental import of car listings into the index. The constructor must run first: it
 * loads the config, opens the MySQL connections, the MongoDB accessor and the memcache-backed
 * MakeIndex, and caches the whole area_code table in the static map that getAreaName reads. run
 * then takes the stored checkpoint id and reads rows above it from four car tables in turn, fills
 * one AutoInfo per row from the car_type, car_serial, user-shard and area_code lookups, and hands
 * the list to MakeIndex.writeIndex before writing a new checkpoint for the next run. close
 * releases the connections, and main ties the three together.
 */
package com.car.index.importData;

import com.car.index.common.AutoInfo;
import com.car.index.common.ImportAllData;
import com.car.index.common.MakeIndex;
import com.car.index.common.MakeIndexConfig;
import com.car.index.common.MemCacheOperator;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;


/** 
 * import all data into Mongodb By order
 */
public class ImportData {
    private static final Logger logger = Logger.getLogger(ImportData.class);
    /**
     * Loaded by name with Class.forName in the constructor before any connection is opened.
     */
    private static String dbDriver = "com.mysql.jdbc.Driver";
    // dbSrc1..dbSrc3 of MakeIndex.properties, credentials in the URL: the two car_multi servers
    // and car_only.
    private static String dbUrl1;
    private static String dbUrl2;
    private static String dbUrl3;
    
    /**
     * Loaded from ../conf/MakeIndex.properties; supplies the three JDBC URLs, the Mongo address,
     * port and database, the memcache source, and is handed on to MakeIndex and ImportAllData.
     */
    private MakeIndexConfig conf;
    
    /**
     * conn1 reads cars_0000 on dbUrl1, conn2 reads cars_0002 on dbUrl2, and conn3 on dbUrl3 serves
     * every car_type, car_serial and area_code lookup.
     */
    private Connection conn1;
    private Connection conn2;
    private Connection conn3;
    
    /**
     * conn11 reads cars_0001 on dbUrl1 and conn22 reads cars_0003 on dbUrl2, so each of the four
     * car result sets has its own connection and all four can stay open while run walks them in
     * turn.
     */
    private Connection conn11;
    private Connection conn22;
    
    /**
     * userConn1 and userConn2 on dbUrl1 serve users_0000 and users_0001; userConn3 and userConn4
     * on dbUrl2 serve users_0002 and users_0003.
     */
    private Connection userConn1;
    private Connection userConn2;
    private Connection userConn3;
    private Connection userConn4;

    private MakeIndex makeIndex;
    private ImportAllData importAllData;
    
    /**
     * One accessor shared by MakeIndex and ImportAllData; close() shuts it after the JDBC
     * connections.
     */
    private MongodbAccessor mAccessor;
    
    /**
     * Static and shared by date2Str; the pattern gives zero-padded year, month and day joined by
     * hyphens.
     */
    private static final SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Area id to AreaCode, rebuilt by each constructor call and read by the static getAreaName, so
     * it stays null until an ImportData has been built.
     */
    private static Map<Long, AreaCode> areas = null;
    
    public ImportData() {
        conf = new MakeIndexConfig();
        try {
            // The path is relative to the working directory; without a config nothing else can be
            // set up, so the process exits with -1.
            conf.load("../conf/MakeIndex.properties");
        } catch (Exception e) {
            logger.error("", e);
            System.exit(-1);
        }
        dbUrl1 = conf.getDbsrc1();
        dbUrl2 = conf.getDbsrc2();
        dbUrl3 = conf.getDbsrc3();
        /* Init the DataBase connection */
        
        try {
            //指定连接类型,加载mysql       
            Class.forName(dbDriver);         
        } catch (ClassNotFoundException e) {
            // Only logged; construction goes on and the connection step below reports its own
            // failures.
            logger.error("load database driver: " + dbDriver + " failed.", e);
        }
        // All nine connections open in one try, so an SQLException on any of them logs once and
        // leaves that connection and every later one in this block null.
        try {
            conn1 = DriverManager.getConnection(dbUrl1);
            conn11 = DriverManager.getConnection(dbUrl1);
            
            userConn1 = DriverManager.getConnection(dbUrl1);
            userConn2 = DriverManager.getConnection(dbUrl1);
            
            conn2 = DriverManager.getConnection(dbUrl2);
            conn22 = DriverManager.getConnection(dbUrl2);
            
            userConn3 = DriverManager.getConnection(dbUrl2);
            userConn4= DriverManager.getConnection(dbUrl2);

            conn3 = DriverManager.getConnection(dbUrl3);
        } catch (SQLException e) {
            logger.error(e.toString());
        }
        /*Init mongodb connection*/
        
        mAccessor = new MongodbAccessor();
        // A connect failure is only logged; UseDb and the rest of the setup still run.
        try {
            mAccessor.ConnectMongodbSever(conf.getMongoAddress(), conf.getMongoPort());
        } catch (UnknownHostException e) {
            logger.error(e.toString());
        } catch (MongoException e) {
            logger.error(e.toString());
        }
        mAccessor.UseDb(conf.getMongoDB());
        
        makeIndex = new MakeIndex(conf, mAccessor);
        try {
            // The memcache operator gets a one-element server list from the config; if it fails,
            // MakeIndex is left without one and only the error is logged.
            makeIndex.setMCacheOperator(new MemCacheOperator(new String[] { conf.getmCacheSrc() }));
        } catch (Exception e) {
            logger.error("connect memcache " + conf.getmCacheSrc() + " failed.", e);
        }
        importAllData = new ImportAllData(conf, mAccessor);
        areas = new HashMap<Long, AreaCode>();
        
        PreparedStatement pstmt;
        try {
            // Reads the whole area_code table over conn3 into areas keyed by id, so getAreaName
            // needs no query per car.
            pstmt = conn3.prepareStatement("SELECT * FROM area_code");
            ResultSet rs = pstmt.executeQuery();
            while(rs.next()) {
                AreaCode a = new AreaCode();
                a.setAreaName(rs.getString("area_name"));
                a.setId(rs.getLong("id"));
                a.setParentId(rs.getLong("parent_id"));
                areas.put(a.getId(), a);
            }
            pstmt.close();
        } catch (SQLException e) {
            // On failure areas stays empty or partly filled, and getAreaName then returns an empty
            // string for the ids it lacks.
            e.printStackTrace();
        }
    }
    
    /**
     * Imports cars whose id is above startID (exclusive) from the four tables, writes them through
     * makeIndex, and stores the new checkpoint in ../conf/importData.txt.
     */
    public void run(int startID) {
        PreparedStatement pstmt;
        ResultSet rs;
        int cycle;
        try {
            /* Select the max id from car */
            String sql = "SELECT MAX(id) FROM cars_0000 limit 1000";
            pstmt = conn1.prepareStatement(sql);
            rs = pstmt.executeQuery();
            // MAX always yields one row; on an empty table its value is SQL NULL, which getInt
            // reads as 0.
            rs.next();
            int maxID1 = rs.getInt(1);
            // maxID starts as the largest id across the four tables, read before any data query.
            int maxID = maxID1;
            pstmt.close();
            
            sql = "SELECT MAX(id) FROM cars_0001 limit 1000";
            pstmt = conn11.prepareStatement(sql);
            rs = pstmt.executeQuery();
            rs.next();
            int maxID2 = rs.getInt(1);
            // The four maxima are folded into maxID: with 500, 800, 650 and 700 it ends at 800.
            if(maxID2 > maxID) {
                maxID = maxID2;
            }
            pstmt.close();
            
            sql = "SELECT MAX(id) FROM cars_0002 limit 1000";
            pstmt = conn2.prepareStatement(sql);
            rs = pstmt.executeQuery();
            rs.next();
            int maxID3 = rs.getInt(1);
            if(maxID3 > maxID) {
                maxID = maxID3;
            }
            pstmt.close();
            
            sql = "SELECT MAX(id) FROM cars_0003 limit 1000";
            pstmt = conn22.prepareStatement(sql);
            rs = pstmt.executeQuery();
            rs.next();
            int maxID4 = rs.getInt(1);
            if(maxID4 > maxID) {
                maxID = maxID4;
            }
            pstmt.close();
            
            /* Select the datas from car */
            PreparedStatement[] pstmt1 = new PreparedStatement[4];
            ResultSet[] rs1 = new ResultSet[4];
            
            // Each table gives at most 1000 rows above startID; rows with flag -1 are never read,
            // so parseFrom never sees that value.
            pstmt1[0] = conn1.prepareStatement("SELECT * FROM cars_0000 WHERE id > ? AND flag != -1 limit 1000");
            pstmt1[0].setInt(1, startID);
            rs1[0] = pstmt1[0].executeQuery();
            logger.info("prepare date access 1!");
            
            pstmt1[1] = conn11.prepareStatement("SELECT * FROM cars_0001 WHERE id > ? AND flag != -1 limit 1000");
            pstmt1[1].setInt(1, startID);
            rs1[1] = pstmt1[1].executeQuery();
            logger.info("prepare date access 2!");
            
            pstmt1[2] = conn2.prepareStatement("SELECT * FROM cars_0002 WHERE id > ? AND flag != -1 limit 1000");
            pstmt1[2].setInt(1, startID);
            rs1[2] = pstmt1[2].executeQuery();
            logger.info("prepare date access 3!");
            
            pstmt1[3] = conn22.prepareStatement("SELECT * FROM cars_0003 WHERE id > ? AND flag != -1 limit 1000");
            pstmt1[3].setInt(1, startID);
            logger.info("prepare date access4!");
            
            rs1[3] = pstmt1[3].executeQuery();
            logger.info("start anlysis the data! maxID: " + maxID);
           
            // one bit per table, set when that table's result set is exhausted
            int flag = 0;
            // per table: the id of the last row read and how many rows were read
            int[] lastID = new int[4];
            int[] rowCount = new int[4];
            // cycle visits the tables 0, 1, 2, 3 and back, so the list mixes rows from all four
            // tables.
            cycle = 0;

            List<AutoInfo> list = new ArrayList<AutoInfo>();
            // 15 is binary 1111, reached only when all four tables have reported no more rows.
            while (flag != 15) {
                if(rs1[cycle].next()) {
                    // lastID and rowCount are updated before the id check, so rows skipped below
                    // still count toward the 1000-row limit test after the loop.
                    lastID[cycle] = rs1[cycle].getInt("id");
                    rowCount[cycle]++;
                    if (rs1[cycle].getInt("id") > 0) {
                        //deal with the data
                        AutoInfo a = new AutoInfo();
                        // Any exception while filling one car logs a warning and drops only that
                        // car; the loop goes on with the next table.
                        try{
                            // car_id comes from new_id, while old_id (set below from id) is what
                            // the checkpoint filter compares.
                            a.setCar_id(rs1[cycle].getInt("new_id"));
                            // True only when mortgage, trimmed, is exactly "1"; null or any other
                            // text gives false.
                            a.setAnjieFlag(rs1[cycle].getString("mortgage") != null && rs1[cycle].getString("mortgage").trim().equals("1"));
                            int typeID = rs1[cycle].getInt("car_type");
                            pstmt = conn3.prepareStatement("SELECT cheshen,cylinder,subject FROM car_type WHERE id = " + typeID);
                            rs = pstmt.executeQuery();
                            if(rs != null) {
                                // With no car_type row, cheshen stays -1 and cylinder 0, so the
                                // car gets door 3 and no property from the cylinder switch.
                                int cheshen = -1;
                                int cylinder = 0;
                                if(rs.next()) {
                                	cheshen = rs.getInt("cheshen");
                                	cylinder = rs.getInt("cylinder");
                                	a.setCarStyle(rs.getString("subject"));
                                }
                                // cheshen 0 or 1 becomes the car property and 2, 3, 4 become door
                                // 0, 1, 2; any other value gives door 3.
                                if(cheshen == 0 || cheshen == 1) {
                                	a.setCarProperty(cheshen);
                                } else {
	                                switch(cheshen) {
		                                case 2: a.setDoor(0); break;
		                                case 3: a.setDoor(1); break;
		                                case 4: a.setDoor(2); break;
		                                default: a.setDoor(3); break;
	                                }
                                }

                                // Cylinder counts 4, 6, 8, 10, 12, 16 map to properties 2 to 7 and
                                // overwrite what cheshen set: cheshen 1 with cylinder 6 ends at 3.
                                // Other counts leave the property as it was.
                                switch(cylinder) {
                                	case 4: a.setCarProperty(2); break;
                                	case 6: a.setCarProperty(3); break;
                                	case 8: a.setCarProperty(4); break;
                                	case 10: a.setCarProperty(5);break;
                                	case 12: a.setCarProperty(6);break;
                                	case 16: a.setCarProperty(7);break;
                                }
                            } else {
                            	a.setCarProperty(-1);
                            	a.setCarStyle(rs1[cycle].getString("brand_str"));
                            }
                            
                            // The serial row gives series, price, country code and brandlist; its
                            // pid row gives the factory, and that row's pid row gives the brand,
                            // three levels up the same table.
                            int serialID = rs1[cycle].getInt("car_serial");
                            int country_code = 356;
                            if(serialID != 0) {
                            	pstmt = conn3.prepareStatement("SELECT * FROM car_serial WHERE id = " + serialID);
                                rs = pstmt.executeQuery();
                                
                                double price = 0;
                                // When no serial row matches, price stays 0 and the retail price
                                // becomes 53.
                                if(rs.next()) {
                                    a.setBackup(rs.getString("brandlist"));
                                    price = rs.getDouble("price");
                                    a.setSeries(rs.getString("title") == null ? "" : rs.getString("title"));
                                    country_code = rs.getInt("country_code");
                                    pstmt = conn3.prepareStatement("SELECT title,pid FROM car_serial WHERE id = " + rs.getInt("pid"));
                                    ResultSet rr = pstmt.executeQuery();
                                    if(rr.next()) {
                                    	a.setFactory(rr.getString("title") == null ? "" : rr.getString("title"));
                                        pstmt = conn3.prepareStatement("SELECT title FROM car_serial WHERE id = " + rr.getInt("pid"));
                                        ResultSet rrr = pstmt.executeQuery();
                                        if(rrr.next()) {
                                        	a.setBrand(rrr.getString("title"));
                                        }
                                    }
                                }
                                if (price != 0) {
                                    // The asking money as a percentage of the serial price, less
                                    // 50, truncated toward zero. Money 8 at price 10 gives 80 - 50
                                    // = 30, kept; 12 gives 70, above 50, so 52; 4 gives -10, so
                                    // 51. Only 0 to 50 pass through unchanged, and unparsable
                                    // money reads as 0 and so gives 51.
                                    int retailPrice = (int)((parseStrToDouble(rs1[cycle].getString("money")) / (price))*100);
                                    retailPrice -= 50;
                                    if(retailPrice < 0) {
                                        retailPrice = 51;  //loss
                                    } else if (retailPrice > 50) {
                                        retailPrice = 52;   //great loss 
                                    }
                                    a.setRetailPrice(retailPrice);
                                } else {
                                    a.setRetailPrice(53);
                                }
                                
                            } else {
                            	// Without a serial, no retail price is set and brand_str fills
                            	// both brand and style, replacing any style taken from car_type.
                            	a.setSeries("");
                                a.setFactory("");
                                a.setBrand(rs1[cycle].getString("brand_str"));
                                a.setCarStyle(rs1[cycle].getString("brand_str"));
                            }
                            
                            a.setSaleStatus(rs1[cycle].getInt("sale_status"));
                            
                            String memo = rs1[cycle].getString("memo");
                            double tradePrice = 0;
                            String standard = null;
                            if(memo != null && !"".equals(memo.trim())) {
                                try {
                                    JSONObject json = new JSONObject(memo);
                                    if(json != null) {
                                        // A missing key leaves its field at the default, and a
                                        // flag that is no number reads as 0. Only an unparsable
                                        // memo ends the memo block here.
                                        if(json.opt("isNewCar") != null) {
                                            a.setIsNewCar(json.optInt("isNewCar"));
                                        }
                                        if(json.opt("isReplacement") != null) {
                                            a.setIsReplacement(json.optInt("isReplacement"));
                                        }
                                        a.setCarCondition(json.optString("desc", null));
                                        standard = json.optString("standard", null);
                                        // A missing or non-numeric tradePrice parses to 0, which
                                        // is later ignored.
                                        tradePrice = parseStrToDouble(json.optString("tradePrice", null));
                                    }
                                } catch (Exception e) {}
                            }
                            a.setBrandCode(rs1[cycle].getInt("car_serial"));
                            a.setBuyDate(rs1[cycle].getString("usedate"));
                            // 车系通过car_kind 后通过big_type
                            a.setCarCata(ImportUtil.getSEKind(rs1[cycle].getInt("car_kind") == 0 ? rs1[cycle].getInt("big_type") : rs1[cycle].getInt("car_kind")));
                            // 车型先通过car_kind 后通过big_type
                            a.setCarType(getSEBigType(rs1[cycle].getInt("car_kind") > 0 ? rs1[cycle].getInt("car_kind") : rs1[cycle].getInt("big_type")));
                            a.setMileAge(parseStrToDouble(rs1[cycle].getString("journey")));//里程
                            a.setCarPrice(parseStrToDouble(rs1[cycle].getString("money")));
                            a.setChangeOwner(rs1[cycle].getString("transfer") != null && rs1[cycle].getString("transfer").trim().equals("1")); //是否过户
                            
                            int userid = rs1[cycle].getInt("user_id");
                            // String.hashCode can be negative and Java's % keeps the sign, so the
                            // remainder is between -3 and 3 and each sign pair maps to one shard:
                            // a hash of -7 gives -3 and users_0003. A null login name throws here
                            // and drops the car.
                            int pos = rs1[cycle].getString("car_loginname").hashCode() % 4;
                            
                            
                            if (pos == 0) {
                                pstmt = userConn1.prepareStatement("SELECT * FROM users_0000 WHERE id = " + userid);
                            } else if (pos == 1 || pos == -1) {
                                pstmt = userConn2.prepareStatement("SELECT * FROM users_0001 WHERE id = " + userid);
                            } else if (pos == 2 || pos == -2) {
                                pstmt = userConn3.prepareStatement("SELECT * FROM users_0002 WHERE id = " + userid);
                            } else if (pos == 3 || pos == -3) {
                                pstmt = userConn4.prepareStatement("SELECT * FROM users_0003 WHERE id = " + userid);
                            } else {
                                logger.error("pos error");
                            }
                            
                            rs = pstmt.executeQuery();
                            
                            // Kept when no user row is found, and then used for the area lookup
                            // below.
                            String area_code = "100000";
                            if(rs.next()) {
                                a.setCompany_address(rs.getString("address"));                 //公司地址
                                a.setOwner(rs.getString("username"));  //userName
                                a.setUser_id(Integer.toString(rs1[cycle].getInt("user_id"))); // user_id
                                a.setLogin_name(rs1[cycle].getString("car_loginname"));     //login_name
                                a.setPhoneNumber(rs.getString("phone") + " " + rs.getString("mobile")); //phoneNumber 
                                a.setCompany_name(rs.getString("company"));          //company_name
                                a.setCreditNum(rs.getInt("credit"));   //信誉值
                                String website = rs.getString("website");
                                // The website is stored only when it contains "vip".
                                if (website != null && website.contains("vip")) {
                                    a.setWebSite(website);
                                }
                                area_code = rs.getString("area_code");
                            } else {
                                logger.info("can not find user info ! user_name : " + a.getUser_id() + " userid:" +userid);
                            }
                            
                            // zhiliao "0" gives 1, "1" gives 0, "3" gives 2; any other value, null
                            // included, gives 3.
                            if ("0".equals(rs1[cycle].getString("zhiliao"))) {
                                a.setIspersonal(1);
                            } else if ("1".equals(rs1[cycle].getString("zhiliao"))) {
                                a.setIspersonal(0);
                            } else if ("3".equals(rs1[cycle].getString("zhiliao"))) {
                                a.setIspersonal(2);
                            } else {
                                a.setIspersonal(3);
                            }
                            
                            
                            a.setColor(ImportUtil.getColor(rs1[cycle].getString("color")));
                            
                            int carAuto = parseStrToInt(rs1[cycle].getString("car_auto"));
                            // car_auto 1, 2, 3 map to gear types 1, 0, 2; anything else, including
                            // unparsable text read as 0, gives 3.
                            switch(carAuto) {
                            case 1: a.setGearType(1);break; //自动档
                            case 2: a.setGearType(0);break; //手动档
                            case 3: a.setGearType(2);break; //手自一体
                            default: a.setGearType(3);
                            }
                            // Values 1 and 2 get their own labels; every other value, unparsable
                            // included, gets the third label.
                            a.setGearshift(parseStrToInt(rs1[cycle].getString("car_auto")) == 1 ? "自动" : (parseStrToInt(rs1[cycle].getString("car_auto")) == 2 ? "手动" : "手自一体"));
                            // False only when car_foruse trims to "1"; null and every other value
                            // give true.
                            a.setOperationFlag(parseStrToBoolean(rs1[cycle].getString("car_foruse")));
                            a.setPhotoAddress(rs1[cycle].getString("pic_url"));
                            // A null modified_time gives an empty string.
                            a.setPublishDate(date2Str(rs1[cycle].getDate("modified_time")));
                            // The car row's own area_code becomes the city code; non-numeric text
                            // gives 0.
                            int cityCode = parseStrToInt(rs1[cycle].getString("area_code"));
                            a.setCityCode(cityCode);
                            a.setCountry(ImportUtil.getCountry(country_code));
                            a.setOld_id(rs1[cycle].getInt("id"));
                            
                            int bigType = rs1[cycle].getInt("big_type");
                            // Only big types 1, 7, 8 and 9 keep a memo trade price, and only a
                            // positive one becomes the wholesale price.
                            if(bigType != 1
                            && bigType != 7
                            && bigType != 8
                            && bigType != 9) {
                                tradePrice = 0;
                            }
                            if(tradePrice > 0) {
                                a.setWholesalePrice(tradePrice);
                            }
                            if(standard != null) {
                                a.setStandard(standard);
                            }
                            
                            a.setFrom(parseFrom(rs1[cycle].getInt("flag"), rs1[cycle].getString("firstlist")));
                            
                            logger.info("series " + a.getSeries());
                            logger.info("factory " + a.getFactory());
                            pstmt.close();
                            
                            long area_id = 0;
                            pstmt.close();
                            // Maps the user's area code to an area id; if several rows match, the
                            // last one read wins, and none leaves 0.
                            pstmt = conn3.prepareStatement("SELECT ID FROM area_code WHERE area_code = ?");
                            pstmt.setString(1, area_code);
                            rs = pstmt.executeQuery();
                            
                            while(rs.next()) {
                                area_id = rs.getInt("id");
                            }
                            
                            pstmt.close();
                            
                            
                            // The location is the area name joined with up to two ancestors from
                            // the cached table.
                            a.setLocation(getAreaName(area_id));
                            
                            logger.info("Location: " + a.getLocation());
                            list.add(a);
                            logger.info("Finish insert the car_id: " + a.getCar_id());
                        } catch(Exception e) {
                            logger.warn("insert the car_id: " + a.getCar_id() + " error!" + e.toString());
                        }
                        
                    } else {
                        // Advancing here and continuing skips the step at the loop end, so the
                        // cycle moves on once per row.
                        cycle = (cycle + 1) % 4;
                        continue;
                    }
                } else {
                    // Sets this table's bit; once tables 0 and 2 are done flag is 5. Revisiting a
                    // finished table sets the same bit again and leaves flag unchanged.
                    flag |= (1 << cycle);
                    cycle = (cycle + 1) % 4;
                    logger.warn("flag: " + flag + "cycle:" + cycle);
                    continue;
                }
                cycle = (cycle + 1) % 4;
            }
            // A table that filled its 1000-row limit may hold more rows. The checkpoint then stops
            // at the lowest last id of such a table, and cars above it are left for the next run.
            for(int i = 0; i < 4; i++) {
                // With maxID 5000, table 1 full at last id 3200 and table 3 full at 4100, maxID
                // drops to 3200.
                if(rowCount[i] == 1000 && lastID[i] < maxID) {
                    maxID = lastID[i];
                }
            }
            // Cars above the new checkpoint are dropped now because the next run selects id >
            // checkpoint and will read them again.
            for(Iterator<AutoInfo> it = list.iterator(); it.hasNext();) {
                if(it.next().getOld_id() > maxID) {
                    it.remove();
                }
            }
            makeIndex.writeIndex(list, 1);
            logger.info("makeIndex end");
            
            for(int i = 0; i < 4; i++) {
                pstmt1[i].close();
            }
            
            logger.info("run the max ID is " + maxID);
            // The file is overwritten with the checkpoint that main reads as the next start id; if
            // all four tables were empty it is 0.
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream("../conf/importData.txt"));
            out.write(Integer.toString(maxID));
            out.close();
        } catch(Exception e) {
            logger.warn(e.toString());
            System.exit(-1);
        }
    }

    /**
     * An SQLException on one close skips the remaining JDBC closes, but the Mongo accessor is
     * still closed afterwards.
     */
    public void close() {
        try {
            conn1.close();
            conn11.close();
            conn2.close();
            conn22.close();
            conn3.close();
            
            userConn1.close();
            userConn2.close();
            userConn3.close();
            userConn4.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mAccessor.Close();
    }
    
    /**
     * flag 0 gives 14; any other flag gives 2 when firstlist is "1" and 0 otherwise.
     */
    private int parseFrom(int flag, String firstList) {
        if(flag == 0)
            return 14;
        if("1".equals(firstList))
            return 2;
        return 0;
    }
    
    /**
     * Null or unparsable text gives 0, so the callers never see a parse exception.
     */
    private int parseStrToInt(String s) {
        try{
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Null or unparsable text gives 0.
     */
    private double parseStrToDouble(String s) {
        try{
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Null gives true; otherwise false only when the trimmed text is "1".
     */
    private boolean parseStrToBoolean(String s) {
        if (s == null) {
            return true;
        } else {
            return !s.trim().equals("1");
        }
    }
    
    /**
     * Formats with the shared year-month-day pattern; a null date gives an empty string.
     */
    public static String date2Str(Date date) {
        String result = "";
        if (date != null) {
            result = formater.format(date);
        }
        return result;
    }
    
    /**
     * Keyed by car_kind or big_type values; keys 4 and 1377 share the same text.
     */
    private static Map<Integer, String> BIGTYPE_SE = new HashMap<Integer, String>();
    static {
        BIGTYPE_SE.put(1, "轿车");
        BIGTYPE_SE.put(2, "客车");
        BIGTYPE_SE.put(3, "货车");
        BIGTYPE_SE.put(4, "皮卡");
        BIGTYPE_SE.put(5, "摩托车");
        BIGTYPE_SE.put(6, "工程车");
        BIGTYPE_SE.put(365, "微型");
        BIGTYPE_SE.put(366, "小型");
        BIGTYPE_SE.put(367, "紧凑型");
        BIGTYPE_SE.put(368, "中型");
        BIGTYPE_SE.put(369, "中大型");
        BIGTYPE_SE.put(370, "豪华");
        BIGTYPE_SE.put(371, "MPV");
        BIGTYPE_SE.put(372, "SUV");
        BIGTYPE_SE.put(373, "跑车");
        BIGTYPE_SE.put(374, "面包车");
        BIGTYPE_SE.put(1377, "皮卡");
    }
    
    /**
     * A null or unmapped key falls back to the text stored for key 1.
     */
    private static String getSEBigType(Integer key) {
        if(key != null) {
            return BIGTYPE_SE.get(key) == null ? "轿车" : BIGTYPE_SE.get(key);
        }
        return "轿车";
    }
    
    /**
     * Prefixes the parent and grandparent names with no separator: id 30 with parent 20 and
     * grandparent 10 gives name10 + name20 + name30. The chain stops at a missing ancestor or one
     * whose id is -1, and an unknown id gives an empty string.
     */
    public static String getAreaName(long areaId) {
        AreaCode ac = areas.get(areaId);
        String name = "";
        if (ac != null) {
            name += ac.getAreaName();
            long pid = ac.getParentId();
            AreaCode ac2 = areas.get(pid);
            if(ac2 != null && ac2.getId() != -1) {
                name = ac2.getAreaName() + name;
                long pid2 = ac2.getParentId();
                AreaCode ac3 = areas.get(pid2);
                if(ac3 != null && ac3.getId() != -1) {
                	name = ac3.getAreaName() + name;
                }
            }
        }
        return name;
    }

    /**
     * Builds the importer first, so all connections are open before the checkpoint is read; close
     * runs only after run returns normally.
     */
    public static void main(String[] args) {
        logger.info("start read datas from Database~!");
        ImportData importData = new ImportData();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                                        new FileInputStream("../conf/importData.txt")));
            // The first line of the checkpoint file is the exclusive lower id bound; a missing
            // file logs the error and exits with -1.
            int importDataID = Integer.parseInt(in.readLine());
            in.close();
            
            importData.run(importDataID);
            
        } catch (IOException e) {
            logger.error(e.toString());
            System.exit(-1);
        }
        importData.close();
        
        
    }
}
