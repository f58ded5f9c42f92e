/*
 * Holds a URL string and parses it on each call, so a malformed string fails only when url is
 * called.
 */
package com.belbelio.update.monitor;

import java.net.MalformedURLException;
import java.net.URL;

public class URLLocation implements Location
{
	private String url;
	
	public URLLocation(String path) {
		this.url = path;
	}

	public URL url() {
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			throw new IllegalStateException("File has an invalid path");
		}
	}
}
