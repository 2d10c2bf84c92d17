package net.spy.memcached;

import java.io.IOException;
import java.util.List;

import net.rubyeye.xmemcached.XMemcachedClientBuilder;

import org.apache.log4j.Logger;

/**
 * Stand-in for the memcached client in the form MemCacheOperator calls (net.spy:spymemcached is
 * served but has none of these signatures). It hands each call on to xmemcached. Values never
 * expire; a call that fails is logged and answers false or null.
 */
public class MemcachedClient {
	private static final Logger logger = Logger.getLogger(MemcachedClient.class);
	private final net.rubyeye.xmemcached.MemcachedClient client;

	/**
	 * @param addresses "host:port" entries
	 * @param connections connections kept to each server
	 */
	public MemcachedClient(DefaultConnectionFactory factory, List<String> addresses, int connections)
			throws IOException {
		StringBuilder servers = new StringBuilder();
		for (String address : addresses) {
			servers.append(address).append(' ');
		}
		XMemcachedClientBuilder builder = new XMemcachedClientBuilder(servers.toString().trim());
		builder.setConnectionPoolSize(connections);
		builder.setOpTimeout(factory.opTimeout);
		client = builder.build();
	}

	public Object get(String key) {
		try {
			return client.get(key);
		} catch (Exception e) {
			logger.warn("get " + key + ": " + e);
			return null;
		}
	}

	public boolean set(String key, Object value) {
		try {
			return client.set(key, 0, value);
		} catch (Exception e) {
			logger.warn("set " + key + ": " + e);
			return false;
		}
	}

	public boolean add(String key, Object value) {
		try {
			return client.add(key, 0, value);
		} catch (Exception e) {
			logger.warn("add " + key + ": " + e);
			return false;
		}
	}

	public boolean delete(String key) {
		try {
			return client.delete(key);
		} catch (Exception e) {
			logger.warn("delete " + key + ": " + e);
			return false;
		}
	}

	public boolean flushAll() {
		try {
			client.flushAll();
			return true;
		} catch (Exception e) {
			logger.warn("flushAll: " + e);
			return false;
		}
	}

	public void shutdown() {
		try {
			client.shutdown();
		} catch (IOException e) {
			logger.warn("shutdown: " + e);
		}
	}
}
