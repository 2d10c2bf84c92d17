/*
 * Keeps a MongoDB summary store and a keyword index of car listings. writeIndex upserts one
 * summary document per car, splits the car's text fields into weighted keywords with IK
 * segmentation, and packs the car's attributes into two longs for each keyword. Each term's batch
 * of packed entries is then appended to one index document whose term_id is a 64-bit sign of the
 * term text, and memcache entries are dropped for inside data. The MongodbAccessor's current
 * database and collection are shared state that each public method switches before writing.
 * setMCacheOperator must run before writeIndex is called with from == 1, since mCache is otherwise
 * null.
 */
package com.car.index.common;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.MongoException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.wltea.analyzer.IKSegmentation;
import org.wltea.analyzer.Lexeme;

public class MakeIndex {
	private static final Logger logger = Logger.getLogger(MakeIndex.class);
	
	/**
	 * Caps each term's list twice: once in memory while one batch is built, and once against the
	 * size counter stored with the term.
	 */
	private static int maxChainLength = 80000;
	
	/**
	 * Weights are stored in four bits of value2, so they must stay within 0..15.
	 */
	private static int highWeight = 4;	
	private static int midWeight = 2;
	private static int lowWeight = 1;	
	
	private MakeIndexConfig config;
	
	/**
	 * Maps a style word to an alias that is indexed alongside it; filled from carstyle.txt.
	 */
	private Map <String, String> style; 
	
	MongodbAccessor mAccessor;
	MemCacheOperator mCache;
	/**
	 * Segmenter state reassigned on every _getKeyWord call, shared by all calls on this instance.
	 */
	StringReader reader=null;
	IKSegmentation ik=null;
	Lexeme lexeme=null;
	
	/**
	 * creat_sign_f64 writes its result into the TermSign it is given; writeIndex creates a fresh
	 * termSign for each term.
	 */
	Sign signer=new Sign();
	TermSign termSign=new TermSign();
	
	
	public MakeIndex(MakeIndexConfig conf, MongodbAccessor m) {
		config = conf;
		mAccessor = m;		
		style = new HashMap <String, String>();

		try {
			// The relative path depends on the working directory. Any failure, including a missing
			// file, is only logged at info and leaves style empty or partly filled. Lines without
			// exactly two space-separated tokens are skipped, and a repeated key keeps its last
			// alias.
			BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream("../conf/carstyle.txt")));
			String s="";
			while((s=input.readLine())!=null){	
				String[] ss = s.split(" ");
				if (ss.length == 2)
					style.put(ss[0], ss[1]);
			}
			input.close();
		} catch (Exception e) {
			logger.info(e.toString());
		}
	}
		
	public void setMCacheOperator(MemCacheOperator c) {
		mCache = c;
	}
	
	/**
	 * The first weight wins: a lexeme already in the map is not overwritten. Because getKeyWord
	 * goes from high to low weight, a word found in both brand and color keeps 4, not 2.
	 */
	private void _getKeyWord(Map <String, Integer>keyWord, String field, int weight){
		
		reader=new StringReader(field);
		ik=new IKSegmentation(reader,false);
		try {
			while((lexeme=ik.next())!=null){
				if (!keyWord.containsKey(lexeme.getLexemeText()))
					keyWord.put(lexeme.getLexemeText(), weight);
			}
		} catch (IOException e) {
			logger.warn("_getKeyWord" + e.toString());			
		}
		
	}
	
	private void _getKeyWord(Map <String, Integer>keyWord, String field, int weight, Map<String, String> style){
		
		reader=new StringReader(field);
		ik=new IKSegmentation(reader,false);
		try {
			while((lexeme=ik.next())!=null){
				if (!keyWord.containsKey(lexeme.getLexemeText()))
					keyWord.put(lexeme.getLexemeText(), weight);
				// A lexeme that is a style key also adds its alias at the same weight, again only
				// if the alias is not yet present.
				if ( style.containsKey(lexeme.getLexemeText()) ) {
					if (!keyWord.containsKey(style.get(lexeme.getLexemeText())))
						keyWord.put(style.get(lexeme.getLexemeText()), weight);
				}
			}
		} catch (IOException e) {
			logger.warn("_getKeyWord" + e.toString());			
		}
		
	}
	
	
	/**
	 * The constant marker strings go through the segmenter like any field text, so their terms
	 * depend on how IK splits them. Null fields are skipped, because StringReader would throw on
	 * null.
	 */
	public void getKeyWord(Map <String, Integer>keyWord, AutoInfo car) {
		if (car.getIsLm() > 0) 
			_getKeyWord(keyWord, "huaxialmcar", highWeight);
		if (car.getWholesalePrice() > 0) 
			_getKeyWord(keyWord, "huaxiawholesale", highWeight);
		
		_getKeyWord(keyWord, "huaxiatotal", highWeight);
		// For example, user_id 42 gives the text "huaxiauser42".
		_getKeyWord(keyWord, "huaxiauser" + car.getUser_id(), highWeight);
				
		if(car.getCarType() != null)
			_getKeyWord(keyWord, car.getCarType(), highWeight);
		if(car.getCarStyle() != null)
			_getKeyWord(keyWord, car.getCarStyle(), highWeight, style);
		if(car.getBrand() != null)
			_getKeyWord(keyWord, car.getBrand(), highWeight);
		if(car.getSeries() != null)
			_getKeyWord(keyWord, car.getSeries(), highWeight);		
		if(car.getColor()!= null)
			_getKeyWord(keyWord, car.getColor(), midWeight);		
		if(car.getLocation()!= null)
			_getKeyWord(keyWord, car.getLocation(), midWeight);
		if(car.getGearshift() != null )
			_getKeyWord(keyWord, car.getGearshift(), midWeight);				
		if(car.getCompany_name() != null )
			_getKeyWord(keyWord, car.getCompany_name(), midWeight);					
		
		if(car.getFactory() != null )
			_getKeyWord(keyWord, car.getFactory(), lowWeight);
		if(car.getCompany_address() != null)
			_getKeyWord(keyWord, car.getCompany_address(), lowWeight);			
		if(car.getBackup() != null)
			_getKeyWord(keyWord, car.getBackup(), lowWeight);			
		if(car.getOwner() != null)
			_getKeyWord(keyWord, car.getOwner(), lowWeight);	
		if(car.getPhoneNumber() != null)
			_getKeyWord(keyWord, car.getPhoneNumber(), lowWeight);
		if(car.getBuyDate() != null) {		
			_getKeyWord(keyWord, car.getBuyDate(), lowWeight);
			// For buyDate "2010", substring(2,4) also indexes "10", so a two-digit year matches
			// too.
			if (car.getBuyDate().length() >= 4)
				_getKeyWord(keyWord, car.getBuyDate().substring(2,4), lowWeight);
		}
	}
	
	/**
	 * Null and unlisted colors fall to 10, the same as the catch-all entry. Every code fits the
	 * four bits at 52~55 of value1.
	 */
	public int getColorCode(String color) {
		if("黑色".equals(color)){
			return 1;//"0001";
	    }else if("红色".equals(color)){
			return 2;//"0010";
		}else if("蓝色".equals(color)){
			return 3;//"0011";
		}else if("白色".equals(color)){
			return 4;//"0100";
		}else if("绿色".equals(color)){
			return 5;//"0101";
		}else if("黄色".equals(color)){
			return 6;//"0110";
		}else if("银灰".equals(color)){
			return 7;//"0111";
		}else if("灰色".equals(color)){	
			return 8;//"1000";
		}else if("橙色".equals(color)){
			return 9;//"1001";
		}else if("香槟色".equals(color)){
			return 11;//"1011";
		}else if("其他".equals(color)){
			return 10;//"1010";
		}else 
			return 10;//"1010";
	}
	
	// maps a credit score to a 4-bit level (0..15): below 30 is 0, 30-60 step 10,
	// 60-80 step 5, 80-92 step 4, 92-100 step 2, above 100 is 15
	public int getCredit(int credit) {
		// Worked values: 45 gives (45-20)/10 = 2; 70 gives 10/5+4 = 6; 90 gives 10/4+8 = 10; 100
		// gives 8/2+11 = 15. Negative credit keeps level 0.
		int level = 0; 
		if (credit >= 0 && credit < 30)
			level = 0;
		else if (credit >= 30 && credit <= 60) {
			level = (credit - 20) / 10;	
		}else if (credit > 60 && credit <= 80) {
			level = (credit - 60) / 5 + 4;
		}else if (credit > 80 && credit <= 92) {
			level = (credit - 80) / 4 + 8;			
		}else if (credit > 92 && credit <= 100) {
			level = (credit - 92) / 2 + 11;
		}else if (credit > 100) {
			level = 15;
		}
		return level;
	}
	
	/**
	 * from == 1 selects the inside collections and any other value the outside ones. The method
	 * returns 1 on every path.
	 */
	public int writeIndex(List<AutoInfo> carList, int from) {
		// Collects every car's entries per term, so each term document gets a single update after
		// the loop.
		Map <String, LinkedList <Long [] >> indexMap = new HashMap<String, LinkedList<Long []>>();
			
		mAccessor.UseDb(config.getMongoDBSummary());
		if (from == 1)
			mAccessor.UseColl(config.getInsideSummary());
		else
			mAccessor.UseColl(config.getOutsideSummary());
		
		logger.info("makeindex: " + carList.size());
		int x = 0;
		for(AutoInfo car : carList){
			BasicDBObject summary = new BasicDBObject();
			summary.put("_id", car.getCar_id());
			summary.put("from", car.getFrom());
			summary.put("publishDate", car.getPublishDate());
			summary.put("brand", car.getBrand());
			summary.put("carType", car.getCarType());
			summary.put("carStyle", car.getCarStyle());
			summary.put("buyDate", car.getBuyDate());
			summary.put("color", car.getColor());
			summary.put("gearshift", car.getGearshift());
			summary.put("location", car.getLocation());
			summary.put("companyAddress", car.getCompany_address());
			summary.put("price", car.getCarPrice());
			summary.put("changeOwner", car.getChangeOwner());
			summary.put("owner", car.getOwner());
			summary.put("mileAge", car.getMileAge());
			summary.put("carCondition", car.getCarCondition());
			summary.put("phoneNumber", car.getPhoneNumber());
			summary.put("company_name", car.getCompany_name());
			summary.put("backup", car.getBackup());
			
			summary.put("photoAddress", car.getPhotoAddress());

			summary.put("user_id", car.getUser_id());
			summary.put("anjieFlag", car.isAnjieFlag());
			summary.put("operationFlag", car.isOperationFlag());
			summary.put("brandCode", car.getBrandCode());
			summary.put("cityCode", car.getCityCode());
			summary.put("old_id", car.getOld_id());
			summary.put("series", car.getSeries());
			summary.put("factory", car.getFactory()); //factory
			summary.put("loginname", car.getLogin_name());
			summary.put("wholesalePrice", car.getWholesalePrice());
			summary.put("isLm", car.getIsLm());
			if (car.getWebSite() != null)
				summary.put("webSite", car.getWebSite()); 
			if (car.getStandard() != null) 
				summary.put("standard", car.getStandard());
			summary.put("creditNum", car.getCreditNum());
			int carProperty = car.getCarProperty();
			String carProperty_name = "";  
			switch (carProperty) {				
				case 0: carProperty_name = "未知"; break;
				case 1: carProperty_name = "两厢"; break;			
				case 2: carProperty_name = "三厢"; break;
				
				case 3: carProperty_name = "两门跑车"; break;
				case 4: carProperty_name = "三门跑车"; break;
				case 5: carProperty_name = "两门敞篷跑车"; break;
				default : carProperty_name = "未知";
			}
			summary.put("carProperty", carProperty_name);
			summary.put("isReplacement", car.getIsReplacement());
			summary.put("isNewCar", car.getIsNewCar());
			
			// The summary is passed without an update operator, unlike the $set used in
			// modifyPriceIndex.
			mAccessor.UpdateDoc(new BasicDBObject("_id", car.getCar_id()), summary, true, false);
			
			// A fresh map for each car keeps one car's keyword weights from leaking into the next.
			Map <String, Integer>keyWord = new HashMap<String, Integer>();
			getKeyWord(keyWord, car);
				
			// pack the car's attributes into two longs for every keyword
			for ( String key : keyWord.keySet() ) {
				// Example for car_id 3, city code 0, color "黑色": value1 = 3<<20 | 1<<52. Car ids
				// are masked to 32 bits and city codes to 20 bits.
				long value1 = 0; long value2 = 0;
				// bits 0~19: city code
				value1 |= car.getCityCode() & 0x000FFFFF; 
				// bits 20~51: car id
				value1 |= (car.getCar_id() & 0xFFFFFFFFL) << 20; 
				// bits 52~55: color code
				value1 |= (getColorCode(car.getColor()) & 0x0000FL) << 52;
				
				// bits 58~59: door
				value2 |= (car.getDoor() & 0x03L) << 58;
				// bit 57: low mileage car
				value2 |= (car.getIsLm() & 0x1L) << 57;
				// bit 56: new car
				value2 |= (car.getIsNewCar() & 0x1L) << 56; 
				
				// bit 55: replacement
				value2 |= (car.getIsReplacement() & 0x1L) << 55;
				// bit 54: sale status
				value2 |= (car.getSaleStatus() & 0x1L) << 54;
				// bits 48~53: retail price
				value2 |= (car.getRetailPrice() & 0x3FL) << 48;
				// bits 45~47: emission standard, 0 means unknown
				try {
					// A non-numeric standard throws and leaves these bits 0; larger numbers keep
					// only their low three bits.
					String standard = car.getStandard();
					if (standard != null)
						value2 |= (Integer.parseInt(standard) & 0x07L) << 45; 
				} catch (Exception nx) {
					
				}
				// bits 41~44: credit level
				value2 |= (getCredit(car.getCreditNum()) & 0x0FL) << 41;
				// bit 40: set when the operation flag is off
				if(car.isOperationFlag() ==true){
					value2 |= (0l << 40);
				}else{
					value2 |= (0x01L << 40);
				}
				// bit 39: set when the owner did not change
				if(car.getChangeOwner()==true){
					value2 |= (0l << 39);
				}else{
					value2 |= (0x01L << 39);
				}
				
				
				// bits 36~39: keyword weight
				value2 |= (keyWord.get(key) & 0x0FL) << 36;			

				// bits 32~35: source
				value2 |= (car.getFrom() & 0x0FL) << 32;	
				
				// bits 27~31: year offset from 1990
				String year = car.getBuyDate();
				// Null dates or dates shorter than four characters take the else branch and get
				// the same all-ones year as a parse failure.
				if (year != null && year.length() >= 4) {
					long temp = 0;
					try {
						temp = Long.parseLong(year.substring(0, 4));
						if (temp == 1990) { // treat year 1990 as the current year
							temp = new Date().getYear() + 1900;
						}
						// For buyDate "2010" this adds 20<<27. A year before 1990 gives a negative
						// offset, which the mask cuts to its low five bits.
						value2 |= ((temp - 1990) & 0x1FL) << 27;
					} catch (NumberFormatException nx) { // malformed year: only log, keep going
						logger.warn(year + " format error when change to long type: car_id" + car.getCar_id());
						// default value: the five year bits set
						value2 |= 0xf8000000L;
					}
				}else {
					value2 |= 0xf8000000L;
				}
					
				// bits 25~26: personal seller
				value2 |= (car.getIspersonal() & 3L) << 25;
				
				// bits 17~24: price, capped at 254
				int carPrice=(int)car.getCarPrice();
				// The price is truncated, not rounded: 35.6 becomes 35.
				if (carPrice >254)
					carPrice = 254;
				value2 |= (carPrice &0xFFL) << 17;			
				
				// bits 14~17: car property
				value2 |= (car.getCarProperty() & 0x0FL) << 14;
				
				// bits 10~13: car category
				value2 |= (car.getCarCata() & 0x0FL) << 10;

				// bits 6~9: country
				value2 |= (car.getCountry() & 0x0FL) << 6;
				
				// bits 2~5: mileage, capped at 14
				int mile=(int)car.getMileAge();
				if (mile > 14)
					mile = 14;
				value2 |= (mile & 0x0FL) << 2;
				// bits 0~1: gear type
				value2 |= car.getGearType() & 3L;			
				
				// Appending at the tail and dropping from the head keeps the newest maxChainLength
				// entries of this batch. put is needed when the list was just created.
				LinkedList<Long[]> list = indexMap.get(key);
				Long[] value = new Long[2];
				value[0] = value1;
				value[1] = value2;
				if (list == null)
					list = new LinkedList< Long[] >();
				list.addLast(value);
				if (list.size() > maxChainLength) {
					list.pollFirst();
				}
				
				indexMap.put(key, list);
			}
			x++;
		}
		logger.info("makeindex : " + x);
		// From here on, writes go to the index database, not the summary one.
		mAccessor.UseDb(config.getMongoDB());
		if (from == 1)
			mAccessor.UseColl(config.getInsideIndex());
		else
			mAccessor.UseColl(config.getOutsideIndex());
		
		for( String key : indexMap.keySet() ) {
			long sign;
			logger.info("key: " + key);
			//term sign
			termSign = new TermSign();
			signer.creat_sign_f64(key, termSign);
			sign = termSign.getLong();

			//list 
			Long[][] value=new Long[indexMap.get(key).size()][];
			indexMap.get(key).toArray(value);
			logger.info("value[]:" +value.length);
			// append the new entries to the term's index list
			BasicDBObject valueObject = new BasicDBObject("index", value);
			// One update combines $pushAll of the new entries, $set of the term text, and, when
			// the chain has room, $inc of size.
			BasicDBObject index = new BasicDBObject("$pushAll", valueObject);
			BasicDBObject term = new BasicDBObject("term", key);
			index.put("$set", term);
			
			// grow size by the number of new entries; if the chain would get too long,
			// pop as many entries from its front instead
			DBObject cursor = mAccessor.FindOneDoc(new BasicDBObject("term_id", sign),
					new BasicDBObject("size", 1)
					);
			// Trace: stored size 79990 and 20 new entries give 80010 > 80000, so 20 separate $pop
			// calls with -1 drop 20 entries from the front. The push then adds 20 without $inc, so
			// size stays 79990. The pops run before the push.
			if (cursor != null && cursor.get("size") != null){
				int size = (Integer)cursor.get("size");
				if (size + value.length > maxChainLength){
					for (int i = 0; i < value.length; i++) {
						mAccessor.UpdateDoc(new BasicDBObject("term_id", sign),
								new BasicDBObject("$pop", new BasicDBObject("index", -1)), true, false); 
					}
				} else {
					BasicDBObject set = new BasicDBObject("size", value.length);
					index.put("$inc", set);
				}
			}else {
				BasicDBObject set = new BasicDBObject("size", value.length);
				index.put("$inc", set);				
			}
			mAccessor.UpdateDoc(new BasicDBObject("term_id", sign), index, true, false); 
			// Requested again for every term, with a descending key on term_id.
			mAccessor.CreateIndex(new BasicDBObject("term_id",-1));
			// drop cached query results for this term
			if (from == 1) {
				// Cached results sit under four keys, Idx1 to Idx4, each followed by the term
				// text; outside data leaves the cache untouched.
				mCache.delValue("Idx1"+key);
				mCache.delValue("Idx2"+key);
				mCache.delValue("Idx3"+key);
				mCache.delValue("Idx4"+key);
			}
		}
		return 1;
	}


	
	/**
	 * Uses $set, so summary fields not listed here keep their stored values. No keyword index
	 * entries are rewritten. The summary database is selected here, where writeIndex writes the
	 * summaries.
	 */
	public int modifyPriceIndex(AutoInfo car) {
		mAccessor.UseDb(config.getMongoDBSummary());
		// Always the inside summary collection, whatever the car's from value.
		mAccessor.UseColl(config.getInsideSummary());
		BasicDBObject summary = new BasicDBObject();
		summary.put("price", car.getCarPrice());
		summary.put("brand", car.getBrand());
		summary.put("carType", car.getCarType());
		summary.put("carStyle", car.getCarStyle());
		summary.put("buyDate", car.getBuyDate());
		summary.put("color", car.getColor());
		summary.put("gearshift", car.getGearshift());
		
		summary.put("changeOwner", car.getChangeOwner());
		summary.put("mileAge", car.getMileAge());
		summary.put("carCondition", car.getCarCondition());
		
		summary.put("photoAddress", car.getPhotoAddress());
		summary.put("anjieFlag", car.isAnjieFlag());
		summary.put("operationFlag", car.isOperationFlag());
		summary.put("brandCode", car.getBrandCode());		
		summary.put("series", car.getSeries());
		summary.put("factory", car.getFactory());
		summary.put("loginname", car.getLogin_name());
		
		summary.put("wholesalePrice", car.getWholesalePrice());
		
		mAccessor.UpdateDoc(new BasicDBObject("_id", car.getCar_id()), 
				new BasicDBObject("$set", summary), true, false);
		return 1;
	}
	
	/**
	 * Builds one sample car, connects using the properties file and indexes the car as inside
	 * data. Connection errors are only logged, so writeIndex still runs.
	 */
	public static void main(String[] args) {
		AutoInfo car = new AutoInfo();
		Date d = new Date();
		car.setCar_id(3);
		car.setPublishDate(d.toString());
		car.setBrand("大众");
		car.setCarType("轿车");
		car.setCarStyle("桑塔纳");
		car.setBuyDate("2010");
		car.setColor("黑色");
		car.setGearshift("自动档");
		car.setLocation("浙江台州");
		car.setCompany_address("示例路100号");
		car.setCarPrice(35.6);
		
		MakeIndexConfig config = new MakeIndexConfig();
		config.load("../conf/MakeIndex.properties");
		
		MongodbAccessor mAccessor = new MongodbAccessor();
		
		try {
			mAccessor.ConnectMongodbSever(config.getMongoAddress(), config.getMongoPort());
		} catch (UnknownHostException e) {			
			logger.error(e.toString());
		} catch (MongoException e) {			
			logger.error(e.toString());
		}
		
		mAccessor.UseDb(config.getMongoDB());
		MakeIndex mk = new MakeIndex(config, mAccessor);
		try {
			// If this fails, mCache stays null, and writeIndex with from == 1 then calls delValue
			// on it.
			mk.setMCacheOperator(new MemCacheOperator(new String[] { config.getmCacheSrc() }));
		} catch (Exception e) {
			logger.error("connect memcache " + config.getmCacheSrc() + " failed.", e);
		}
		List<AutoInfo> list = new ArrayList<AutoInfo>();
		list.add(car);
		mk.writeIndex(list, 1);		
	}
}
