package com.belbelio.update.monitor;

import com.belbelio.update.Product;
import com.belbelio.update.Version;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * ProductDefinitionParser that reads and parses product information defined
 * using properties format.
 */
public class PropertiesProductDefinitionParser implements ProductDefinitionParser
{
	private static String NAME_PROPERTY = "product.name";
	
	private static String RELEASE_PROPERTY = "product.release";
	
	private static String BUILD_PROPERTY = "product.build";
	

	/**
	 * All three keys are required. Installation type is never set here.
	 */
	public Product parse(InputStream input) throws ParseException {
		Properties properties = readProperties(input);
		String name = getProperty(properties, NAME_PROPERTY);
		String release = getProperty(properties, RELEASE_PROPERTY);
		String build = getProperty(properties, BUILD_PROPERTY);
		return Product.build(name, new Version(release, build)).create();
	}
	
	/**
	 * Load the properties read from the input.
	 */
	private Properties readProperties(InputStream input)
	throws ParseException {
		try {
			Properties props = new Properties();
			// Properties.load decodes the stream as ISO 8859-1, with escapes.
			props.load(input);
			return props;
		}
		catch (IOException exc) {
			throw new ParseException(exc);
		}
	}
	
	/**
	 * Get the named property from properties and return its value.
	 * Throws a ParseException if the property has not been set.
	 */
	private String getProperty(Properties properties, String name)
	throws ParseException {
		// Checks only that the key is present, so an empty value is accepted.
		if(!properties.containsKey(name)) {
			throw new ParseException(
				MessageFormat.format("Property ''{0}'' not found", name));
		}
		return properties.getProperty(name);
	}
}
