/* Stand-in for the product's core plug-in com.belbelio.ds, which is not to be had: how the product is installed. */
package com.belbelio.ds;

public enum InstallationType {
	/** Installed on its own: the update plug-in asks the update server. */
	STANDALONE,
	/** Installed and updated by other means: no server is asked. */
	MANAGED
}
