/*
 * Supplies the update plugin's localized strings. When the class first loads, the static block
 * lets Eclipse NLS read the messages bundle and assign each public static String field the value
 * whose key matches the field's name.
 */
package com.belbelio.update.eclipse;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.belbelio.update.eclipse.messages"; //$NON-NLS-1$
	public static String UPDATE_PLUGIN_ERROR;
	public static String ENABLED_PREFERENCE;
	public static String ICON_NOTIFICATION_MESSAGE;
	public static String NOTIFICATION_TRIM_NAME;
	public static String UNABLE_TO_CREATE_CACHE_DIR;
	public static String UNABLE_TO_PERSIST_CHECK_TIMESTAMP;
	public static String CLOSE_ICON_TOOLTIP;
	public static String CONFIG_ICON_TOOLTIP;	
	public static String NOTIFIER_TITLE;
	public static String NOTIFIER_MESSAGE;
	public static String DOWNLOAD_URL;
		
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
