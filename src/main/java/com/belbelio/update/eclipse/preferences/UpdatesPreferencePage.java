/*
 * Builds the Updates preference page as a grid holding one checkbox for the ENABLED key in the
 * plug-in's own preference store, and attaches a help context to the page's control.
 */
package com.belbelio.update.eclipse.preferences;

import com.belbelio.update.eclipse.Messages;
import com.belbelio.update.eclipse.UpdatePlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * The Updates page. Storing the enabled field fires the property change that starts or stops the
 * check.
 */
public class UpdatesPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public UpdatesPreferencePage() {
		super(GRID);
		// The field editor loads from and saves to this store, so the checkbox shows and changes
		// the plug-in's ENABLED value.
		setPreferenceStore(UpdatePlugin.getDefault().getPreferenceStore());
	}

	public void createControl(Composite parent) {
		// getControl returns the page control only after super.createControl has made it, so the
		// help is set afterwards.
		super.createControl(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), PreferenceConstants.CONTEXT_ID);
	}

	protected void createFieldEditors() {
		addField(new BooleanFieldEditor(PreferenceConstants.ENABLED, Messages.ENABLED_PREFERENCE,
				getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) {
		// nothing to set up
	}
}
