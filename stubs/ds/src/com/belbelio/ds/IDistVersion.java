/* Stand-in for the product's core plug-in com.belbelio.ds, which is not to be had: an installed version. */
package com.belbelio.ds;

public interface IDistVersion {

	/** "MAJOR.MINOR" */
	String getRelease();

	String getBuildID();
}
