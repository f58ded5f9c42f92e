package com.belbelio.update.notify;

import com.belbelio.update.Product;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface UpdateNotifier {

	/**
	 * Notifies the user about the update.  This method should be called if a newer version of 
	 * the given product is available 
	 * 
	 * @param p the product that is available for update
	 */
	public void notify(Product p);
}
