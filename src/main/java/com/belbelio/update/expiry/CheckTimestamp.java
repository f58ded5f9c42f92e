/*
 * Tracks when a check last ran and whether its interval has passed.
 */
package com.belbelio.update.expiry;

public interface CheckTimestamp
{
	public boolean hasExpired(long currentTime);
	
	public boolean stamp(long currentTime);
	
	public long remaining(long currentTime);
	
	public long interval();
}
