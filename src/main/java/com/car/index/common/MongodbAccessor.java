/*
 * Keeps one MongoDB connection plus a selected database and collection as shared state, and
 * forwards queries, writes and index creation to that collection through the legacy driver. Calls
 * must follow the order connect, UseDb, UseColl; switching database clears the collection, and
 * connecting again clears both. When a step is missing, most methods return null, false or 0
 * instead of failing, while findDocs throws MongoException naming the missing step. copy shares
 * the same connection objects, so Close on either accessor closes the connection for both.
 */
package com.car.index.common;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoException;
import com.mongodb.WriteConcern;
import com.mongodb.WriteResult;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Set;

public class MongodbAccessor
{
	/**
	 * Each later field is only meaningful while the one before it is set; the null checks in every
	 * method follow this chain.
	 */
	private Mongo		m_curMg		= null;
	private DB			m_curDb		= null;
	private DBCollection	m_curColl	= null;

	public MongodbAccessor()
	{

	}

	/**
	 * Copies references, not connections: both accessors then use one Mongo instance and the same
	 * selected collection, though a later UseDb on one does not change the other's selection.
	 */
	public void copy(MongodbAccessor mgAccessor) throws NullPointerException
	{
		if (mgAccessor != null)
		{
			m_curMg = mgAccessor.m_curMg;
			m_curDb = mgAccessor.m_curDb;
			m_curColl = mgAccessor.m_curColl;
		}
		else
		{
			throw new NullPointerException("mgAccessor is null");
		}
	}

	public void ConnectMongodbSever() throws UnknownHostException,
			MongoException
	{
		// The no-argument Mongo constructor connects to the driver's default host and port; the
		// database and collection are cleared so that no selection from an earlier connection
		// remains.
		m_curMg = new Mongo();
		m_curDb = null;
		m_curColl = null;
	}

	public void ConnectMongodbSever(String host, int port)
			throws UnknownHostException, MongoException
	{
		m_curMg = new Mongo(host, port);
		m_curDb = null;
		m_curColl = null;
	}

	public List<String> GetMongodbNames()
	{
		if (m_curMg == null)
			return null;
		return m_curMg.getDatabaseNames();
	}

	/**
	 * Clearing m_curColl means UseColl must be called again after every database switch.
	 */
	public boolean UseDb(String dbName)
	{
		if (m_curMg == null)
			return false;
		m_curDb = m_curMg.getDB(dbName);
		m_curColl = null;
		return true;
	}

	public String GetCurDbName()
	{
		if (m_curMg == null || m_curDb == null)
			return null;
		return m_curDb.getName();
	}

	public Set<String> GetCollNames()
	{
		if (m_curMg == null || m_curDb == null)
			return null;
		return m_curDb.getCollectionNames();
	}

	public boolean UseColl(String collName)
	{
		if (m_curMg == null || m_curDb == null)
			return false;
		m_curColl = m_curDb.getCollection(collName);
		return true;
	}

	public String GetCurCollName()
	{
		if (m_curMg == null || m_curDb == null || m_curColl == null)
			return null;
		return m_curColl.getName();
	}

	public DBCursor FindDocs()
	{
		if (m_curMg == null || m_curDb == null || m_curColl == null)
			return null;
		return m_curColl.find();
	}

	public DBCursor FindDocs(DBObject o)
	{
		if (m_curMg == null || m_curDb == null || m_curColl == null)
			return null;
		return m_curColl.find(o);
	}

	/**
	 * Unlike FindDocs, this reports each missing step as a MongoException and takes a field
	 * projection.
	 */
	public DBCursor findDocs(DBObject o, DBObject fields)
			throws MongoException
	{
		if (m_curMg == null)
			throw new MongoException("***Error: Mongo is not connected!");
		if (m_curDb == null)
			throw new MongoException("***Error: DB is not specified!");
		if (m_curColl == null)
			throw new MongoException(
					"***Error: collection is not specified!");
		return m_curColl.find(o, fields);
	}

	public DBObject FindOneDoc(DBObject o)
	{
		if (m_curMg == null || m_curDb == null || m_curColl == null)
			return null;
		return m_curColl.findOne(o);
	}

	public DBObject FindOneDoc(DBObject o, DBObject f)
	{
		if (m_curMg == null || m_curDb == null || m_curColl == null)
			return null;
		return m_curColl.findOne(o, f);
	}

	public WriteResult InsertDoc(DBObject... arr)
	{
		if (m_curMg == null || m_curDb == null || m_curColl == null)
		{
			return null;
		}
		return m_curColl.insert(arr);
	}

	public WriteResult InsertDoc(DBObject[] arr, WriteConcern concern)
	{
		if (m_curMg == null || m_curDb == null || m_curColl == null)
		{
			return null;
		}
		return m_curColl.insert(arr, concern);
	}

	public WriteResult UpdateDoc(DBObject q, DBObject o, boolean upsert,
			boolean multi)
	{
		if (m_curMg == null || m_curDb == null || m_curColl == null)
			return null;
		// WriteConcern.NONE makes the driver report no write errors; upsert inserts when q matches
		// nothing, and multi updates all matching documents instead of only the first.
		return m_curColl.update(q, o, upsert, multi, WriteConcern.NONE);
	}

	public WriteResult RemoveDoc(DBObject o)
	{
		if (m_curMg == null || m_curDb == null || m_curColl == null)
			return null;
		return m_curColl.remove(o);
	}

	public WriteResult RemoveDoc(DBObject ob, WriteConcern concern)
	{
		if (m_curMg == null || m_curDb == null || m_curColl == null)
		{
			return null;
		}
		return m_curColl.remove(ob, concern);
	}

	/**
	 * Returns 1 once createIndex has been called and 0 when no collection is selected; key is a
	 * document such as {field: 1}.
	 */
	public int CreateIndex(DBObject key)
	{
		if (m_curMg == null || m_curDb == null || m_curColl == null)
			return 0;
		m_curColl.createIndex(key);
		return 1;
	}

	/**
	 * Closes the connection; returns 0 when there is none.
	 */
	public int Close()
	{
		if (m_curMg == null)
			return 0;
		m_curMg.close();
		return 1;
	}

	public DBCursor SearchMongodb()
	{
		return null;
	}

	/**
	 * Connects with the config's address and port, selects a fixed database and collection, and
	 * prints the documents whose _id is one of three numbers.
	 */
	public static void main(String[] args)
	{
		MongodbAccessor mAccessor = new MongodbAccessor();
		try
		{
			MakeIndexConfig conf = new MakeIndexConfig();
			conf.load("../conf/MakeIndex.properties");
			mAccessor.ConnectMongodbSever(conf.getMongoAddress(), conf.getMongoPort());
			mAccessor.UseDb("qingting");
			mAccessor.UseColl("notification");
			int[] a = new int[3];
			a[0] = 43172;
			a[1] = 43171;
			a[2] = 43170;
			BasicDBObject q = new BasicDBObject("_id", new BasicDBObject(
					"$in", a));
			DBCursor resultOb = mAccessor.FindDocs(q);
			if (resultOb == null)
				System.out.println("aaa");
			else
			{
				List<DBObject> ll = resultOb.toArray();
				System.out.println(ll);
			}
		}
		catch (UnknownHostException e)
		{
			System.out.println(e.toString());
			e.printStackTrace();
		}
		catch (MongoException e)
		{
			System.out.println(e.toString());
		}
	}
}
