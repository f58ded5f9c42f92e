/*
 * Package-private failure raised when a provider cannot supply a product or its definition, with
 * optional cause.
 */
package com.belbelio.update.monitor;

class ProviderException extends Exception
{
	private static final long serialVersionUID = 6282347472303275642L;

	public ProviderException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ProviderException(String message) {
		super(message);
	}
}
