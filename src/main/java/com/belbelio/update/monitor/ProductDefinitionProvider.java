package com.belbelio.update.monitor;

import java.io.InputStream;

/**
 * Provides an input stream to a file defining an Arm Release product.
 */
public interface ProductDefinitionProvider {


    /**
     * Gets an input stream to a file that defines an Arm Release product.
     * @return The stream to be read for product details
     * @throws ProviderException Thrown when the provider encounters
     * 						   a problem.
     */
    InputStream getProductDefinition() throws ProviderException;
}
