package com.belbelio.update.monitor;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * ProductDefinitionProvider that provides from a file location
 */
public class FileProductDefinitionProvider implements ProductDefinitionProvider
{
	private final Location location;
	
	/**
	 * Construct provider for file at location
	 * @param location location of file
	 */
	public FileProductDefinitionProvider(Location location) {
		this.location = location;
	}

	/**
	 * Any failure, including an invalid location URL, becomes a ProviderException. The caller owns
	 * the returned stream and must close it.
	 */
	public InputStream getProductDefinition() throws ProviderException {
		try {
			return new BufferedInputStream(
					location.url().openStream());
		}
		catch (Exception exc) {
			throw new ProviderException(
					"Unable to read product definition", exc);
		}
	}
}
