/*
 * Update check failure; the package-private constructor means only monitor package code creates
 * it.
 */
package com.belbelio.update.monitor;

/**
 * Exception thrown by the UpdateMonitor
 */
public class MonitorException extends Exception
{
	private static final long serialVersionUID = 9074401237465918013L;

	
	MonitorException(String message, Throwable cause) {
		super(message, cause);
	}
}
