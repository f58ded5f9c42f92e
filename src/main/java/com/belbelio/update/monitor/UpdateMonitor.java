/*
 * Compares the installed product with the available one and notifies listeners when the available
 * one is newer.
 */
package com.belbelio.update.monitor;

import com.belbelio.ds.InstallationType;
import com.belbelio.update.Product;

import java.util.HashSet;
import java.util.Set;

public class UpdateMonitor
{
	/**
	 * A set, so adding the same listener twice notifies it once; notification order is
	 * unspecified.
	 */
	private final Set<UpdateListener> listeners = new HashSet<>();
	
	private final MonitorContext context;
	
	private final ProductProvider installedProvider;
	
	private final ProductProvider availableProvider;

	public UpdateMonitor(MonitorContext context,
			ProductProvider installedProvider,
			ProductProvider availableProvider) {
		this.context = context;
		this.installedProvider = installedProvider;
		this.availableProvider = availableProvider;
	}
	
	public void addUpdateListener(UpdateListener listener) {
		listeners.add(listener);
	}
	
	public void checkForUpdate() throws MonitorException {
		// The installed product is fetched once and kept in the context under "installed-product"
		// before the available product is fetched, so locations and parsers that read that key see
		// it.
		Product installed = (Product) context.get("installed-product");
		if(installed == null) {
			installed = getProduct(installedProvider);
			context.put("installed-product", installed);
		}
		
		// Only standalone installations are compared; a null installed product or any other
		// installation type skips fetching the available product.
		if (installed != null && installed.installation() == InstallationType.STANDALONE) {
			Product available = getProduct(availableProvider);
			if(available.isNewerThan(installed)) {
				notifyListeners(available);
			}
		}
	}
	
	private Product getProduct(ProductProvider provider) throws MonitorException {
		try {
			return provider.getProduct();
		}
		catch (ProviderException exc) {
			throw new MonitorException(
					"Unable to read product information",
					exc);
		}
	}
	
	private void notifyListeners(Product update) {
		for (UpdateListener listener : listeners) {
			listener.updateAvailable(update);
		}
	}
}
