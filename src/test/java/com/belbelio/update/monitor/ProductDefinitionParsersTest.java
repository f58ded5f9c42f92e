/*
 * Tests two ways of reading a product: an XML parser fed from memory, which must sort components
 * by name and reject incomplete or trailing input, and a properties file read through a file URL
 * and a properties parser, which must fail with ProviderException when a key is missing.
 */
package com.belbelio.update.monitor;

import static org.junit.Assert.*;

import com.belbelio.update.Component;
import com.belbelio.update.Product;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProductDefinitionParsersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * An empty context is passed, so only the XML itself supplies values.
	 */
	private static Product parseXml(String xml) throws ParseException {
		return new XmlProductDefinitionParser(new MonitorContext())
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void xmlComponentsAreSortedByName() throws Exception {
		// "4.10" checks that the minor is the integer 10, not a fraction; the distribution
		// attribute becomes the build, 7.
		Product product = parseXml("<?xml version=\"1.0\"?>\n<product name=\"Suite\" version=\"4.10\" distribution=\"7\">"
				+ "<component name=\"zeta\" version=\"1.0\" build=\"1\"/>"
				+ "<component name=\"alpha\" version=\"2.0\" build=\"2\"></component></product>");
		assertEquals(4, product.version().major());
		assertEquals(10, product.version().minor());
		assertEquals(7, product.version().build());
		List<String> names = new ArrayList<>();
		for (Component component : product.components()) {
			names.add(component.name());
		}
		assertEquals(List.of("alpha", "zeta"), names);
	}

	@Test
	public void xmlWithMissingAttributeOrTrailingDataIsRejected() {
		// The three cases: no distribution attribute, a component without a build, and a comment
		// after the root element.
		String[] bad = {
				"<product name=\"Suite\" version=\"1.0\"/>",
				"<product name=\"Suite\" version=\"1.0\" distribution=\"1\"><component name=\"a\" version=\"1.0\"/></product>",
				"<product name=\"Suite\" version=\"1.0\" distribution=\"1\"/><!-- more -->"};
		for (String xml : bad) {
			try {
				parseXml(xml);
				fail("accepted " + xml);
			} catch (ParseException expected) {
				// rejected
			}
		}
	}

	private Product fromPropertiesFile(String text) throws Exception {
		// TemporaryFolder.newFile throws if the name already exists, so this helper can run only
		// once per test.
		File file = folder.newFile("product.properties");
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		// getProduct reads the file through its URL and parses it; a missing key surfaces as
		// ProviderException, as the last test expects.
		return new SimpleProductProvider(
				new FileProductDefinitionProvider(new URLLocation(file.toURI().toString())),
				new PropertiesProductDefinitionParser()).getProduct();
	}

	@Test
	public void productIsReadFromAPropertiesFile() throws Exception {
		// Keys carry the product. prefix; release 3.2 splits into major 3 and minor 2.
		Product product = fromPropertiesFile("product.name=Suite\nproduct.release=3.2\nproduct.build=15\n");
		assertEquals("Suite", product.name());
		assertEquals(3, product.version().major());
		assertEquals(2, product.version().minor());
		assertEquals(15, product.version().build());
	}

	@Test(expected = ProviderException.class)
	public void propertiesFileWithoutBuildIsRejected() throws Exception {
		// No product.build line, so no product can be built.
		fromPropertiesFile("product.name=Suite\nproduct.release=3.2\n");
	}
}
