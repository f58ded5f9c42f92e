package com.belbelio.update.monitor;

import java.net.URL;

/**
 * Location of a file
 */
public interface Location
{
	/**
	 * Provides URL to a location
	 * @return URL to location
	 */
	URL url();
}
