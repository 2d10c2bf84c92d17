/*
 * Runs MemCacheOperator's main in a child JVM on the test class path and checks that it deletes
 * the key asdf from memcached and prints true as its last line.
 */
package com.car.index.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.car.index.Services;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class MemCacheOperatorTest {

	@Test
	public void mainDeletesTheKeyAndPrintsTheAnswer() throws Exception {
		// The key is set first, so its absence afterwards shows that main removed it.
		Services.cache().setValue("asdf", "cached");
		// main ends with System.exit, so it runs in a process of its own
		Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				MemCacheOperator.class.getName()).redirectErrorStream(true).start();
		// Error output is merged in and only the last line is kept, so log lines printed before
		// the answer don't matter.
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		String line, last = null;
		while ((line = out.readLine()) != null) {
			last = line;
		}
		// The exit code is checked before the output.
		assertEquals(0, p.waitFor());
		assertEquals("true", last);
		assertNull(Services.cache().getValue("asdf"));
	}
}
