/*
 * Turns a "MAJOR.MINOR" string and a build string into three integers and compares them field by
 * field, so 4.10 build 7 sorts above 4.9 build 99 because minor 10 beats 9 before builds are
 * looked at.
 */
package com.belbelio.update;

/**
 * A release "MAJOR.MINOR" with a build number, ordered by major, then minor, then build.
 */
public class Version implements Comparable<Version> {

	private final int major;
	private final int minor;
	private final int build;

	public Version(String release, String build) {
		int dot = release.indexOf('.');
		// Splits at the first dot: with no dot, indexOf is -1 and substring throws, and any
		// non-digit part such as "2.1" makes parseInt throw NumberFormatException.
		this.major = Integer.parseInt(release.substring(0, dot));
		this.minor = Integer.parseInt(release.substring(dot + 1));
		this.build = Integer.parseInt(build);
	}

	public int major() {
		return major;
	}

	public int minor() {
		return minor;
	}

	public int build() {
		return build;
	}

	@Override
	public int compareTo(Version other) {
		if (major != other.major) {
			return Integer.compare(major, other.major);
		}
		if (minor != other.minor) {
			return Integer.compare(minor, other.minor);
		}
		return Integer.compare(build, other.build);
	}
}
