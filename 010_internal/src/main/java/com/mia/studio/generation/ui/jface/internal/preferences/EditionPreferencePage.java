package com.mia.studio.generation.ui.jface.internal.preferences;

import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.widgets.SpacerFieldEditor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows us to create a page
 * that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences (persisted
 * in the Preference Store) scoped
 * to the entire workspace.
 * <p>
 * 
 */
public class EditionPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public EditionPreferencePage() {
		super(GRID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(GenerationUiJfacePlugin.getDefault().getPreferenceStore());
	}

	/**
	 * Create field editors for this preference page.
	 */
	protected void createFieldEditors() {

		// Create the section for the views preferences
		Group viewsPreferencesGroup = new Group(getFieldEditorParent(), SWT.NONE);
		GridData viewsPreferencesGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Spans both columns of the GRID layout so the group takes the full page width.
		viewsPreferencesGridData.horizontalSpan = 2;
		viewsPreferencesGroup.setLayoutData(viewsPreferencesGridData);
		viewsPreferencesGroup.setText("Views Preferences");

		SpacerFieldEditor spacer2 = new SpacerFieldEditor(viewsPreferencesGroup);
		addField(spacer2);

		// Stored values are the lowercase strings "always", "never" and "prompt"; readers of this
		// key compare against these, not against the labels.
		RadioGroupFieldEditor switchEditionPerspective = new RadioGroupFieldEditor("SwitchEditionPerspective",
				"Open the edition perspective ", 3, new String[][] {
						{ "Always", "always" },
						{ "Never", "never" },
						{ "Prompt", "prompt" } }, viewsPreferencesGroup, true);
		addField(switchEditionPerspective);

		SpacerFieldEditor spacer3 = new SpacerFieldEditor(viewsPreferencesGroup);
		addField(spacer3);

		BooleanFieldEditor computeCNFArtficatsTree = new BooleanFieldEditor("ComputeArtefactsElementsVirtualResourcesTree",
				"Display complete scripts Tree in Project Explorer (incubation feature)", viewsPreferencesGroup);

		addField(computeCNFArtficatsTree);

	}

	@Override
	public boolean performOk() {
		// Read before super.performOk() stores the edited value, so the comparison detects a real
		// change.
		boolean oldComputeArtefactsVirtualTree = this.getPreferenceStore().getBoolean("ComputeArtefactsElementsVirtualResourcesTree");
		boolean result = super.performOk();
		boolean computeArtefactsVirtualTree = this.getPreferenceStore().getBoolean("ComputeArtefactsElementsVirtualResourcesTree");
		if (computeArtefactsVirtualTree != oldComputeArtefactsVirtualTree)  {
			// Mirrored into the common plugin store, which is where the value is copied when it
			// changes; an unchanged value is not copied.
			MiaCommonUiJfacePlugin.getDefault().getPreferenceStore().setValue("ComputeArtefactsElementsVirtualResourcesTree", computeArtefactsVirtualTree);
			// Deferred with asyncExec so the restart question appears after the preference dialog
			// finishes its OK handling rather than inside it.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					String message="You will need to restart Eclipse for the changes to take effect. Would you like to restart now?";
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				    // With no active window there is no shell for the dialog, so the restart
				    // prompt is silently skipped.
				    if (window != null && MessageDialog.openQuestion(window.getShell(),	"Forge-Suite preferences",
				    		message)) {
				      PlatformUI.getWorkbench().restart();
				    }
				}});
			}
		return result;
	}
}
