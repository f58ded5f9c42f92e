/*
 * Package-private failure raised when a product definition cannot be read or parsed.
 */
package com.belbelio.update.monitor;

class ParseException extends Exception
{
	private static final long serialVersionUID = -5789371324917502412L;

	public ParseException(Throwable cause) {
		super(cause);
	}
	
	public ParseException(String message) {
		super(message);
	}
}
