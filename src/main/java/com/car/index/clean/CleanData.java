/*
 * Applies queued deletions and deals to the inverted index stored in Mongo. clean first takes the
 * newest _id in the delete-index and chengjiao collections, then collects the autoIds of every
 * document up to it into del and deal. It then rewrites each insideIndex term document: postings
 * whose id is in del are dropped, and postings in deal get bit 54 set in their second value.
 * Afterwards it removes the summaries of deleted ids and the processed queue documents, then
 * closes the accessor.
 */
package com.car.index.clean;

import com.car.index.common.MakeIndexConfig;
import com.car.index.common.MongodbAccessor;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.MongoException;

import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.bson.types.ObjectId;

/**
 * 清理mongo insideIndex insideSummary
 */
public class CleanData {

	private static final Logger logger = Logger
			.getLogger(CleanData.class);
	MakeIndexConfig conf;
	MongodbAccessor mAccessor;
	/**
	 * Both sets are filled by clean; del also selects the summary documents to remove.
	 */
	private Set<Integer> del;
	private Set<Integer> deal;
	
	public CleanData(){
		init();
	}
	
	/**
	 * Called by the constructor. A failed config load exits; Mongo connection errors are only
	 * logged.
	 */
	public void init(){
		del=new HashSet<Integer>();
		deal=new HashSet<Integer>();
		conf=new MakeIndexConfig();
		try{
			conf.load("../conf/MakeIndex.properties");
		}catch(Exception e){
			logger.error("", e);
			System.out.println("aaa"+e.toString());
			System.exit(-1);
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
		
	}
	public void clean(){
		//get delete collection
		logger.info("start findAll delete");
		ObjectId mMaxObId_del = null;
		mAccessor.UseColl(conf.getInsideDeleteIndex());
		BasicDBObject fields=new BasicDBObject("_id", true);
		DBCursor cursor = mAccessor.findDocs(new BasicDBObject(), fields);
		if (cursor != null) {
			// Sorting by _id in descending order with limit 1 gives the newest ObjectId, which
			// bounds this pass. Documents inserted later stay in the queue for the next run.
			cursor.sort(new BasicDBObject("_id",-1)).limit(1);
			while(cursor.hasNext()){
				BasicDBObject resultOb=(BasicDBObject) cursor.next();
				mMaxObId_del=resultOb.getObjectId("_id");
				break;
			}
		}
			
		if (mMaxObId_del != null) {
			BasicDBObject queryOb=new BasicDBObject("_id", new BasicDBObject("$lte",mMaxObId_del));
			fields=new BasicDBObject("_id", false);
			fields.put("autoId", true);
			cursor = mAccessor.findDocs(queryOb, fields);
			if(cursor!=null){
				while(cursor.hasNext()){
					BasicDBObject resultOb=(BasicDBObject) cursor.next();
					int autoId=resultOb.getInt("autoId");
					if(!del.contains(autoId)){
						del.add(autoId);
					}
				}
			}
		}
		logger.info("end get insideDelete, size:"+del.size());
		
		//get deal collection
		ObjectId mMaxObId_deal = null;
		mAccessor.UseColl(conf.getInsideChengjiao());
		fields=new BasicDBObject("_id", true);
		cursor = mAccessor.findDocs(new BasicDBObject(), fields);
		if (cursor != null) {
			cursor.sort(new BasicDBObject("_id",-1)).limit(1);
			while(cursor.hasNext()){
				BasicDBObject resultOb=(BasicDBObject) cursor.next();
				mMaxObId_deal=resultOb.getObjectId("_id");
				break;
			}
		}
			
		if (mMaxObId_deal != null) {
			BasicDBObject queryOb=new BasicDBObject("_id", new BasicDBObject("$lte",mMaxObId_deal));
			fields=new BasicDBObject("_id", false);
			fields.put("autoId", true);
			cursor = mAccessor.findDocs(queryOb, fields);
			if(cursor!=null){
				while(cursor.hasNext()){
					BasicDBObject resultOb=(BasicDBObject) cursor.next();
					int autoId=resultOb.getInt("autoId");
					if(!deal.contains(autoId)){
						deal.add(autoId);
					}
				}
			}
		}
		logger.info("end get insideChengjiao, size:"+deal.size());
		
		//scan index collection
		logger.info("start with index");
		mAccessor.UseColl(conf.getInsideIndex());
		cursor=mAccessor.findDocs(new BasicDBObject(), new BasicDBObject());
		int total=0;
		int count=0;
		if(cursor!=null){
			while(cursor.hasNext()){
				BasicDBObject resultOb=(BasicDBObject) cursor.next();
				count++;
				// A term document with more than 40000 postings pauses 100 ms after it is
				// rewritten; others pause 50 ms.
				int size=resultOb.getInt("size");
				long sleepTime=50;
				if(size>40000){
					sleepTime=100;
				}
				long term_id=resultOb.getLong("term_id");
				Object value=resultOb.get("index");
				BasicDBList insideIndexList=new BasicDBList();
				if (value instanceof BasicDBList) {
					BasicDBList indexList=(BasicDBList) value;
					Iterator<Object> iter = indexList.iterator();
					boolean flag=false;
					while(iter.hasNext()){
						BasicDBList elemList=(BasicDBList) iter.next();
						Iterator<Object> elemIter=elemList.iterator();
						Long elem1=0L;
						Long elem2=0L;
						// Each posting is a list of Long pairs, and the loop keeps the last pair
						// read.
						while(elemIter.hasNext()){
							elem1=(Long) elemIter.next();
							elem2=(Long) elemIter.next();
						}
						// The car id sits above the low 20 bits of the first value: (123L<<20)|5
						// gives id 123.
						int id=(int) ((elem1>>20)&0xFFFFFFFFL);
						//if 当前资源在delete集合中，flag=true
						if(del.contains(id)){
							flag=true;
							// Deleted postings are not copied into insideIndexList, which removes
							// them from the term.
							continue;
						}
						//if 资源在deal集合中，将deal标志位置为1；flag=true
						else{
							if(deal.contains(id)){
								flag=true;
								// Bit 54 marks the car as dealt. Setting it again still sets flag,
								// so the term is rewritten.
								elem2=elem2|(1L<<54);
							}
							Long[] values={elem1,elem2};
							insideIndexList.add(values);
						}
					}
					//if flag为true，则说明该词索引中有相应删除资源，需再写回到mongodb中，否则不用动。
					if(flag){
						total++;
						resultOb.put("index", insideIndexList);
						// size is recomputed to match the filtered list.
						resultOb.put("size", insideIndexList.size());
						mAccessor.UpdateDoc(new BasicDBObject("term_id", term_id),
								resultOb, true, false);
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		}
		
		logger.info("finish load index. size is: "+count);
		
		//删除mongo临时表
		mAccessor.UseDb(conf.getMongoDBSummary());
		mAccessor.UseColl(conf.getInsideSummary());
		for(int k:del){
			// Summary documents use the same autoId as _id, so each deleted car's summary is
			// removed, with a 50 ms pause between removals.
			mAccessor.RemoveDoc(new BasicDBObject("_id",k));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		logger.info("delete summary "+del.size());
		logger.info("total exce "+total+" times");
		
		mAccessor.UseDb(conf.getMongoDB());
		mAccessor.UseColl(conf.getInsideDeleteIndex());
		// Only queue documents up to the newest _id found at the start are removed.
		mAccessor.RemoveDoc(new BasicDBObject("_id", new BasicDBObject("$lte", mMaxObId_del)));
		mAccessor.UseColl(conf.getInsideChengjiao());
		mAccessor.RemoveDoc(new BasicDBObject("_id", new BasicDBObject("$lte", mMaxObId_deal)));
		
		mAccessor.Close();
	}
	
	public static void main(String[] args) {
		CleanData c=new CleanData();
		c.clean();
	}

}
