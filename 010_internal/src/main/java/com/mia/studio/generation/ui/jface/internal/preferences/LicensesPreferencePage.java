/*
 * Builds a preference page where the user picks between a floating-license server address and a
 * local licenses directory, storing both values and the floating flag in the plugin's preference
 * store. The two radio buttons call selectLicenseMode, which enables one field and disables the
 * other. Edits to either field call actionRefresh, which asks the configuration field editor to
 * reload its list only when a value differs from the stored one. performOk compares the fields
 * with the stored values before saving and offers a workbench restart when anything changed. The
 * page listens to the license manager preferences from construction until dispose.
 */
package com.mia.studio.generation.ui.jface.internal.preferences;

import com.mia.common.util.Strings;
import com.mia.itmf.lm.core.preference.ILicenseManagerPreferences;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.widgets.preferencepages.licensespreferencepage.ConfigurationFieldEditor;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class LicensesPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage, IEclipsePreferences.IPreferenceChangeListener {
	
	/**
	 * Left indent in pixels given to the labels of the two mode-specific fields, so they sit
	 * nested under their radio buttons.
	 */
	private static final int LAYOUT_INDENT = 20;
	private StringFieldEditor serverAddress;
	private LicensesDirectoryFieldEditor licensesPath;
	private Composite internalLicensingModeComposite;
	private ConfigurationFieldEditor configurationFieldEditor;
	private Button floatingButton;
	private Button localButton;
	
	public LicensesPreferencePage() {
		super( FieldEditorPreferencePage.GRID);
		// Registered here and removed in dispose; preferenceChange only reacts to the
		// "licence/address" key.
		ILicenseManagerPreferences.DEFAULT.getPreferences().addPreferenceChangeListener(this);
		// True when the license manager already holds a non-empty server address.
		serverSet = ILicenseManagerPreferences.DEFAULT.getPreferences().get("licence/address", "").length() != 0;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		ILicenseManagerPreferences.DEFAULT.getPreferences().removePreferenceChangeListener(this);
	}
	
	public void init( IWorkbench workbench) {
		// This must run before createFieldEditors, because the stored floating flag decides which
		// radio button starts selected and which field starts enabled.
		this.setPreferenceStore( MiaCommonUiJfacePlugin.getDefault().getPreferenceStore());
		this.openOnFloating = this.getPreferenceStore().getBoolean(
				"mia.lm.floatingMode");
	}
	
	// create a radio button.
	protected static Button createRadioButton( Composite parent, String label) {
		// SWT style bits are combined by addition here; RADIO and LEFT are distinct bits, so the
		// sum equals a bitwise OR.
		Button button = new Button( parent, SWT.RADIO + SWT.LEFT);
		button.setText( label);
		return button;
	}

	/**
	 * Mirrors the floating radio selection; it is read from the store in init and updated by
	 * selectLicenseMode.
	 */
	private boolean openOnFloating = false;
	/**
	 * Set from preferenceChange and cleared once actionRefresh has refreshed the configuration
	 * list.
	 */
	private boolean serverChanged = false;
	private boolean serverSet;
	
	
	public Button getFloatingButton() {
		return floatingButton;
	}
	
	public void setFloatingButton(Button floatingButton) {
		this.floatingButton = floatingButton;
	}
	
	private Button getLocalButton() {
		return localButton;
	}
	
	private void setLocalButton(Button localButton) {
		this.localButton = localButton;
	}

	/**
	 * Builds a group with a three-column grid holding an explanatory label, then the floating
	 * radio and the server field, then the local radio and the directory field; the configuration
	 * editor goes outside the group, directly in the field editor parent.
	 */
	protected void createFieldEditors() {
		final Group licensingModeGroup = new Group(this.getFieldEditorParent(),
				SWT.NONE);

		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 5;
		fillLayout.marginWidth = 5;
		licensingModeGroup.setLayout(fillLayout);

		this.internalLicensingModeComposite = new Composite(
				licensingModeGroup, SWT.NULL);
		GridLayout layout = new GridLayout(3, false);

		this.internalLicensingModeComposite.setLayout(layout);
		// The group spans every column of the field editor parent's grid, so it lines up with the
		// configuration editor below it.
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false,
				((GridLayout)this.getFieldEditorParent().getLayout()).numColumns, 1);
		licensingModeGroup.setLayoutData(data);
		licensingModeGroup.setText("Licensing mode");

		Label label = new Label(this.internalLicensingModeComposite,
				SWT.NULL);
		label.setText("Select a licensing mode.\nEnter the requested information (server address vs. directory containing standalone file or server redirection file).\nThen check the right configuration among the available ones in the list below.\nSee Mia-Studio license Help Contents for more details.\nNote : the server address in the Mia-Software > License page is prior to this panel information.\n");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false,
				layout.numColumns, 1));

		String mode = "Floating license";
		this.setFloatingButton( createRadioButton(
				this.internalLicensingModeComposite, mode));
		this.getFloatingButton().setLayoutData(
				new GridData(SWT.LEFT, SWT.CENTER, true, false,
						layout.numColumns, 1));
		this.getFloatingButton().addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				boolean enable = LicensesPreferencePage.this
						.getFloatingButton().getSelection();
				LicensesPreferencePage.this.selectLicenseMode(enable);
			}

		}

		);
		// The initial enabled states are set explicitly from openOnFloating, because a
		// programmatic setSelection does not fire the selection listener.
		this.getFloatingButton().setSelection(this.openOnFloating);

		serverAddress = createServerAddressFieldEditor(
				this.internalLicensingModeComposite);
		serverAddress.setEnabled(this.openOnFloating
				, this.internalLicensingModeComposite);
		
		// The refresh runs when focus leaves the field rather than on each keystroke, so a partly
		// typed server address does not reload the list.
		serverAddress.getTextControl(
				this.internalLicensingModeComposite).addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				LicensesPreferencePage.this.actionRefresh();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				// do nothing
			}
		});
		this.addField(serverAddress);
		
		mode = "Local license file";
		this.setLocalButton( LicensesPreferencePage.createRadioButton(
				this.internalLicensingModeComposite, mode));
		this.getLocalButton().setLayoutData(
				new GridData(SWT.LEFT, SWT.CENTER, true, false, layout.numColumns, 1));
		this.getLocalButton().addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				// This reads the floating button, not the local one: in the radio pair, selecting
				// local clears floating, so false here selects local mode.
				boolean enable = LicensesPreferencePage.this.getFloatingButton().getSelection();
				LicensesPreferencePage.this.selectLicenseMode(enable);
			}
		});
		this.getLocalButton().setSelection(!this.openOnFloating);
		
		licensesPath = this.createLicensesDirectoryFieldEditor(
						this.internalLicensingModeComposite);
		licensesPath.setEnabled(!this.openOnFloating
				, this.internalLicensingModeComposite);
		
		// Unlike the server field, the directory refreshes on every text change, including text
		// set through the browse button.
		licensesPath.getTextControl(this.internalLicensingModeComposite).addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				LicensesPreferencePage.this.actionRefresh();
			}
		});
		this.addField(licensesPath);
		
		// Bound to the same "mia.lm.directory" key as licensesPath.
		this.configurationFieldEditor = new ConfigurationFieldEditor(
						"mia.lm.directory", "", this.getFieldEditorParent(), this);
		this.addField(
				this.configurationFieldEditor);
		// On each resize of the configuration editor's top control, the group's current width and
		// its GridData width hint are set to that control's width, keeping the two the same width.
		this.configurationFieldEditor.getTop().addListener(
				SWT.Resize, new Listener() {

					public void handleEvent(Event event) {
						licensingModeGroup.setSize(
								((Control)event.widget).getSize().x,
								licensingModeGroup.getSize().y);
						((GridData)licensingModeGroup.getLayoutData()).widthHint =
							((Control)event.widget).getSize().x;
					}

				});
	}

 
	/**
	 * Changes the state of the dependent fields based on the current
	 * licensing mode.
	 * 
	 * @param singleClick
	 *            boolean flag
	 */
	void selectLicenseMode(boolean singleClick) {
		// Exactly one of the two fields is enabled: the server address when floating, the
		// directory otherwise.
		this.openOnFloating = singleClick;
		this.serverAddress.setEnabled(this.openOnFloating,
				this.internalLicensingModeComposite);
		
		this.licensesPath.setEnabled(!this.openOnFloating,
				this.internalLicensingModeComposite);
		// Forces the directory editor to revalidate, since its doCheckState result depends on the
		// mode and not only on its text.
		this.licensesPath.enableChanged();
	}
	
	//ServerAddress
	public StringFieldEditor getServerAddress() {
		return this.serverAddress;
	}
	
	public String getServerAddressTextValue() {
		// A non-empty address from the license manager wins over this page. Otherwise the page's
		// server field is returned in floating mode, and null in local mode.
		String result = null;
		String licServer = ILicenseManagerPreferences.DEFAULT.getLicenceServerAddress();
		if (Strings.isEmpty(licServer)) {				
			if (this.getFloatingButton().getSelection()) {
				result = this.serverAddress.getStringValue();
			}
		} else {
			result = licServer;
		}
		return result;

	}

	//LicensesDirectory
	public DirectoryFieldEditor getLicensesPath() {
		return this.licensesPath;
	}
	
	public String getLicencesPathTextValue() {
		return this.licensesPath.getStringValue();
	}
	
	
	public boolean isFloatingMode() {
		return this.getFloatingButton().getSelection();
	}
	
	/** {@inheritDoc}*/ 
	@Override
	public boolean performOk() { 
		// This must be computed before super.performOk stores the field values; afterwards the
		// stored and shown values would be equal and no change would be found.
		boolean mustRestart = this.licenseDirectoryChanged() || this.serverAddressChanged() || this.configurationFieldEditor.miaConfigurationChanged();
		
		// The floating flag has no field editor, so it is written straight to the store.
		this.getPreferenceStore().setValue("mia.lm.floatingMode", this.isFloatingMode());
		boolean okPerformed = super.performOk();
		if (mustRestart) {
			// asyncExec defers the question until after performOk has returned. No dialog appears
			// when there is no active workbench window.
			PlatformUI.getWorkbench().getDisplay().asyncExec( 
					new Runnable() { 
						public void run() { 
							IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							if (window != null) {
								boolean openQuestion = MessageDialog.openQuestion(window.getShell(), 
										"Mia-Studio preferences",
										"You will need to restart Eclipse for the changes to take effect. Would you like to restart now?");
								if (openQuestion) {
									PlatformUI.getWorkbench().restart(); 
								}
							}
						}
					}
				); 
		}
		return okPerformed;
		
	}
	
	private static StringFieldEditor createServerAddressFieldEditor(final Composite parent) { 
		final StringFieldEditor serverAddress = new StringFieldEditor(
				"mia.lm.serverAddress", 
				"Server address", 
				parent) {
			
			@Override
			protected void adjustForNumColumns(int numColumns) { 
				// The passed column count is ignored in favour of the parent's own grid, because
				// this field lives inside the group composite. With the three-column group grid,
				// the label takes one indented column and the text spans the remaining 2.
				super.adjustForNumColumns(((GridLayout) parent.getLayout()).numColumns);
				GridData data = new GridData(); 
				data.horizontalIndent = LAYOUT_INDENT; 
				data.horizontalSpan = 1; 
				getLabelControl().setLayoutData(data); 
				data = new GridData(SWT.FILL, SWT.CENTER, true,
						false, ((GridLayout) parent.getLayout()).numColumns - 1,
						1);
				getTextControl().setLayoutData(data);
				parent.layout();
			}
			
		};
		// Shown in a hover popup over the server text field.
		String info = "expected format : [FLEX:][[port]@]serverName"
				+ " or [GAP:]serverName[:port]"; 
		addTextualInformationControl(parent.getShell(), serverAddress.getTextControl(parent), info);
		return serverAddress;
	}
 
	private LicensesDirectoryFieldEditor createLicensesDirectoryFieldEditor( final Composite parent) { 
		final LicensesDirectoryFieldEditor licensesPath = new LicensesDirectoryFieldEditor(  
				"mia.lm.directory",
				"Licenses directory",
				parent);
		return licensesPath;
	}
	
	void actionRefresh() {
		// The list is refreshed only when a field differs from its stored value or the server flag
		// is set. The null check matters because listeners added earlier in createFieldEditors can
		// fire before the configuration editor exists.
		if ((this.licenseDirectoryChanged() || this.serverAddressChanged() || this.serverChanged) && this.configurationFieldEditor != null){ 
			this.configurationFieldEditor.actionRefresh();
			this.serverChanged = false;
		}
	}

	
	private boolean serverAddressChanged() {
		String oldValue = null;
		// The reference is the default string while the editor shows its default, otherwise the
		// stored string.
		if (this.serverAddress.presentsDefaultValue()) {
			oldValue = this.getPreferenceStore().getDefaultString("mia.lm.serverAddress");
		} else {
			oldValue = this.getPreferenceStore().getString("mia.lm.serverAddress");
		}
		String newValue = this.serverAddress.getStringValue();
		return !newValue.equals(oldValue);
	}
	
	private boolean licenseDirectoryChanged() {
		String oldValue = null;
		// Same comparison as serverAddressChanged, applied to the directory key.
		if (this.licensesPath.presentsDefaultValue()) {
			oldValue = this.getPreferenceStore().getDefaultString("mia.lm.directory");
		} else {
			oldValue = this.getPreferenceStore().getString("mia.lm.directory");
		}
		String newValue = this.licensesPath.getStringValue();
		return !newValue.equals(oldValue);
	}
	
	
	/**
	 * Creates one popup per control when the listener is built. Hovering shows the text, leaving
	 * the control hides it, and entering does nothing.
	 */
	private static void addTextualInformationControl(final Shell shell, final Control control,  final String info) {
		control.addMouseTrackListener(new MouseTrackListener() {
			MiaPreferencesInformationControl infoControl = new MiaPreferencesInformationControl(shell, control);
			public void mouseHover(MouseEvent event) {
				infoControl.displayInformation(info);
			}
			
			public void mouseExit(MouseEvent event) {
				infoControl.setVisible(false);
			}
			
			public void mouseEnter(MouseEvent event) {
				
			}
		});
	}
	
	/**
	 * Directory editor with an indented label whose validation is bypassed in floating mode.
	 */
	private final class LicensesDirectoryFieldEditor extends DirectoryFieldEditor {
		LicensesDirectoryFieldEditor( String name, String labelText, Composite parent) {
			super( name, labelText, parent);
		}
		
		@Override
		protected void doFillIntoGrid( Composite parent2, int numColumns) {
			super.doFillIntoGrid( parent2, numColumns);
			// After the parent's fill, the label may have no layout data or may already have a
			// GridData; in both cases the indent ends up set.
			final Object data = getLabelControl().getLayoutData();
			if (data == null) {
				GridData gridData = new GridData();
				gridData.horizontalIndent = LAYOUT_INDENT;
				
				getLabelControl().setLayoutData(gridData);
			}
			else if (data instanceof GridData) {
				((GridData)data).horizontalIndent = LAYOUT_INDENT;
			}
			parent2.layout();
		}
		
		@Override
		protected boolean doCheckState() {
			boolean checkState;
			// In floating mode this always reports valid, so the directory's contents cannot make
			// the page invalid.
			if(LicensesPreferencePage.this.isFloatingMode()){
				checkState = true;
			} else {
				checkState = super.doCheckState();
			}
			return checkState;
		}
		
		/**
		 * Exposes the protected valueChanged so selectLicenseMode can rerun validation after a
		 * mode switch.
		 */
		public void enableChanged() {
			this.valueChanged();
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Runs again each time the page is shown, so an address change recorded while the page was
		// hidden triggers a refresh.
		if (visible) {
			this.actionRefresh();
		}
		
	}

	@Override
	public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
		// Only the license manager's server address key is handled; serverChanged is consumed and
		// reset by actionRefresh.
		if (event.getKey().equals("licence/address")) {
			serverChanged ^= (event.getNewValue().equals(event.getOldValue()));
			this.serverSet ^= Strings.isEmpty((String) event.getNewValue());
		}
	}
}
