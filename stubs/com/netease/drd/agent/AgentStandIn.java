package com.netease.drd.agent;

import com.car.index.base.IndexQuery;
import com.car.index.base.SimpleReply;
import com.car.index.common.AutoInfo;
import com.car.index.service.IndexService;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Stand-in for the dispatch agent's host part (com.netease.drd, served nowhere): it loads
 * IndexService, hands it one query a line of standard input,
 * "indexType carId [brand] [carStyle] [price] [location]", prints each reply's result code, and
 * at the end of input closes the service.
 */
public class AgentStandIn {
	/** Time the workers get to take the queues; the add worker pauses 3 s after each batch. */
	private static final long DRAIN_MILLIS = 5000;

	public static void main(String[] args) throws Exception {
		Service service = new IndexService();
		service.init();
		System.out.println(service.getServiceName());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] f = line.trim().split("\\s+");
			if (f.length < 2) {
				continue;
			}
			AutoInfo car = new AutoInfo();
			car.setCar_id(Integer.parseInt(f[1]));
			if (f.length > 2) car.setBrand(f[2]);
			if (f.length > 3) car.setCarStyle(f[3]);
			if (f.length > 4) car.setCarPrice(Double.parseDouble(f[4]));
			if (f.length > 5) car.setLocation(f[5]);
			SimpleReply reply = (SimpleReply) service.GetResult(new IndexQuery(car, Integer.parseInt(f[0])));
			System.out.println(reply.getResultCode());
		}
		Thread.sleep(DRAIN_MILLIS);
		service.close();
		System.exit(0);
	}
}
