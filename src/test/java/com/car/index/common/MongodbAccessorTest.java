/*
 * Runs MongodbAccessor's main with System.out captured and checks that it prints notification
 * documents 43170 to 43172 of the qingting database but not document 1.
 */
package com.car.index.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.car.index.Services;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MongodbAccessorTest {

	@Test
	public void mainPrintsTheDocumentsItLooksUpById() throws Exception {
		DBCollection notes = Services.mongo().getDB("qingting").getCollection("notification");
		Services.drop(notes);
		// Id 1 shows that main looks up only the three ids, not the whole collection.
		for (int id : new int[] { 43170, 43171, 43172, 1 }) {
			notes.insert(new BasicDBObject("_id", id).append("text", "note" + id));
		}
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 buffer and put back in finally, even when main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			MongodbAccessor.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("note43170") && text.contains("note43171") && text.contains("note43172"));
		// The closing quote matches note1 as a whole string value in the printed document.
		assertFalse(text, text.contains("note1\""));
	}
}
