/*
 * Lets the user choose whether to export the list of used scripts and the list of unused scripts,
 * and where to write each list as a CSV file. createContent builds two rows, each with a checkbox,
 * a file text field and a toolbar holding file and workspace browse items. Ticking a checkbox
 * enables its field and toolbar. internalInitializeFrom loads the flags, locations and browse
 * histories from the launch configuration, and performApply writes them back, adding each
 * non-empty location to its history. validate marks an enabled export whose location is empty or
 * does not resolve to a file.
 */
package com.mia.studio.generation.ui.jface.internal.launch;

import com.mia.common.io.Files;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.launch.AbstractLaunchInfoGroup;
import com.mia.studio.common.ui.jface.internal.launch.LaunchUIHelper;
import com.mia.studio.generation.core.internal.launch.GenerationLaunchUtils;
import com.mia.studio.generation.ui.jface.internal.launch.api.ITracesInfoGroup;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

@SuppressWarnings("nls")
public class TracesInfoGroup extends AbstractLaunchInfoGroup implements ITracesInfoGroup {
	/**
	 * Default name shown in the used-scripts field when it is created, and appended by the change
	 * listener when the typed path resolves to a directory.
	 */
	private static final String DEFAULT_USED_SCRIPTS_FILE_NAME = "exportUsedScripts.csv";
	private static final String DEFAULT_UNUSED_SCRIPTS_FILE_NAME = "exportUnusedScripts.csv";
	/**
	 * These widgets stay null until createContent runs, so the accessors and
	 * internalInstallChangeListener fail if they are called before it.
	 */
	private Button fExportUsedButton;
	private Button fExportUnusedButton;
	private Text fExportUsedText;
	private Text	fExportUnusedText;
	public TracesInfoGroup(Composite parent, int style, ILaunchConfigurationDialog dialog) {
		super(parent, style, dialog);
	}
	@Override
	public void createContent() {
		setText(MessageFormat.format("  {0}  ", Messages.UsedUnusedScriptsInfoGroup_GroupTitle)); //$NON-NLS-1$
		
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		setLayout(layout);
		// Rows are added used first, then unused, into the four-column grid set up above.
		createUsedScriptsField(this);
		createUnusedScriptsField(this);
	}
	private void createUsedScriptsField(Composite parent) {
		Button check = new Button(parent, SWT.CHECK);
		check.setText(Messages.UsedUnusedScriptsInfoGroup_ExportListOfUsedScripts);
		this.fExportUsedButton = check;
		// The change listener is built with the used-scripts default name, so a directory typed
		// here gets exportUsedScripts.csv appended.
		final Text	text	= LaunchUIHelper.renderFileText(parent, true, createChangeListener(DEFAULT_USED_SCRIPTS_FILE_NAME), SWT.BORDER);
		// The field and toolbar start disabled to match the unchecked checkbox, and only the
		// checkbox's selection listener turns them back on.
		text.setEnabled(false);
		text.setText(DEFAULT_USED_SCRIPTS_FILE_NAME);
		this.fExportUsedText = text;
		ToolBar tb = new ToolBar(parent, SWT.FLAT);
		tb.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		tb.setEnabled(false);
		// Both browse items share the usedScriptsExportLocationHistory key, which is the same key
		// that internalInitializeFrom loads and performApply extends.
		createBrowseFileItem(tb, this.fExportUsedText, "usedScriptsExportLocationHistory", false, Messages.UsedUnusedScriptsInfoGroup_ChooseUsedScriptLocation, new String[] { "*.csv" }); //$NON-NLS-1$
		createBrowseResourceItem(tb, this.fExportUsedText, "usedScriptsExportLocationHistory", true, Messages.UsedUnusedScriptsInfoGroup_ChooseUsedScriptsWorkspaceLocation); //$NON-NLS-1$
		check.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// The checkbox must be both enabled and ticked, so a checkbox that is disabled but
				// still selected keeps the field and toolbar locked.
				text.setEnabled(check.getEnabled() && check.getSelection());
				tb.setEnabled(check.getEnabled() && check.getSelection());
			}
		});
	}
	/**
	 * Builds a listener that rewrites the event's Text widget into an absolute file URI. Calling
	 * setText inside the handler can raise the event again. The listening flag makes such nested
	 * calls do nothing, and the finally block resets the flag even if resolving the path throws.
	 * When resolveFile returns null, the text is left as typed.
	 */
	private static Listener createChangeListener(final String defaultFileName) {
		return new Listener() {
			boolean	listening	= true;

			@Override
			public void handleEvent(Event event) {
				if (listening) {
					listening = false;
					try {
						Text text = (Text) event.widget;
						File file = Files.resolveFile(text.getText());
						if (file != null) {
							// For example, a path that resolves to the directory /tmp/out becomes
							// /tmp/out/exportUnusedScripts.csv in the unused-scripts field.
							if (file.isDirectory()) {
								file = new File(file, defaultFileName);
							}
							String uri = file.getAbsoluteFile().toURI().toString();
							text.setText(uri);
							LaunchUIHelper.ensureIsURI(uri, text);
						}
					} finally {
						listening = true;
					}
				}
			}
		};
	}
	private void createUnusedScriptsField(Composite parent) {
		Button check = new Button(parent, SWT.CHECK);
		check.setText(Messages.UsedUnusedScriptsInfoGroup_ExportUnusedScripts);
		this.fExportUnusedButton = check;
		// The same construction as the used row, but with the unused-scripts default name and its
		// own history key.
		final Text text = LaunchUIHelper.renderFileText(parent, true, createChangeListener(DEFAULT_UNUSED_SCRIPTS_FILE_NAME), SWT.BORDER);
		text.setEnabled(false);
		text.setText(DEFAULT_UNUSED_SCRIPTS_FILE_NAME);
		this.fExportUnusedText = text;
		final ToolBar tb = new ToolBar(parent, SWT.FLAT);
		tb.setEnabled(false);
		tb.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		createBrowseFileItem(tb, this.fExportUnusedText, "unusedScriptsExportLocationHistory", false, Messages.UsedUnusedScriptsInfoGroup_ChooseUnusedScriptsLocation, new String[] { "*.csv" }); //$NON-NLS-1$
		createBrowseResourceItem(tb, this.fExportUnusedText, "unusedScriptsExportLocationHistory", true, Messages.UsedUnusedScriptsInfoGroup_ChoosedUnusedScriptsWorkspaceLocation); //$NON-NLS-1$
		final Text ftxt = text;
		check.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				ftxt.setEnabled(check.getEnabled() && check.getSelection());
				tb.setEnabled(check.getEnabled() && check.getSelection());
			}
		});
	}
	@Override
	public void internalInstallChangeListener(Listener listener) {
		// Toggling either checkbox or editing either text field notifies the listener, so any
		// change in this group reaches the dialog.
		this.fExportUnusedButton.addListener(SWT.Selection, listener);
		this.fExportUnusedText.addListener(SWT.Modify, listener);
		this.fExportUsedButton.addListener(SWT.Selection, listener);
		this.fExportUsedText.addListener(SWT.Modify, listener);
	}
	@Override
	public void setUsedScriptsFile(String path) {
		this.fExportUsedText.setText(path);
	}
	@Override
	public String getUsedScriptsFile() {
		return this.fExportUsedText.getText();
	}
	@Override
	public void setUnusedScriptsFile(String path) {
		this.fExportUnusedText.setText(path);
	}
	@Override
	public String getUnusedScriptsFile() {
		return this.fExportUnusedText.getText();
	}
	@Override
	public void setExportUsedScripts(final boolean value) {
		this.fExportUsedButton.setSelection(value);
		// setSelection does not fire a Selection event in SWT, so the event is raised by hand to
		// run the listener that enables or disables the field and toolbar.
		this.fExportUsedButton.notifyListeners(SWT.Selection, null);
	}
	@Override
	public boolean shouldExportUsedScripts() {
		return this.fExportUsedButton.getSelection();
	}
	@Override
	public void setExportUnusedScripts(final boolean value) {
		this.fExportUnusedButton.setSelection(value);
		this.fExportUnusedButton.notifyListeners(SWT.Selection, null);
	}
	@Override
	public boolean shouldExportUnusedScripts() {
		return this.fExportUnusedButton.getSelection();
	}
	@Override
	public void internalInitializeFrom(ILaunchConfiguration config) throws CoreException {
		// The history is cleared first so that entries from a previously shown configuration do
		// not mix with the ones loaded below.
		clearHistoryMap();
		// Missing attributes default to false for the flags and to an empty string for the
		// locations.
		setExportUsedScripts(config.getAttribute("exportUsedScripts", false)); //$NON-NLS-1$
		setExportUnusedScripts(config.getAttribute("exportUnusedScripts", false)); //$NON-NLS-1$
		
		setUsedScriptsFile(config.getAttribute("usedScriptsExportLocation", "")); //$NON-NLS-1$
		setUnusedScriptsFile(config.getAttribute("unusedScriptsExportLocation", "")); //$NON-NLS-1$
		// Each history key is loaded with an empty list as the default, so a configuration that
		// has never been applied starts with no history.
		for (String historyKey : Arrays.asList("usedScriptsExportLocationHistory", "unusedScriptsExportLocationHistory")) { //$NON-NLS-1$
			storeHistory(historyKey, config.getAttribute(historyKey, Collections.<String>emptyList()));
		}
	}
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// Both locations are stored even when their export is unchecked, so a path typed earlier
		// survives turning the export off.
		String	usedScriptsLocation = getUsedScriptsFile();
		String	unusedScriptsLocation = getUnusedScriptsFile();
		config.setAttribute("exportUsedScripts", shouldExportUsedScripts()); //$NON-NLS-1$
		config.setAttribute("exportUnusedScripts", shouldExportUnusedScripts()); //$NON-NLS-1$
		config.setAttribute("usedScriptsExportLocation", usedScriptsLocation); //$NON-NLS-1$
		config.setAttribute("unusedScriptsExportLocation", unusedScriptsLocation); //$NON-NLS-1$
		// Empty locations are left out of the history, and each addition passes a limit argument
		// of 5 to addToList.
		if (!TextUtil.isEmpty(usedScriptsLocation)) {
			GenerationLaunchUtils.addToList(config, "usedScriptsExportLocationHistory", usedScriptsLocation, 5); //$NON-NLS-1$
		}
		if (!TextUtil.isEmpty(unusedScriptsLocation)) {
			GenerationLaunchUtils.addToList(config, "unusedScriptsExportLocationHistory", unusedScriptsLocation, 5); //$NON-NLS-1$
		}
	}
	@Override
	public boolean validate() {
		boolean result = true;
		// Both exports are always checked, with no early return, so each field's warning is set or
		// cleared on every call. A field fails when its export is ticked and its location is empty
		// or does not resolve to a file.
		if (shouldExportUnusedScripts() && (TextUtil.isEmpty(getUnusedScriptsFile()) || Files.resolveFile(getUnusedScriptsFile()) == null)) {
			LaunchUIHelper.showWarning(fExportUnusedText, Messages.UsedUnusedScriptsInfoGroup_SelectUnusedScriptsFile, 4);
			result = false;
		} else {
			// Passing null with SWT.NONE clears any warning left on the field by an earlier failed
			// check.
			LaunchUIHelper.showWarning(fExportUnusedText, null, SWT.NONE);
		}
		if (shouldExportUsedScripts() && (TextUtil.isEmpty(getUsedScriptsFile()) || Files.resolveFile(getUsedScriptsFile()) == null)) {
			LaunchUIHelper.showWarning(fExportUsedText, Messages.UsedUnusedScriptsInfoGroup_SelectionUsedScriptsFile, 4);
			result = false;
		} else {
			LaunchUIHelper.showWarning(fExportUsedText, null, SWT.NONE);
		}
		return result;
	}
	
}
