/*
 * Registers default preference values with the plugin's preference store: the plugin starts
 * enabled until the user turns it off.
 */
package com.belbelio.update.eclipse.preferences;

import com.belbelio.update.eclipse.UpdatePlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = UpdatePlugin.getDefault().getPreferenceStore();
		store.setDefault(PreferenceConstants.ENABLED, true);
	}

}
