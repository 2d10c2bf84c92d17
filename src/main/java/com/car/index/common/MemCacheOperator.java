/*
 * Wraps a memcached client so that get, set, add and delete all work on keys prefixed with "in".
 * The constructor builds the client from an array of server addresses and pauses two seconds
 * before returning. shutdown closes the client.
 */
package com.car.index.common;

import java.util.ArrayList;
import java.util.List;

import net.spy.memcached.DefaultConnectionFactory;
import net.spy.memcached.MemcachedClient;

import org.apache.log4j.Logger;

public class MemCacheOperator {
	/**
	 * Prepended to every key, so getValue("abc") reads the entry "inabc".
	 */
	private static String				HEAD			= "in";
	private static final Logger logger = Logger
			.getLogger(MemCacheOperator.class);
	private DefaultConnectionFactory	connectionFactory	= null;
	MemcachedClient						cacheClient			= null;

	public MemCacheOperator(String memAddressList[]) throws Exception {
		if (memAddressList == null)
			throw new Exception("The address is null");
		List<String> memList = new ArrayList<String>();
		for (String address : memAddressList) {
			memList.add(address);
			logger.info("memcache address:" + address);
		}
		// queue length, read buffer size, max block time on a full queue (ms)
		connectionFactory = new DefaultConnectionFactory(512,
				16384, 2000);
		cacheClient = new MemcachedClient(connectionFactory, memList, 2);
		// Blocks the constructing thread for two seconds before the instance can be used.
		Thread.sleep(2000);
	}

	public Object getValue(String key) {
		return cacheClient.get(HEAD + key);
	}

	public boolean setValue(String key, Object value) {
		return cacheClient.set(HEAD + key, value);
	}
	
	/**
	 * memcached add stores only when the key is absent, unlike set, which overwrites.
	 */
	public boolean addValue(String key, Object value) {
		return cacheClient.add(HEAD + key, value);
	}
	
	public boolean delValue(String key) {
		return cacheClient.delete(HEAD + key);
	}
	
	public void shutdown() {
		cacheClient.shutdown();
	}
	
	/**
	 * flushAll clears every entry on the servers, not only keys carrying the prefix.
	 */
	public boolean flush() {
		return cacheClient.flushAll();
	}

	/**
	 * Reads mCacheSrc from the config and deletes the key asdf, which is stored as inasdf.
	 */
	public static void main(String[] args) throws Exception,
			InterruptedException {
		String[] strArray = new String[1];
		MakeIndexConfig conf = new MakeIndexConfig();
		conf.load("../conf/MakeIndex.properties");
		strArray[0] = conf.getmCacheSrc();
		MemCacheOperator cacheFactory = new MemCacheOperator(strArray);
		System.out.println(cacheFactory.delValue("asdf"));
		Thread.sleep(2000);
		System.exit(0);
	}
}
