/*
 * Stand-in for the product's core plug-in com.belbelio.ds, which is not to be had. It reads the
 * installed distribution from the properties file that the system property
 * com.belbelio.ds.distribution names: name, release, build, installation and config.dir.
 */
package com.belbelio.ds;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DSPlugin {

	public static final String DISTRIBUTION_FILE = "com.belbelio.ds.distribution";

	private static final DSPlugin INSTANCE = new DSPlugin();

	public static DSPlugin getInstance() {
		return INSTANCE;
	}

	public IDistribution getDistributionInformation() throws CoreException {
		final Properties p = new Properties();
		try (InputStream input = new FileInputStream(String.valueOf(System.getProperty(DISTRIBUTION_FILE)))) {
			p.load(input);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.belbelio.ds", "Unable to read the distribution", e));
		}
		return new IDistribution() {
			public String getName() {
				return p.getProperty("name");
			}

			public IDistVersion getVersion() {
				return new IDistVersion() {
					public String getRelease() {
						return p.getProperty("release");
					}

					public String getBuildID() {
						return p.getProperty("build");
					}
				};
			}

			public InstallationType getInstallationType() {
				return InstallationType.valueOf(p.getProperty("installation"));
			}

			public File getUserConfigDir() {
				return new File(p.getProperty("config.dir"));
			}
		};
	}
}
