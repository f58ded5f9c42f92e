/*
 * Describes a named product at a version, with its components and an optional installation type,
 * built through the nested Builder. The Builder collects components into a set ordered by
 * component name, and create() hands that same set to the Product. isNewerThan compares two
 * products of the same name by version.
 */
package com.belbelio.update;

import com.belbelio.ds.InstallationType;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class Product {

	private final String name;
	private final Version version;
	private final SortedSet<Component> components;
	private final InstallationType installation;
	
	private Product(String name, Version version, SortedSet<Component> components, InstallationType installation) {
		this.name = name;
		this.version = version;
		this.components = components;
		this.installation = installation;
	}	
	
	public static Builder build(String name, Version version) {
		return new Builder(name, version);
	}
	
	public String name() {
		return name;
	}
	
	public Version version() {
		return version;
	}
	
	public SortedSet<Component> components() {
		return components;
	}
	
	public InstallationType installation() {
		return installation;
	}
	
	/**
	 * True only when both names are equal and this version compares greater. For example, the same
	 * name at 2.0 against 1.0 gives true, while a different name gives false whatever the
	 * versions.
	 */
	public boolean isNewerThan(Product other) {
		if (name.equals(other.name) && version.compareTo(other.version) > 0) {
			return true;
		}
		return false;
	}	
	
	public static class Builder {

		private final String name;
		private final Version version;
		private final SortedSet<Component> components;
		private InstallationType installation = null;

		Builder(String name, Version version) {
			this.name = name;
			this.version = version;

			// Components are ordered and deduplicated by name alone, so adding a second component
			// whose name equals one already present leaves the set unchanged.
			this.components = new TreeSet<Component>(
					new Comparator<Component>() {

						@Override
						public int compare(Component component1,
								Component component2) {
							return component1.name().compareTo(
									component2.name());
						}
					});
		}

		public Product create() {
			// The set is passed without copying, so components added to this builder after
			// create() also appear in products it already created.
			return new Product(name, version, components, installation);
		}

		public Builder add(Component component) {
			components.add(component);
			return this;
		}
		
		public Builder installation(InstallationType installation) {
			this.installation = installation;
			return this;
		}

	}
}
