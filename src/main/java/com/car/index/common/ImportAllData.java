/*
 * Builds an in-memory inverted index of car listings and writes it, along with one summary
 * document per car, to MongoDB. writeIndex splits a car's text fields into weighted words with
 * IKSegmentation and packs the car's attributes into one 64-bit posting per word in indexMap. It
 * also records car ids under each location word in locMap and writes the car's summary at once.
 * Postings build up across calls until storeIndex writes them out, so storeIndex must run after
 * all writeIndex calls. The reader, segmenter and lexeme fields are reused by every call, so one
 * instance cannot serve concurrent calls.
 */
package com.car.index.common;

import com.mongodb.BasicDBObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;
import org.wltea.analyzer.IKSegmentation;
import org.wltea.analyzer.Lexeme;

public class ImportAllData
{
	private static final Logger logger = Logger.getLogger(ImportAllData.class);
	/**
	 * Cap for every chain in both maps; once a chain holds 80000 entries, each new entry first
	 * drops the oldest one.
	 */
	private static int maxChainLength = 80000;
	/**
	 * Term weights 4, 2 and 1, stored in bits 33 to 35 of each posting.
	 */
	private static int highWeight = 4;
	private static int midWeight = 2;
	private static int lowWeight = 1;

	private MakeIndexConfig config;
	/**
	 * Term to packed postings, in insertion order; locMap maps a location word to car ids. Both
	 * live until storeIndex.
	 */
	private Map<String, LinkedList<Long>> indexMap;
	private Map<String, LinkedList<Integer>> locMap;
    MongodbAccessor mAccessor;
    MemCacheOperator mCache;

    StringReader reader = null;
	IKSegmentation ik = null;
	Lexeme lexeme = null;
	Sign s = new Sign();
	TermSign ts = new TermSign();

	public ImportAllData(MakeIndexConfig conf, MongodbAccessor m) {
		this.config = conf;
		this.mAccessor = m;
		this.indexMap=new HashMap<String, LinkedList<Long>>();
		this.locMap=new HashMap<String, LinkedList<Integer>>();
	}

	public void setMCacheOperator(MemCacheOperator c) {
		this.mCache = c;
	}

	/**
	 * Adds each word of field with the given weight only if the word is absent, so the first field
	 * that yields a word fixes its weight. An IOException is logged and the words read before it
	 * are kept.
	 */
	private void _getKeyWord(Map<String,Integer> keyWord,
			String field, int weight) {
		reader = new StringReader(field);
		ik = new IKSegmentation(reader,false);
        try{
			while((lexeme=ik.next())!=null){
			  if(!keyWord.containsKey(lexeme.getLexemeText())) {
				  keyWord.put(lexeme.getLexemeText(), weight);
			  }
			}
		} catch(IOException e) {
			logger.warn("_getKeyWord"+e.toString());
		}
	}

	/**
	 * Calls run from high to low weight, so a word found in both brand (4) and owner (1) keeps 4.
	 * The first two calls add terms for every car, the second joining a fixed prefix with the user
	 * id (the text "null" when unset). Null fields are skipped.
	 */
	public void getKeyWord(Map<String,Integer> keyWord, AutoInfo car) {

		_getKeyWord(keyWord, "huaxiatotal", highWeight);

		_getKeyWord(keyWord, "huaxiauser"+car.getUser_id(), highWeight);
		if(car.getCarType()!=null) _getKeyWord(keyWord, car.getCarType(), highWeight);
		if(car.getCarStyle()!=null) _getKeyWord(keyWord, car.getCarStyle(), highWeight);
		if(car.getBrand()!=null) _getKeyWord(keyWord, car.getBrand(), highWeight);
		if(car.getSeries()!=null) _getKeyWord(keyWord, car.getSeries(), highWeight);

		if(car.getColor()!=null) _getKeyWord(keyWord, car.getColor(), midWeight);
		if(car.getLocation()!=null) _getKeyWord(keyWord, car.getLocation(), midWeight);
		if(car.getGearshift()!=null) _getKeyWord(keyWord, car.getGearshift(), midWeight);
		if(car.getCompany_name()!=null) _getKeyWord(keyWord, car.getCompany_name(), midWeight);

		if(car.getFactory()!=null) _getKeyWord(keyWord, car.getFactory(), lowWeight);
		if(car.getCompany_address()!=null) _getKeyWord(keyWord, car.getCompany_address(), lowWeight);
		if(car.getBackup()!=null) _getKeyWord(keyWord, car.getBackup(), lowWeight);
		if(car.getOwner()!=null) _getKeyWord(keyWord, car.getOwner(), lowWeight);
		if(car.getPhoneNumber()!=null) _getKeyWord(keyWord, car.getPhoneNumber(), lowWeight);
	}

	public int writeIndex(AutoInfo car, int from) {

		long value;

		Map<String,Integer> keyWord=new HashMap<String,Integer>();

		getKeyWord(keyWord, car);
		for(String key : keyWord.keySet()) {

			LinkedList<Long> list;
			value = 0;

			// Layout from high bits to low: car_id 28 bits at 36, weight (1, 2 or 4) at 33, from 4
			// bits at 29, buy year 5 bits at 24, ispersonal 2 at 22, price 8 at 14, carCata 4 at
			// 10, country 4 at 6, mileage 4 (capped at 15) at 2, gearType 2 at 0.
			value |= (0x000000000fffffffL & car.getCar_id())<<36;
			value |= (0x0000000000000fL & keyWord.get(key))<<33;
			value |= (0x0000000000000fL & car.getFrom())<<29;
			// buyDate
			String year = car.getBuyDate();
			// A missing or short buy date sets all five year bits, giving 31. "2005-06" stores
			// 2005-1990=15 in bits 24 to 28. On a parse failure temp stays 0 and the bits already
			// set to 31 stay 31 after the OR.
			if(year==null|| year.length()<4) {
				value |= 0x0000001f000000L;
			}else {
				long temp=0;
				try{
					temp = Long.parseLong(year.substring(0,4));
				} catch (java.lang.NumberFormatException e) {
				logger.warn(year+" format error when change to long type: car_id"+car.getCar_id());
				value |= 0x0000001f000000L;
				}
				value |= (0x0000000000001fL & (temp-1990))<<24;
			}
			value |= (0x0000000000000003L & car.getIspersonal())<<22;
			// carprice
			int carPrice=(int)car.getCarPrice();
			// Price is truncated to int and capped to fit 8 bits, e.g. 300.7 stores 254.
			if(carPrice>254) carPrice=254;
			value |= (0x00000000000000ffL & carPrice)<<14;

			value |= (0x000000000000000fL & car.getCarCata())<<10;
			value |= (0x000000000000000fL & car.getCountry())<<6;

			// MileAge, capped at 15, the all-ones value that the default of 15 also gives
			int mile=(int)car.getMileAge();
			if(mile>15) mile=15;
			value |= (0x000000000000000fL & mile)<<2;
			value |= (0x0000000000000003L & car.getGearType());

			// A new chain is created, a full chain evicts its oldest posting, otherwise the
			// posting is appended; put stores a new chain in the map.
			list = indexMap.get(key);
			//1.创建倒排链
			if(list==null){
				list = new LinkedList<Long>();
				list.addLast(value);
			//2.采用淘汰机制
			}else if(list.size() >= maxChainLength){
				list.removeFirst();
				list.addLast(value);
			//3.直接加入
			}else{
				list.addLast(value);
			}
			indexMap.put(key,list);
		}
		// Every occurrence of a location word appends the car id, so a word repeated in the
		// location adds the id more than once.
		if(car.getLocation()!=null) {
			reader = new StringReader(car.getLocation());
			ik = new IKSegmentation(reader,false);
	        try{
				while((lexeme=ik.next())!=null){
					LinkedList<Integer> loc_list = locMap.get(lexeme.getLexemeText());
					if(loc_list==null){
						loc_list = new LinkedList<Integer>();
						loc_list.addLast(car.getCar_id());
					//2.采用淘汰机制
					}else if(loc_list.size() >= maxChainLength){
						loc_list.removeFirst();
						loc_list.addLast(car.getCar_id());
					//3.直接加入
					}else{
						loc_list.addLast(car.getCar_id());
					}
					locMap.put(lexeme.getLexemeText(),loc_list);
				}
			} catch(IOException e) {
				logger.warn("location index"+e.toString());
			}
		}
		// The from argument, not car.getFrom(), picks the summary collection: 1 selects the inside
		// one, any other value the outside one.
		if(from==1) {
			mAccessor.UseColl(config.getInsideSummary());
		} else {
			mAccessor.UseColl(config.getOutsideSummary());
		}
		BasicDBObject summary = new BasicDBObject();
		// car
		summary.put("_id", car.getCar_id());
		summary.put("from", car.getFrom());
		summary.put("publishDate",car.getPublishDate());
		summary.put("brand",car.getBrand());
		summary.put("carType",car.getCarType());
		summary.put("carStyle", car.getCarStyle());
		summary.put("buyDate", car.getBuyDate());
		summary.put("color",car.getColor());
		summary.put("gearshift",car.getGearshift());
		summary.put("location", car.getLocation());
		summary.put("companyAddress",car.getCompany_address());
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
		// others
		summary.put("old_id", car.getOld_id());
		summary.put("series", car.getSeries());
		summary.put("factory", car.getFactory());
		summary.put("loginname", car.getLogin_name());
		// The summary is matched on _id equal to the car id, and the summary itself carries that
		// same id.
		mAccessor.UpdateDoc(new BasicDBObject("_id",car.getCar_id())
					, summary, true, false);

		return 1;
	}

	/**
	 * Writes each term chain as one document in the inside index collection (term, size, 64-bit
	 * signature, postings array), then indexes term_id descending, and does the same for location
	 * chains. The maps are not cleared, so a second call writes the same chains again.
	 */
	public int storeIndex() {

		mAccessor.UseColl(config.getInsideIndex());

		for(String key : indexMap.keySet()){
			// A fresh TermSign receives the signature that creat_sign_f64 computes for key.
			ts = new TermSign();
        	Sign.creat_sign_f64(key,ts);
        	long sign=ts.getLong();

			Long[] index = new Long[indexMap.get(key).size()];
			indexMap.get(key).toArray(index);

			BasicDBObject ob = new BasicDBObject("term",key);
			ob.put("size", indexMap.get(key).size());
			ob.put("term_id", sign);
			ob.put("index", index);
			mAccessor.InsertDoc(ob);
		}
		mAccessor.CreateIndex(new BasicDBObject("term_id",-1));
		logger.info("finish store Index !");

		mAccessor.UseColl(config.getInsideLocationIndex());

		for(String key : locMap.keySet()){
			Integer[] loc = new Integer[locMap.get(key).size()];
			locMap.get(key).toArray(loc);

			BasicDBObject ob = new BasicDBObject("location",key);
			ob.put("size", locMap.get(key).size());
			ob.put("index", loc);
			mAccessor.InsertDoc(ob);
		}
		mAccessor.CreateIndex(new BasicDBObject("location",-1));

		logger.info("finish store Loc !");
		return 1;
	}

}
