/*
 * Receives the available product when a check finds it newer.
 */
package com.belbelio.update.monitor;

import com.belbelio.update.Product;

public interface UpdateListener
{
	public void updateAvailable(Product product);
}
