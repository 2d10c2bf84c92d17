/*
 * Runs a worker thread that drains IndexQuery queues shared with IndexService. A type 1 worker
 * gathers every queued add query into one batch for MakeIndex.writeIndex. A type 2 worker takes
 * one other query at a time: it records a delete, passes a modify to MakeIndex.modifyPriceIndex,
 * or records a close and marks the summary. Each worker builds its own accessors from the given
 * Mongo accessor, each pointed at a different collection. Stopping goes through a synchronized
 * flag that process checks before each pass, so close waits for the current pass and its sleep to
 * finish.
 */
package com.car.index.service;

import com.car.index.base.IndexQuery;
import com.car.index.base.IndexType;
import com.car.index.common.AutoInfo;
import com.car.index.common.MakeIndex;
import com.car.index.common.MakeIndexConfig;
import com.car.index.common.MemCacheOperator;
import com.car.index.common.MongodbAccessor;
import com.car.index.common.UpdateFromID;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class CreateIndexProcess extends Thread {
    private static final Logger logger = Logger.getLogger(CreateIndexProcess.class);

    private boolean isStop = false;

    private LinkedBlockingQueue<IndexQuery> addtaskQueue;

    private LinkedBlockingQueue<IndexQuery> othertaskQueue;

    private MakeIndex makeIndex;

    private UpdateFromID updateFromID;

    /**
     * A value of 1 selects the add loop and 2 the other loop; with any other value process repeats
     * without work or sleep until stopped.
     */
    private int type;

    MakeIndexConfig config;

    MongodbAccessor mAccessor;

    MongodbAccessor dAccessor;

    MongodbAccessor sAccessor;

    MongodbAccessor cAccessor;

    public CreateIndexProcess(LinkedBlockingQueue<IndexQuery> addTask, MakeIndexConfig conf, MongodbAccessor m,
            MemCacheOperator c, UpdateFromID u, LinkedBlockingQueue<IndexQuery> otherTask, int type) {
        this.addtaskQueue = addTask;
        this.othertaskQueue = otherTask;
        this.type = type;
        this.config = conf;
        // mAccessor is used as copied and handed to MakeIndex. dAccessor and cAccessor change only
        // the collection, while sAccessor changes both the database and the collection.
        mAccessor = new MongodbAccessor();
        mAccessor.copy(m);
        dAccessor = new MongodbAccessor();
        dAccessor.copy(m);
        dAccessor.UseColl(conf.getInsideDeleteIndex());
        sAccessor = new MongodbAccessor();
        sAccessor.copy(m);
        sAccessor.UseDb(conf.getMongoDBSummary());
        sAccessor.UseColl(conf.getInsideSummary());
        cAccessor = new MongodbAccessor();
        cAccessor.copy(m);
        cAccessor.UseColl(conf.getInsideChengjiao());
        this.makeIndex = new MakeIndex(conf, mAccessor);
        makeIndex.setMCacheOperator(c);
        logger.info("createIndexProcess create success");
        this.updateFromID = u;
    }

    /**
     * Any Exception or Error from process is logged and ends the thread; nothing restarts it.
     */
    public void run() {
        try {
            this.process();
        } catch (Exception e) {
            logger.error("exception occurs", e);
        } catch (Error e) {
            logger.error("error occurs", e);
        }
    }

    public void process() {
        while (!this.isStopped()) {
            if (type == 1) {
                List<AutoInfo> autoInfoList = new ArrayList<AutoInfo>();
                IndexQuery indexQuery;
                // Drains everything queued at this moment into one batch; queries with a
                // non-positive car_id are logged and dropped.
                while ((indexQuery = addtaskQueue.poll()) != null) {
                    if (indexQuery.getCarInfo().getCar_id() <= 0) {
                        logger.warn("car_id error :" + indexQuery.getCarInfo().getCar_id());
                        continue;
                    }
                    autoInfoList.add(indexQuery.getCarInfo());
                }
                if (autoInfoList.size() == 0) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                makeIndex.writeIndex(autoInfoList, 1);
                // When UpdateFromID reports it is due, it is given the first car id of the batch.
                if (updateFromID.isExpire()) {
                    logger.info("update from id");
                    updateFromID.insert(autoInfoList.get(0).getCar_id());
                }
                logger.info(autoInfoList.size() + "ids add index success!");
                try {
                    // The pause after each batch lets further adds accumulate for the next batch;
                    // an interrupt only prints a trace and does not stop the loop.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (type == 2) {
                IndexQuery indexQuery = othertaskQueue.poll();
                if (indexQuery == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                if (indexQuery.getCarInfo().getCar_id() <= 0) {
                    logger.warn("car_id error :" + indexQuery.getCarInfo().getCar_id());
                    continue;
                }
                if (IndexType.delete == indexQuery.getIndexType()) {
                    // Delete and close are each recorded as an {autoId, type} document, and
                    // CreateIndex on autoId descending is issued after every insert.
                    BasicDBObject delete = new BasicDBObject("autoId", indexQuery.getCarInfo().getCar_id());
                    delete.put("type",indexQuery.getIndexType());
                    dAccessor.InsertDoc(delete);
                    dAccessor.CreateIndex(new BasicDBObject("autoId", -1));
                    logger.info("car_id " + indexQuery.getCarInfo().getCar_id()+ "delete!");
                } else if (IndexType.modify == indexQuery.getIndexType()) {
                    makeIndex.modifyPriceIndex(indexQuery.getCarInfo());
                    logger.info("car_id " + indexQuery.getCarInfo().getCar_id()+ "modify!");
                }else if (IndexType.close == indexQuery.getIndexType()) {
                    BasicDBObject chengjiao = new BasicDBObject("autoId", indexQuery.getCarInfo().getCar_id());
                    chengjiao.put("type",indexQuery.getIndexType());
                    cAccessor.InsertDoc(chengjiao);
                    cAccessor.CreateIndex(new BasicDBObject("autoId", -1));
                    BasicDBObject summary = new BasicDBObject();
                    summary.put("state", 1);
                    // Sets state to 1 on the summary whose _id is the car id, passing true as the
                    // first UpdateDoc flag where ModifyTime passes false.
                    sAccessor.UpdateDoc(new BasicDBObject("_id", indexQuery.getCarInfo().getCar_id()),
                            new BasicDBObject("$set", summary), true,
                            false);
                    logger.info("car_id " + indexQuery.getCarInfo().getCar_id()+ "set state!");
                }else {
                    logger.info("car_id " + indexQuery.getCarInfo().getCar_id()+ " without any type");
                }
            }
        }
    }

    public synchronized void requestStop() {
        this.isStop = true;
    }

    public synchronized boolean isStopped() {
        return this.isStop;
    }

    /**
     * Blocks until the worker sees the flag, which can take the rest of its current sleep (up to 3
     * seconds for type 1) plus any writeIndex in progress.
     */
    public void close() {
        this.requestStop();
        try {
            this.join();
        } catch (InterruptedException e) {
            logger.error("wait the thread to finish up error", e);
        }
    }
}
