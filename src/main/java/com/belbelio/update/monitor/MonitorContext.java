package com.belbelio.update.monitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared by the parts of one update check, by key: "installed-product", "toolkit",
 * "host-environment" and "host-locale".
 */
public class MonitorContext
{
	private final Map<String, Object> values = new HashMap<>();

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}
