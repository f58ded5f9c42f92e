/*
 * Gets a product by fetching a definition stream from a provider and parsing it, closing the
 * stream afterwards whether parsing succeeds or fails.
 */
package com.belbelio.update.monitor;

import com.belbelio.update.Product;

import java.io.IOException;
import java.io.InputStream;

public class SimpleProductProvider implements ProductProvider
{
	private final ProductDefinitionProvider provider;
	
	private final ProductDefinitionParser parser;
	
	
	public SimpleProductProvider(ProductDefinitionProvider provider,
			ProductDefinitionParser parser) {
		this.provider = provider;
		this.parser = parser;
	}


	@Override
	public Product getProduct() throws ProviderException {
		try {
			InputStream stream = provider.getProductDefinition();
			try {
				return parser.parse(stream);
			}
			finally {
				// Close errors are ignored so they cannot replace the parsed product or the parse
				// failure.
				closeSilently(stream);
			}
		}
		catch (ParseException exc) {
			// Parse failures are wrapped; a ProviderException from the definition provider passes
			// through unchanged.
			throw new ProviderException(
					"Unable to provide product information",
					exc);
		}
	}
	
	private void closeSilently(InputStream stream) {
		try {
			stream.close();
		}
		catch (IOException exc) { /* Close silently */ }
	}
}
