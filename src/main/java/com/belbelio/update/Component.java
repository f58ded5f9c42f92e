package com.belbelio.update;

/**
 * A named part of a product, at its own version.
 */
public class Component {

	private final String name;
	private final Version version;

	public Component(String name, Version version) {
		this.name = name;
		this.version = version;
	}

	public String name() {
		return name;
	}
}
