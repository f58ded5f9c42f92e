/*
 * Tests a check timestamp kept in a folder with a lifetime of 500: a stamp at 1000 is read back by
 * a new instance, and a folder that does not exist makes stamp return false and leaves the
 * timestamp expired.
 */
package com.belbelio.update.expiry;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistantCheckTimestampTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void stampIsReadBackByANewInstance() throws Exception {
		assertTrue(new PersistantCheckTimestamp(folder.getRoot(), 500).stamp(1000));
		CheckTimestamp restarted = new PersistantCheckTimestamp(folder.getRoot(), 500);
		// 1000 + 500 - 1200 = 300 remain; 1500 is still within the lifetime and only 1501 passes
		// it.
		assertEquals(300, restarted.remaining(1200));
		assertFalse(restarted.hasExpired(1500));
		assertTrue(restarted.hasExpired(1501));
	}

	@Test
	public void failedWriteIsReported() {
		// The folder is never created, so the write fails.
		CheckTimestamp timestamp = new PersistantCheckTimestamp(new java.io.File(folder.getRoot(), "missing"), 500);
		assertFalse(timestamp.stamp(1000));
		assertTrue(timestamp.hasExpired(1000));
	}
}
