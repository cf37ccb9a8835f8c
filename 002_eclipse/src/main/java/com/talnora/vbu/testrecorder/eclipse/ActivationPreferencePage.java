/*
 * Shows a preferences page with one checkbox bound to the "isPluginDisabled" key of the plugin's
 * preference store. init must run before createContents, because the editor takes its store from
 * the page. Both OK and Restore Defaults pass the checkbox value to Activator.managePlugin, which
 * syncs with the server and switches activation.
 */
package com.talnora.vbu.testrecorder.eclipse;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ActivationPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	
	private BooleanFieldEditor activationCheckBox;
	
	public ActivationPreferencePage() {
	}

	public ActivationPreferencePage(String title) {
		super(title);
	}

	public ActivationPreferencePage(String title, ImageDescriptor image) {
		super(title,image);
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		
	}

	@Override
	protected Control createContents(Composite parent) {
		// The key must match the one Activator reads in start and defaults to false.
		activationCheckBox = new BooleanFieldEditor("isPluginDisabled", "Disable plugin", parent);
		activationCheckBox.setPage(this);
		activationCheckBox.setPreferenceStore(getPreferenceStore());
		activationCheckBox.load();		
		
		return new Composite(parent, SWT.NONE);
		
	}
	
	@Override
	protected void performDefaults() {
		// Activation changes at once, although only performOk writes the store.
		activationCheckBox.loadDefault();
		Activator.getDefault().managePlugin(activationCheckBox.getBooleanValue());		
		super.performDefaults();
	}
	
	@Override
	public boolean performOk() {
		activationCheckBox.store();
		Activator.getDefault().managePlugin(activationCheckBox.getBooleanValue());
		return super.performOk();
	}
	
	

}
