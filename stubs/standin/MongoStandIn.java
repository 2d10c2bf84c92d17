package standin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for a MongoDB server, which can't be installed here: serves MongoDB's wire protocol on
 * 127.0.0.1 with mongo-java-server's in-memory backend, until the process ends. The port is the
 * first argument, 27017 without one. Nothing is kept once it stops.
 */
public class MongoStandIn {
	public static MongoServer start(int port) {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", port);
		return server;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		start(port);
		System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
	}
}
