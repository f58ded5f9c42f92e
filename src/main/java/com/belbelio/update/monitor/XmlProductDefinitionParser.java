/*
 * Reads a product definition from StAX events in a strict order: document start, one product
 * element, zero or more component elements each closed at once, the product end tag, then document
 * end. Anything else fails with ParseException, as do missing attributes and reader errors. The
 * parsed product's installation type is copied from the installed product in the shared context
 * when one is there.
 */
package com.belbelio.update.monitor;

import com.belbelio.update.Component;
import com.belbelio.update.Product;
import com.belbelio.update.Version;

import java.io.InputStream;
import java.text.MessageFormat;

import javax.xml.namespace.QName;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class XmlProductDefinitionParser implements ProductDefinitionParser
{
	/**
	 * These QNames have no namespace, so an element inside a default namespace, such as product
	 * under an xmlns declaration, does not match.
	 */
	private static final QName PRODUCT_ELEMENT =
			new QName("product");
	
	private static final QName COMPONENT_ELEMENT =
			new QName("component");
	
	private static final QName NAME_ATTRIBUTE =
			new QName("name");
	
	private static final QName VERSION_ATTRIBUTE =
			new QName("version");
	
	private static final QName DIST_ATTRIBUTE =
			new QName("distribution");

	private static final QName BUILD_ATTRIBUTE =
			new QName("build");
	
	
	private final MonitorContext context;
	
	public XmlProductDefinitionParser(MonitorContext context) {
		this.context = context;
	}
	
	@Override
	public Product parse(InputStream input) throws ParseException {
		XMLEventReader reader = createEventReader(input);
		checkStartOfDocument(reader);
		
		Product.Builder builder = parseProductElement(reader);
		parseComponentElements(reader, builder);
		
		checkEndOfDocument(reader);
		
		/* Take the installation type from the installed product, if known */
		Product installed = (Product) context.get("installed-product");
		if(installed != null) {
			builder.installation(installed.installation());
		}
		
		return builder.create();
	}

	private XMLEventReader createEventReader(InputStream input) throws ParseException {
		try
		{
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// Turns off resolution of external entities, so the parser does not fetch or include
			// content those declare.
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			return factory.createXMLEventReader(input);
		}
		catch (XMLStreamException exc) {
			throw new ParseException(exc);
		}
		catch (FactoryConfigurationError exc) {
			throw new ParseException(exc);
		}
	}

	private void checkStartOfDocument(XMLEventReader reader)
	throws ParseException {
		try {
			XMLEvent event = reader.nextEvent();
			if(!event.isStartDocument()) {
				throw new ParseException(
					"Unable to parse product, XML input not as expected");
			}
		}
		catch (XMLStreamException exc) {
			throw new ParseException(exc);
		}
	}
		
	private void checkEndOfDocument(XMLEventReader reader)
	throws ParseException {
		try {
			XMLEvent event = reader.nextEvent();
			if(!event.isEndDocument()) {
				throw new ParseException(
					"Unable to parse product, unexpected data at end of input");
			}
		}
		catch (XMLStreamException exc) {
			throw new ParseException(exc);
		}
	}
	
	private Product.Builder parseProductElement(XMLEventReader reader)
	throws ParseException {
		try {
			// nextTag skips whitespace, comments and processing instructions and throws if it
			// meets non-whitespace text, so stray text between elements fails as a reader error.
			XMLEvent tag = reader.nextTag();
			if(!isStartElement(tag, PRODUCT_ELEMENT)) {
				throw new ParseException(
					"Unable to parse product, XML input not as expected");
			}
			
			StartElement element = tag.asStartElement();
			String name = getAttributeValue(element, NAME_ATTRIBUTE);
			String version = getAttributeValue(element, VERSION_ATTRIBUTE);
			String dist = getAttributeValue(element, DIST_ATTRIBUTE);
			// The product's version pairs the version attribute with the distribution attribute,
			// whereas components pair version with build.
			return Product.build(name, new Version(version, dist));
		}
		catch (XMLStreamException exc) {
			throw new ParseException(exc);
		}
	}
	
	private void parseComponentElements(XMLEventReader reader,
			Product.Builder product)
	throws ParseException {
		try {
			XMLEvent tag = reader.nextTag();
			// On each pass tag is the next tag after the product start or a finished component;
			// the product end tag ends the loop.
			while(!isEndElement(tag, PRODUCT_ELEMENT)) {
				/* If there are any more componentEntries the event must be the component element */
				if(!isStartElement(tag, COMPONENT_ELEMENT)) {
					throw new ParseException(
							"Unable to parse product, XML input not as expected");
				}
		
				StartElement element = tag.asStartElement();
				String name = getAttributeValue(element, NAME_ATTRIBUTE);
				String version = getAttributeValue(element, VERSION_ATTRIBUTE);
				String build = getAttributeValue(element, BUILD_ATTRIBUTE);
				product.add(new Component(name, new Version(version, build)));
				
				tag = reader.nextTag();
				// A component must be empty, e.g. <component name="a" version="1" build="2"/> or
				// with only whitespace inside; a nested element fails here.
				if(!isEndElement(tag, COMPONENT_ELEMENT)) {
					throw new ParseException(
							"Unable to parse product, XML input not as expected");
				}
				tag = reader.nextTag();
			}
		}
		catch (XMLStreamException exc) {
			throw new ParseException(exc);
		}
	}
	
	private boolean isStartElement(XMLEvent tag, QName name) {
		if( tag.isStartElement()
		    && tag.asStartElement().getName().equals(name) ) {
			return true;
		}
		return false;
	}
	
	private boolean isEndElement(XMLEvent tag, QName name) {
		if( tag.isEndElement()
		    && tag.asEndElement().getName().equals(name) ) {
			return true;
		}
		return false;
	}
	
	private String getAttributeValue(StartElement element, QName name)
	throws ParseException {
		Attribute attribute = element.getAttributeByName(name);
		if(attribute == null) {
			// The doubled quotes are MessageFormat escapes for one quote, giving e.g. "No
			// attribute 'build' on element 'component'". An empty attribute value is accepted.
			throw new ParseException(
					MessageFormat.format("No attribute ''{0}'' on element ''{1}''",
							name.getLocalPart(),
							element.getName().getLocalPart()));
		}
		return attribute.getValue();
	}
}
