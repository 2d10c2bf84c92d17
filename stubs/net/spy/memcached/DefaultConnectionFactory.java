package net.spy.memcached;

/**
 * Stand-in for the memcached client's connection settings in the form MemCacheOperator calls
 * (net.spy:spymemcached is served but has no such signature). Only the time an operation may
 * block is used: MemcachedClient takes it as its operation timeout.
 */
public class DefaultConnectionFactory {
	final long opTimeout;

	public DefaultConnectionFactory(int queueLength, int readBufferSize, int opQueueMaxBlockTime) {
		this.opTimeout = opQueueMaxBlockTime;
	}
}
