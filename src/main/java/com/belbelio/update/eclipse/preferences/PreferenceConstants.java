package com.belbelio.update.eclipse.preferences;

/**
 * Constant definitions for plug-in preferences.
 */
public class PreferenceConstants 
{
	/** Whether this plugin is enabled */
	public static final String ENABLED = "enabledPreference";
	
	/**
	 * Not a preference key. ENABLED is the only key given a default.
	 */
	public static final String CONTEXT_ID = "com.belbelio.update.UpdatePreferencePage";
}
