package com.car.index.common;

import com.mongodb.BasicDBObject;

import org.apache.log4j.Logger;

public class UpdateFromID {
    private static final Logger logger = Logger.getLogger(UpdateFromID.class);
    
    private MongodbAccessor mMgAccessor = null;
    private static final long mInterval = 2 * 60 * 60 * 1000;	//unit: ms
    
    private long mUpdateTime;		//unit: ms
    
    private String coll;
    
    private long num;
    
    public UpdateFromID() {
        // the collection that MakeIndexConfig names insideTimeIndex when its key is absent
        coll = "insideTimeIndex";
        mUpdateTime = System.currentTimeMillis();
    }
    
    public UpdateFromID(MongodbAccessor mgAccessor, MakeIndexConfig conf) {
        mMgAccessor = mgAccessor;
        coll = conf.getInsideTimeIndex();
        mUpdateTime = System.currentTimeMillis();
        num = 0;
    }
    
    public void setMgAccessor(MongodbAccessor mgAccessor) {
        mMgAccessor = mgAccessor;
    }
    
    public synchronized boolean isExpire() {
        // Advances mUpdateTime by whole intervals only, so the remainder counts toward the next
        // one; e.g. 5 h elapsed with the 2 h interval gives num 2 and moves mUpdateTime on by 4 h,
        // leaving 1 h.
        if (System.currentTimeMillis() - mUpdateTime > mInterval) {
            num = (System.currentTimeMillis() - mUpdateTime) / mInterval;
            mUpdateTime += num * mInterval;
            logger.info("Need update " + num + " times!");
            return true;
        }
        
        return false;
    }
    
    /**
     * Insert the car id into the coll once per elapsed interval
     * @param car_id  the id of the car which need to insert  
     * @throws NullPointerException the MongodbAccessor mMgAccessor is null
     */
    public synchronized void insert(int car_id) throws NullPointerException {
        if (mMgAccessor == null) {
            throw new NullPointerException("***Error: mMgAccessor is null.");
        }
        
        mMgAccessor.UseColl(coll);
        int i = 0;
        // Inserts num copies, one per interval counted by the last isExpire; before any expiry num
        // is 0 and nothing is inserted.
        while(i++ < num) {
            BasicDBObject inset = new BasicDBObject("autoId", car_id);
            mMgAccessor.InsertDoc(inset);
        }
        mMgAccessor.CreateIndex(new BasicDBObject("autoId", -1));
    }
}
