/*
 * Builds a URL from a fixed base URL plus a query taken from the shared monitor context, rebuilt
 * on every url call so that later context changes show up.
 */
package com.belbelio.update.monitor;

import com.belbelio.update.Product;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class ContextAwareHttpLocation implements Location
{
	private final URL url;
	
	private final MonitorContext context;
	
	
	public ContextAwareHttpLocation(URL url, MonitorContext context) {
		this.url = url;
		this.context = context;
	}

	@Override
	public URL url() {
		return createURL(buildQueryString());
	}
	
	/**
	 * Each step returns the separator for the next one: "" until something is written, then "&".
	 * With only toolkit "gtk" and locale "en" set, the query is "toolkit=gtk&locale=en"; an
	 * installed product at version 2.1 build 7 puts "product=NAME&release=2.1&build=7" first.
	 */
	private String buildQueryString() {
		StringBuilder builder = new StringBuilder(100);
		String separator = addInstalledProduct(builder);
		separator = addToolkitKey(builder, separator);
		separator = addHost(builder, separator);
		addLocale(builder, separator);
		return builder.toString();
	}
	
	private String addInstalledProduct(StringBuilder builder) {
		// The same key under which UpdateMonitor.checkForUpdate stores the installed product it
		// fetched.
		Product product = (Product) context.get("installed-product");
		if(product == null) {
			return "";
		}
		
		builder.append("product=");
		builder.append(product.name());
		builder.append("&release=");
		builder.append(Integer.toString(product.version().major()));
		builder.append(".");
		builder.append(Integer.toString(product.version().minor()));
		builder.append("&build=");
		builder.append(Integer.toString(product.version().build()));
		
		return "&";
	}
	
	private String addToolkitKey(StringBuilder builder, String separator) {
		String key = (String) context.get("toolkit");
		if(key == null) {
			return separator;
		}
		
		builder.append(separator);
		builder.append("toolkit=");
		builder.append(key);
		
		return "&";
	}
	
	private String addHost(StringBuilder builder, String separator) {
		String host = (String) context.get("host-environment");
		if(host == null) {
			return separator;
		}
		
		builder.append(separator);
		builder.append("host=");
		builder.append(host);
		
		return "&";
	}
	
	/**
	 * Last parameter, so it returns no separator.
	 */
	private void addLocale(StringBuilder builder, String separator) {
		String locale = (String) context.get("host-locale");
		if(locale == null) {
			return;
		}
		
		builder.append(separator);
		builder.append("locale=");
		builder.append(locale);
	}
	
	private URL createURL(String query) {
		try {
			// Scheme, host, port and path are kept. User info, fragment and any existing query of
			// the base URL are dropped. This URI constructor quotes characters that are illegal in
			// a query.
			return new URI(url.getProtocol(), null, url.getHost(), url.getPort(), url.getPath(), query, null).toURL();
		}
		catch (MalformedURLException exc) {
			// url declares no checked exceptions, so URL construction failures surface as
			// IllegalStateException.
			throw new IllegalStateException(exc);
		}
		catch (URISyntaxException exc) {
			throw new IllegalStateException(exc);
		}
	}
}
