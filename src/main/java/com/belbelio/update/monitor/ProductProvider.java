package com.belbelio.update.monitor;

import com.belbelio.update.Product;

/**
 * UpdateMonitor uses one provider for the installed product and one for the available product.
 */
public interface ProductProvider
{
	/**
     * Gets an Arm Release product.
     * @return The product details
     * @throws ProviderException Thrown when the provider encounters
     * 						   a problem.
     */
	Product getProduct() throws ProviderException;
}
