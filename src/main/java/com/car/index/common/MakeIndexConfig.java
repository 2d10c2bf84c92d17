/*
 * Holds settings read from a Java properties file: a MongoDB host, port and database names, a set
 * of index and summary names, a memcached address, a worker thread count and a group of further
 * strings keyed car_id through carCondition. A caller creates an instance, calls load with a file
 * path, then reads values through the getters. Setters can override single values afterwards, but
 * a later load reassigns every field again. Before load runs, every string is null and both ints
 * are 0.
 */
package com.car.index.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class MakeIndexConfig {
	/**
	 * Receives the errors from load; the file-not-found case is also printed to standard output.
	 */
	private static final Logger	logger			= Logger.getLogger(MakeIndexConfig.class);
	private String				mongoAddress	= null;
	private int					mongoPort		= 0;
	private String				mongoDB			= null;
	private String				mongoDBSummary	= null;
	/**
	 * Index and summary names; load sets each absent key to a string equal to the key name, except
	 * insideDeleteIndex and outsideDeleteIndex, which become null.
	 */
	private String				insideIndex		= null;
	private String				outsideIndex	= null;
	private String				insideSummary	= null;
	private String				outsideSummary	= null;
	private String				insideYearIndex	= null;
	private String				outsideYearIndex	= null;
	private String				insidePriceIndex	= null;
	private String				outsidePriceIndex	= null;
	private String				insideLocationIndex	= null;
	private String				outsideLocationIndex	= null;
	private String				insideDeleteIndex	= null;
	private String				outsideDeleteIndex	= null;
	private String				insideTimeIndex		= null;
	private String				insideChengjiao		= null;
	/**
	 * outsideDataSrc and srcTable have no default and stay null when their keys are absent.
	 */
	private String				outsideDataSrc		= null;
	private String				srcTable		= null;
	
	/**
	 * Filled from the keys dbSrc1, dbSrc2 and dbSrc3, whose capital S differs from these field
	 * names; Properties keys are case-sensitive, so a file line such as dbsrc1=x leaves dbsrc1
	 * null.
	 */
	private String				dbsrc1		= null;
	private String				dbsrc2		= null;
	private String				dbsrc3		= null;

	private String				mCacheSrc	= null;
	
	/**
	 * Copied from the file unparsed; load gives none of these a default, so each is null unless
	 * its key is present.
	 */
	private String				car_id			= null;
	private String				from			= null;
	private String				carType			= null;
	private String				carStyle		= null;

	private String				buyDate			= null;
	private String				publishDate		= null;
	private String				brand			= null;
	private String				color			= null;
	private String				location		= null;

	private String				company_address	= null;
	private String				gearshift		= null;
	private String				carPrice		= null;
	private String				changeOwner		= null;
	private String				owner			= null;
	private String				mileAge			= null;
	private String				carCondition	= null;
	
	/**
	 * Parsed as an int; load defaults it to 10 and does no range check, so 0 or a negative value
	 * from the file is stored as is.
	 */
	private int taskThreadCount = 0;
	
	/**
	 * Leaves every string null and both ints 0; values are only meaningful after load or the
	 * setters have run.
	 */
	public MakeIndexConfig()
	{
		
	}

	public void setMongoAddress(String mongoAddress) {
		this.mongoAddress = mongoAddress;
	}

	public String getMongoAddress() {
		return mongoAddress;
	}

	/**
	 * No range check here; load overwrites this with the file value or 27017.
	 */
	public void setMongoPort(int mongoPort) {
		this.mongoPort = mongoPort;
	}

	public int getMongoPort() {
		return mongoPort;
	}

	public void setMongoDB(String mongoDB) {
		this.mongoDB = mongoDB;
	}

	public String getMongoDB() {
		return mongoDB;
	}

	public void setInsideIndex(String insideIndex) {
		this.insideIndex = insideIndex;
	}

	public String getInsideIndex() {
		return insideIndex;
	}

	public void setOutsideIndex(String outsideIndex) {
		this.outsideIndex = outsideIndex;
	}

	public String getOutsideIndex() {
		return outsideIndex;
	}

	public void setInsideSummary(String insideSummary) {
		this.insideSummary = insideSummary;
	}

	public String getInsideSummary() {
		return insideSummary;
	}

	public void setOutsideSummary(String outsideSummary) {
		this.outsideSummary = outsideSummary;
	}

	public String getOutsideSummary() {
		return outsideSummary;
	}

	public void setInsideYearIndex(String insideYearIndex) {
		this.insideYearIndex = insideYearIndex;
	}

	public String getInsideYearIndex() {
		return insideYearIndex;
	}

	public void setOutsideYearIndex(String outsideYearIndex) {
		this.outsideYearIndex = outsideYearIndex;
	}

	public String getOutsideYearIndex() {
		return outsideYearIndex;
	}

	public void setInsidePriceIndex(String insidePriceIndex) {
		this.insidePriceIndex = insidePriceIndex;
	}

	public String getInsidePriceIndex() {
		return insidePriceIndex;
	}

	public void setOutsidePriceIndex(String outsidePriceIndex) {
		this.outsidePriceIndex = outsidePriceIndex;
	}

	public String getOutsidePriceIndex() {
		return outsidePriceIndex;
	}

	public void setInsideLocationIndex(String insideLocationIndex) {
		this.insideLocationIndex = insideLocationIndex;
	}

	public String getInsideLocationIndex() {
		return insideLocationIndex;
	}

	public void setOutsideLocationIndex(String outsideLocationIndex) {
		this.outsideLocationIndex = outsideLocationIndex;
	}

	public String getOutsideLocationIndex() {
		return outsideLocationIndex;
	}

	/**
	 * Every field is reassigned on each call, so values set earlier through setters are discarded.
	 * If a key is present, its value is used even when blank. If a key is absent, the field gets
	 * the default below or null. A file that cannot be read throws IllegalArgumentException.
	 */
	public void load(String confPath) {
		// A missing file and a read failure are caught separately: the first is logged and
		// printed, the second only logged, and both end in IllegalArgumentException.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(confPath);
		} catch (FileNotFoundException e) {
			logger.error("file not found exception", e);
			System.out.println("file not found exception " + e);
			// The original exception stays attached as the cause, so callers see the underlying
			// reason along with the path in the message.
			throw new IllegalArgumentException("cannot read " + confPath, e);
		}
		Properties p = new Properties();
		try {
			p.load(fis);
			// Closed once parsing has finished; every later step reads only from p.
			fis.close();
		} catch (IOException e) {
			logger.error("", e);
			throw new IllegalArgumentException("cannot read " + confPath, e);
		}

		// Scratch holder reused by each branch; its value from one key never feeds into the next.
		String tmp = null;
		// containsKey tells an absent key from a present one; each later branch repeats this
		// pattern, and the order of branches matters only when a numeric parse fails part way
		// through.
		if (p.containsKey("mongoAddress")) {
			tmp = p.getProperty("mongoAddress");
			mongoAddress = tmp;
		} else {
			mongoAddress = "127.0.0.1";
		}

		if (p.containsKey("mongoPort")) {
			tmp = p.getProperty("mongoPort");
			// Integer.parseInt throws NumberFormatException, which load does not catch; for
			// mongoPort=abc the exception leaves load with mongoAddress already reassigned and
			// every field after it still holding its previous value. Trailing spaces survive
			// Properties.load, so a value of "27017 " fails the same way.
			mongoPort = Integer.parseInt(tmp);
		} else {
			// 27017 is MongoDB's standard port.
			mongoPort = 27017;
		}

		if (p.containsKey("mongoDB")) {
			tmp = p.getProperty("mongoDB");
			mongoDB = tmp;
		} else {
			mongoDB = "main";
		}

		if (p.containsKey("mongoDBSummary")) {
			tmp = p.getProperty("mongoDBSummary");
			mongoDBSummary = tmp;
		} else {
			mongoDBSummary = "summary";
		}

		if (p.containsKey("insideIndex")) {
			tmp = p.getProperty("insideIndex");
			insideIndex = tmp;
		} else {
			insideIndex = "insideIndex";
		}

		if (p.containsKey("outsideIndex")) {
			tmp = p.getProperty("outsideIndex");
			outsideIndex = tmp;
		} else {
			outsideIndex = "outsideIndex";
		}

		if (p.containsKey("insideSummary")) {
			tmp = p.getProperty("insideSummary");
			insideSummary = tmp;
		} else {
			insideSummary = "insideSummary";
		}

		if (p.containsKey("outsideSummary")) {
			tmp = p.getProperty("outsideSummary");
			outsideSummary = tmp;
		} else {
			outsideSummary = "outsideSummary";
		}

		if (p.containsKey("insideYearIndex")) {
			tmp = p.getProperty("insideYearIndex");
			insideYearIndex = tmp;
		} else {
			insideYearIndex = "insideYearIndex";
		}

		if (p.containsKey("outsideYearIndex")) {
			tmp = p.getProperty("outsideYearIndex");
			outsideYearIndex = tmp;
		} else {
			outsideYearIndex = "outsideYearIndex";
		}

		if (p.containsKey("insidePriceIndex")) {
			tmp = p.getProperty("insidePriceIndex");
			insidePriceIndex = tmp;
		} else {
			insidePriceIndex = "insidePriceIndex";
		}

		if (p.containsKey("outsidePriceIndex")) {
			tmp = p.getProperty("outsidePriceIndex");
			outsidePriceIndex = tmp;
		} else {
			outsidePriceIndex = "outsidePriceIndex";
		}

		if (p.containsKey("insideLocationIndex")) {
			tmp = p.getProperty("insideLocationIndex");
			insideLocationIndex = tmp;
		} else {
			insideLocationIndex = "insideLocationIndex";
		}

		if (p.containsKey("outsideLocationIndex")) {
			tmp = p.getProperty("outsideLocationIndex");
			outsideLocationIndex = tmp;
		} else {
			outsideLocationIndex = "outsideLocationIndex";
		}

		if (p.containsKey("taskThreadCount")) {
			tmp = p.getProperty("taskThreadCount");
			// Same uncaught NumberFormatException as mongoPort: for taskThreadCount=ten, fields up
			// to outsideLocationIndex are already reassigned, while car_id and every field after
			// it keep their old values.
			taskThreadCount = Integer.parseInt(tmp);
		} else {
			taskThreadCount = 10;
		}

		// From here through carCondition, values are stored as raw strings with no default.
		if (p.containsKey("car_id")) {
			tmp = p.getProperty("car_id");
			car_id = tmp;
		} else {
			car_id = null;
		}

		if (p.containsKey("from")) {
			tmp = p.getProperty("from");
			from = tmp;
		} else {
			from = null;
		}
		
		if (p.containsKey("carType")) {
			tmp = p.getProperty("carType");
			carType = tmp;
		} else {
			carType = null;
		}
		
		if (p.containsKey("carStyle")) {
			tmp = p.getProperty("carStyle");
			carStyle = tmp;
		} else {
			carStyle = null;
		}

		if (p.containsKey("buyDate")) {
			tmp = p.getProperty("buyDate");
			buyDate = tmp;
		} else {
			buyDate = null;
		}
		
		if (p.containsKey("publishDate")) {
			tmp = p.getProperty("publishDate");
			publishDate = tmp;
		} else {
			publishDate = null;
		}
		
		if (p.containsKey("brand")) {
			tmp = p.getProperty("brand");
			brand = tmp;
		} else {
			brand = null;
		}
		
		if (p.containsKey("color")) {
			tmp = p.getProperty("color");
			color = tmp;
		} else {
			color = null;
		}

		if (p.containsKey("location")) {
			tmp = p.getProperty("location");
			location = tmp;
		} else {
			location = null;
		}
		
		if (p.containsKey("company_address")) {
			tmp = p.getProperty("company_address");
			company_address = tmp;
		} else {
			company_address = null;
		}

		if (p.containsKey("gearshift")) {
			tmp = p.getProperty("gearshift");
			gearshift = tmp;
		} else {
			gearshift = null;
		}
		
		if (p.containsKey("carPrice")) {
			tmp = p.getProperty("carPrice");
			carPrice = tmp;
		} else {
			carPrice = null;
		}
		
		if (p.containsKey("changeOwner")) {
			tmp = p.getProperty("changeOwner");
			changeOwner = tmp;
		} else {
			changeOwner = null;
		}

		if (p.containsKey("owner")) {
			tmp = p.getProperty("owner");
			owner = tmp;
		} else {
			owner = null;
		}
		
		if (p.containsKey("mileAge")) {
			tmp = p.getProperty("mileAge");
			mileAge = tmp;
		} else {
			mileAge = null;
		}

		if (p.containsKey("carCondition")) {
			tmp = p.getProperty("carCondition");
			carCondition = tmp;
		} else {
			carCondition = null;
		}
		
		if (p.containsKey("outsideDataSrc")) {
			tmp = p.getProperty("outsideDataSrc");
			outsideDataSrc = tmp;
		} else {
			outsideDataSrc = null;
		}

		if (p.containsKey("srcTable")) {
			tmp = p.getProperty("srcTable");
			srcTable = tmp;
		} else {
			srcTable = null;
		}
		
		// Unlike the other index names, the two delete-index names default to null.
		if (p.containsKey("insideDeleteIndex")) {
			tmp = p.getProperty("insideDeleteIndex");
			insideDeleteIndex = tmp;
		} else {
			insideDeleteIndex = null;
		}

		if (p.containsKey("outsideDeleteIndex")) {
			tmp = p.getProperty("outsideDeleteIndex");
			outsideDeleteIndex = tmp;
		} else {
			outsideDeleteIndex = null;
		}

		if (p.containsKey("mCacheSrc")) {
			tmp = p.getProperty("mCacheSrc");
			// Assigned through the setter rather than the field directly; the result is the same.
			this.setmCacheSrc(tmp);
		} else {
			// 11211 is memcached's standard port; the value is a single host:port string, not a
			// list.
			this.setmCacheSrc("127.0.0.1:11211");
		}

		// insideTimeIndex and insideChengjiao default to their own key names, like the earlier
		// index names.
		if (p.containsKey("insideTimeIndex")) {
			tmp = p.getProperty("insideTimeIndex");
			insideTimeIndex = tmp;
		} else {
			insideTimeIndex = "insideTimeIndex";
		}

		if (p.containsKey("insideChengjiao")) {
			tmp = p.getProperty("insideChengjiao");
			insideChengjiao = tmp;
		} else {
			insideChengjiao = "insideChengjiao";
		}
		
		// The key read is dbSrc1 while the setter and getter use dbsrc1; only the key spelling
		// matters for the file.
		if (p.containsKey("dbSrc1")) {
			tmp = p.getProperty("dbSrc1");
			dbsrc1 = tmp;
		} else {
			dbsrc1 = null;
		}

		if (p.containsKey("dbSrc2")) {
			tmp = p.getProperty("dbSrc2");
			dbsrc2 = tmp;
		} else {
			dbsrc2 = null;
		}

		if (p.containsKey("dbSrc3")) {
			tmp = p.getProperty("dbSrc3");
			dbsrc3 = tmp;
		} else {
			dbsrc3 = null;
		}
	}

	/**
	 * Not validated; load overwrites it with the file value or 10.
	 */
	public void setTaskThreadCount(int taskThreadCount) {
		this.taskThreadCount = taskThreadCount;
	}

	public int getTaskThreadCount() {
		return taskThreadCount;
	}

	public void setCar_id(String car_id) {
		this.car_id = car_id;
	}

	public String getCar_id() {
		return car_id;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarStyle(String carStyle) {
		this.carStyle = carStyle;
	}

	public String getCarStyle() {
		return carStyle;
	}

	public void setBuyDate(String buyDate) {
		this.buyDate = buyDate;
	}

	public String getBuyDate() {
		return buyDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBrand() {
		return brand;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public void setCompany_address(String company_address) {
		this.company_address = company_address;
	}

	public String getCompany_address() {
		return company_address;
	}

	public void setGearshift(String gearshift) {
		this.gearshift = gearshift;
	}

	public String getGearshift() {
		return gearshift;
	}

	public void setCarPrice(String carPrice) {
		this.carPrice = carPrice;
	}

	public String getCarPrice() {
		return carPrice;
	}

	public void setChangeOwner(String changeOwner) {
		this.changeOwner = changeOwner;
	}

	public String getChangeOwner() {
		return changeOwner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return owner;
	}

	public void setMileAge(String mileAge) {
		this.mileAge = mileAge;
	}

	public String getMileAge() {
		return mileAge;
	}

	public void setCarCondition(String carCondition) {
		this.carCondition = carCondition;
	}

	public String getCarCondition() {
		return carCondition;
	}

	public void setOutsideDataSrc(String outsideDataSrc) {
		this.outsideDataSrc = outsideDataSrc;
	}

	public String getOutsideDataSrc() {
		return outsideDataSrc;
	}

	public void setSrcTable(String srcTable) {
		this.srcTable = srcTable;
	}

	public String getSrcTable() {
		return srcTable;
	}

	public void setInsideDeleteIndex(String insideDeleteIndex) {
		this.insideDeleteIndex = insideDeleteIndex;
	}

	public String getInsideDeleteIndex() {
		return insideDeleteIndex;
	}

	public void setOutsideDeleteIndex(String outsideDeleteIndex) {
		this.outsideDeleteIndex = outsideDeleteIndex;
	}

	public String getOutsideDeleteIndex() {
		return outsideDeleteIndex;
	}

	/**
	 * load stores mCacheSrc through this setter, so both paths store the value the same way.
	 */
	public void setmCacheSrc(String mCacheSrc) {
		this.mCacheSrc = mCacheSrc;
	}

	public String getmCacheSrc() {
		return mCacheSrc;
	}

	public void setInsideTimeIndex(String insideTimeIndex) {
		this.insideTimeIndex = insideTimeIndex;
	}

	public String getInsideTimeIndex() {
		return insideTimeIndex;
	}

	public String getInsideChengjiao() {
		return insideChengjiao;
	}

	public void setInsideChengjiao(String insideChengjiao) {
		this.insideChengjiao = insideChengjiao;
	}

	/**
	 * Overrides the value load read from the key dbSrc1.
	 */
	public void setDbsrc1(String dbsrc1) {
		this.dbsrc1 = dbsrc1;
	}

	public String getDbsrc1() {
		return dbsrc1;
	}

	public void setDbsrc2(String dbsrc2) {
		this.dbsrc2 = dbsrc2;
	}

	public String getDbsrc2() {
		return dbsrc2;
	}

	public void setDbsrc3(String dbsrc3) {
		this.dbsrc3 = dbsrc3;
	}

	public String getDbsrc3() {
		return dbsrc3;
	}

	/**
	 * Returns summary after a load whose file lacks the mongoDBSummary key.
	 */
	public String getMongoDBSummary() {
		return mongoDBSummary;
	}

	public void setMongoDBSummary(String mongoDBSummary) {
		this.mongoDBSummary = mongoDBSummary;
	}
}
