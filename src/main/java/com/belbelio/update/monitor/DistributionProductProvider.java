/*
 * Turns the installed distribution's name, release, build ID and installation type into a Product,
 * read afresh on each call; it throws no ProviderException itself.
 */
package com.belbelio.update.monitor;

import com.belbelio.ds.IDistVersion;
import com.belbelio.ds.IDistribution;
import com.belbelio.update.Product;
import com.belbelio.update.Version;

public class DistributionProductProvider implements ProductProvider
{
	private final IDistribution distribution;
	
	public DistributionProductProvider(IDistribution distribution) {
		this.distribution = distribution;
	}

	@Override
	public Product getProduct() throws ProviderException {
		IDistVersion version = distribution.getVersion();
		Product.Builder builder = Product.build(
				distribution.getName(),
				new Version(version.getRelease(), version.getBuildID()));
		builder.installation(distribution.getInstallationType());
		return builder.create();
	}
}
