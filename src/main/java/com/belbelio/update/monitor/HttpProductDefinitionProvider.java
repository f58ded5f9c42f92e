/*
 * Fetches a product definition over HTTP and returns the open response body; the caller owns that
 * stream and must close it.
 */
package com.belbelio.update.monitor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpProductDefinitionProvider implements ProductDefinitionProvider
{
	private final Location location;

	public HttpProductDefinitionProvider(Location location) {
		this.location = location;
	}

	public InputStream getProductDefinition() throws ProviderException {
		HttpURLConnection connection = openConnection();
		try {
			connection.connect();
			// Any status other than 200 counts as a failure; the connection is dropped before
			// throwing.
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				throw new ProviderException("Unexpected response code");
			}
			return connection.getInputStream();
		}
		catch (IOException exc) {
			connection.disconnect();
			throw new ProviderException(
					"Unable to retrieve product definition",
					exc);
		}
	}

	private HttpURLConnection openConnection() throws ProviderException {
		try
		{
			// The location must yield an http or https URL, because the connection is cast to
			// HttpURLConnection.
			return (HttpURLConnection) location.url().openConnection();
		}
		catch (IOException exc) {
			throw new ProviderException(
					"Unable to retrieve product definition",
					exc);
		}
	}	
}
