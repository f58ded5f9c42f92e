/*
 * Keeps the last check time in a file named "timestamp" under a base directory, loaded once at
 * construction and rewritten by stamp.
 */
package com.belbelio.update.expiry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class PersistantCheckTimestamp implements CheckTimestamp
{
	private static final String FILENAME = "timestamp";
	
	private final File file;
	
	private final long interval;
	
	private long timestamp;
	
	public PersistantCheckTimestamp(File base, long interval) {
		this.file = new File(base, FILENAME);
		this.interval = interval;
		// A missing, empty, unreadable or non-numeric file leaves the timestamp at 0, so the first
		// check is expired once currentTime exceeds interval.
		read();
	}

	@Override
	public boolean hasExpired(long currentTime) {
		// Strictly greater: with timestamp 1000 and interval 500, time 1500 is not yet expired but
		// 1501 is; remaining is 1500 minus currentTime, negative once expired.
		if(timestamp + interval < currentTime) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean stamp(long currentTime) {
		boolean rc =  write(currentTime);
		// Memory changes only after the file write succeeds, so a failed stamp keeps the old time.
		if(rc) {
			timestamp = currentTime;
		}
		return rc;
	}

	@Override
	public long remaining(long currentTime) {
		return (timestamp + interval) - currentTime;
	}

	@Override
	public long interval() {
		return interval;
	}
	
	private void read() {
		if (!file.exists()) {
			return;
		}

		try {
			BufferedReader reader =
					new BufferedReader(new FileReader(file));
			try {
				String value = reader.readLine();
				if(value != null) {
					timestamp = Long.parseLong(value);
				}
			}
			finally {
				reader.close();
			}
		}
		catch (NumberFormatException exc) {
			return;
		}
		catch (IOException exc) {
			return;
		}
	}
	
	private boolean write(long timestamp) {
		try {
			PrintWriter writer = new PrintWriter(file);
			try {
				writer.print(timestamp);
				writer.flush();
			}
			finally {
				writer.close();
			}
			return true;
		}
		catch (IOException exc) {
			return false;
		}
	}
}
