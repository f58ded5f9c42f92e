/* Stand-in for the product's core plug-in com.belbelio.ds, which is not to be had: the installed distribution. */
package com.belbelio.ds;

import java.io.File;

public interface IDistribution {

	String getName();

	IDistVersion getVersion();

	InstallationType getInstallationType();

	File getUserConfigDir();
}
