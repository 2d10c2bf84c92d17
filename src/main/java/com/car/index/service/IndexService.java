/*
 * Exposes index creation as a service. init loads the properties, connects Mongo and memcache,
 * creates an add queue and an other queue, and starts taskCount pairs of CreateIndexProcess
 * workers that share both queues. GetResult only routes each IndexQuery to a queue by its type and
 * replies at once, so a success code means queued, not indexed. close stops the workers and then
 * the shared connections, and reload rebuilds everything while keeping the queued queries.
 */
package com.car.index.service;

import com.car.index.base.IndexQuery;
import com.car.index.base.IndexType;
import com.car.index.base.ResultCode;
import com.car.index.base.SimpleReply;
import com.car.index.common.MakeIndexConfig;
import com.car.index.common.MemCacheOperator;
import com.car.index.common.MongodbAccessor;
import com.car.index.common.UpdateFromID;
import com.mongodb.MongoException;
import com.netease.drd.agent.Service;
import com.netease.drd.common.DispatchException;
import com.netease.drd.common.Query;
import com.netease.drd.common.Result;

import java.net.UnknownHostException;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class IndexService implements Service {

    private static final Logger logger = Logger.getLogger(IndexService.class);

    private static final String name = "创建索引服务!";

    private MakeIndexConfig config;

    private MongodbAccessor mAccessor;

    private LinkedBlockingQueue<IndexQuery> addtaskQueue;

    private LinkedBlockingQueue<IndexQuery> othertaskQueue;

    /**
     * Number of worker pairs, so init starts twice this many threads.
     */
    private int taskCount;

    private Vector<CreateIndexProcess> createIndexProcess;

    private MemCacheOperator mCacheOperator;

    private UpdateFromID updateFromID;

    /**
     * A query that is not an IndexQuery gets a reply without SuccessCode set and is not queued. An
     * add goes to addtaskQueue and every other type to othertaskQueue; neither queue is bounded,
     * so add does not block the caller.
     */
    public Result GetResult(Query q) {
        SimpleReply reply = new SimpleReply();
        if (q instanceof IndexQuery) {
            reply.setResultCode(ResultCode.SuccessCode);
            if (q != null) {
                if (((IndexQuery) q).getIndexType()==IndexType.add) {
                    this.addtaskQueue.add((IndexQuery) q);
                    logger.info("receive a new add query: "
                            + ((IndexQuery) q).getCarInfo().getCar_id());
                }else {
                    this.othertaskQueue.add((IndexQuery) q);
                    logger.info("receive a new other query: "
                            + ((IndexQuery) q).getCarInfo().getCar_id());
                }
            }
        }
        return reply;
    }

    /**
     * Workers are stored in pairs: 2i is type 1 and 2i+1 is type 2. Mongo and memcache are closed
     * only after every worker has joined.
     */
    public void close() {
        // Each worker close blocks until that thread has exited.
        for (int i = taskCount - 1; i >= 0; i--) {
            createIndexProcess.get(2 * i).close();
            createIndexProcess.get(2 * i + 1).close();
        }
        mAccessor.Close();
        mCacheOperator.shutdown();
    }

    public String getServiceName() {
        return name;
    }

    public void init() throws DispatchException {
        try {
            logger.info("start init server!");
            config = new MakeIndexConfig();
            config.load("../conf/MakeIndex.properties");

            mAccessor = new MongodbAccessor();
            // Connection errors are only logged, so init goes on and the workers receive this
            // accessor regardless.
            try {
                mAccessor.ConnectMongodbSever(config.getMongoAddress(),
                        config.getMongoPort());
            } catch (UnknownHostException e) {
                logger.error(e.toString());
            } catch (MongoException e) {
                logger.error(e.toString());
            }
            // Selected before the workers are built, since each worker copies this accessor and
            // only its summary copy switches to another database.
            mAccessor.UseDb(config.getMongoDB());
            updateFromID = new UpdateFromID(mAccessor, config);
            String[] strArray = new String[1];
            strArray[0] = config.getmCacheSrc();
            // Memcache is given a single server address.
            this.mCacheOperator = new MemCacheOperator(strArray);
            logger.info("connect memcache success!");
            this.addtaskQueue = new LinkedBlockingQueue<IndexQuery>();
            this.othertaskQueue = new LinkedBlockingQueue<IndexQuery>();
            this.taskCount = config.getTaskThreadCount();
            createIndexProcess = new Vector<CreateIndexProcess>();
            for (int i = 0; i < taskCount; i++) {
                CreateIndexProcess p = new CreateIndexProcess(addtaskQueue,
                        config, mAccessor, mCacheOperator, updateFromID, othertaskQueue ,1);
                CreateIndexProcess p1 = new CreateIndexProcess(addtaskQueue,
                        config, mAccessor, mCacheOperator, updateFromID, othertaskQueue ,2);
                createIndexProcess.addElement(p);
                createIndexProcess.addElement(p1);
                p.start();
                p1.start();
                logger.info("create work thread " + i + "success!");
            }
        } catch (Throwable e) {
            // Every Throwable, including errors from the properties load, is rethrown as
            // DispatchException.
            logger.error(e.toString());
            throw new DispatchException(
                    "initialize the IndexService service error", e);
        }
        logger.info("init server success!");
    }

    /**
     * Closes the running workers and connections, then runs init again, which builds new queues
     * and workers in place of the stored ones. Queries still queued move to the new queues.
     */
    public void reload() throws DispatchException {
        // The old queues are captured before init replaces the fields, so queries GetResult adds
        // to them during the reload are moved as well. The new workers may already be running when
        // addAll is called, so moved queries can be handled after newer ones. If init throws,
        // nothing is moved.
        LinkedBlockingQueue<IndexQuery> adds = addtaskQueue, others = othertaskQueue;
        this.close();
        this.init();
        addtaskQueue.addAll(adds);
        othertaskQueue.addAll(others);
    }

}
