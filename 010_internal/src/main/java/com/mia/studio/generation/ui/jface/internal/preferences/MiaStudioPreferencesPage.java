/*
 * Builds a general preference page with a user data directory, a logs duration editor, and a group
 * holding a checkbox for the deprecated resource-factory model selection, all stored in the plugin
 * preference store set in init. performOk detects a changed directory before saving and a toggled
 * checkbox by comparing the stored flag before and after saving. Either change schedules a
 * question offering to restart the workbench.
 */
package com.mia.studio.generation.ui.jface.internal.preferences;

import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.widgets.SpacerFieldEditor;
import com.mia.studio.generation.ui.jface.internal.widgets.preferencepages.LogsLifeDurationFieldEditor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class MiaStudioPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private DirectoryFieldEditor userDataDirectoryPath;

	public MiaStudioPreferencesPage() {
		super(GRID);
	}

	@Override
	public void init(IWorkbench workbench) {
		this.setPreferenceStore(MiaCommonUiJfacePlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		
		this.userDataDirectoryPath = createUserDataDirectoryFieldEditor(getFieldEditorParent());
		this.addField(this.userDataDirectoryPath);

		final LogsLifeDurationFieldEditor logsLifeDuration = new LogsLifeDurationFieldEditor(getFieldEditorParent());
		this.addField(logsLifeDuration);
		
		// The group spans three columns of the field editor parent's grid and has its own
		// one-column grid, so its contents stack vertically.
		final Group modelsGroup = new Group(getFieldEditorParent(), SWT.NONE);
		final GridData modelsGroupGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		modelsGroupGridData.horizontalSpan = 3;
		modelsGroup.setLayoutData(modelsGroupGridData);
		modelsGroup.setLayout(new GridLayout(1, false));
		modelsGroup.setText("Models Selection from run configurations");
		
		final SpacerFieldEditor spacer = new SpacerFieldEditor(modelsGroup);
		this.addField(spacer);
		final BooleanFieldEditor enableMiaResourceFactoryField = new BooleanFieldEditor("DiscplayDeprecatedMiaResourceFactoryFields",
				"Enable alternative model selection with Mia-Studio format and uri (deprecated)",
				modelsGroup);
		this.addField(enableMiaResourceFactoryField);
		
	}

	@Override
	public boolean performOk() {
		// This must be computed before super.performOk writes the field; afterwards the stored
		// directory would equal the shown one.
		boolean mustRestart = this.userDirectoryChanged(this.userDataDirectoryPath.getStringValue());
		// Read before saving so it can be compared with the value that super.performOk stores.
		final boolean oldEnableMiaResourceFactoryChoice = 
				this.getPreferenceStore().getBoolean("DiscplayDeprecatedMiaResourceFactoryFields");
		boolean okPerformed = super.performOk();
		
		boolean enableMiaResourceFactoryChoice = this.getPreferenceStore().getBoolean("DiscplayDeprecatedMiaResourceFactoryFields");
		// A change in the flag also requires a restart, even when the directory is unchanged.
		if(oldEnableMiaResourceFactoryChoice != enableMiaResourceFactoryChoice) {
			mustRestart = true;
			MiaCommonUiJfacePlugin.getDefault().getPreferenceStore().setValue("DiscplayDeprecatedMiaResourceFactoryFields", enableMiaResourceFactoryChoice);
		}
		
		if (mustRestart) {
			// asyncExec defers the question until after performOk has returned. It is skipped when
			// no workbench window is active.
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					final String message = "You will need to restart Eclipse for the changes to take effect. Would you like to restart now?";
					final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (window != null) {
						final boolean openQuestion = MessageDialog.openQuestion(window.getShell(), "Mia-Studio preferences", message);
						if (openQuestion) {
							PlatformUI.getWorkbench().restart();
						}
					}
				}
			});
		}
		return okPerformed;
	}

	private static DirectoryFieldEditor createUserDataDirectoryFieldEditor(final Composite parent) {
		final DirectoryFieldEditor userDataDirectoryPath = new DirectoryFieldEditor(
				"mia.user.directory",
				"Logs and Datas directory",
				parent);
		// The hover information is attached to the label, not to the text field.
		final Label userDataDirectoryLabel = userDataDirectoryPath.getLabelControl(parent);
		String info = "\nThe directory to store user data \n(directory contains all the log files,the default directory for generation,...)\n";
		addTextualInformationControl(parent.getShell(), userDataDirectoryLabel, info);
		return userDataDirectoryPath;
	}

	private boolean userDirectoryChanged(String newValue) {
		String oldValue = null;
		// The reference is the default string while the editor shows its default, otherwise the
		// stored string.
		if (this.userDataDirectoryPath.presentsDefaultValue()) {
			oldValue = this.getPreferenceStore().getDefaultString("mia.user.directory");
		} else {
			oldValue = this.getPreferenceStore().getString("mia.user.directory");
		}
		return !newValue.equals(oldValue);
	}

	/**
	 * Creates one popup per control when the listener is built. Hovering shows the text, leaving
	 * the control hides it, and entering does nothing.
	 */
	private static void addTextualInformationControl(final Shell shell, final Control control, final String info) {
		control.addMouseTrackListener(new MouseTrackListener() {

			MiaPreferencesInformationControl infoControl = new MiaPreferencesInformationControl(shell, control);

			@Override
			public void mouseHover(MouseEvent event) {
				infoControl.displayInformation(info);
			}

			@Override
			public void mouseExit(MouseEvent event) {
				infoControl.setVisible(false);
			}

			@Override
			public void mouseEnter(MouseEvent event) {

			}
		});
	}
	
}
