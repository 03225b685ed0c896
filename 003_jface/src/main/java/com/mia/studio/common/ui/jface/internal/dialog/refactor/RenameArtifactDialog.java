/*
 * JFace dialog that edits an artefact's logical name and file name, can keep the two linked, and
 * offers an update-references checkbox. Setters called before opening store values in fields. Once
 * the widgets exist, the setters also update the widgets, and the getters read the widgets,
 * falling back to the stored values otherwise. Every text edit goes through onLogicalNameChange or
 * onResourceNameChange, which either mirror the edit into the other field or call validate.
 * validate asks the controller, toggles OK and shows the red message. Pressing OK calls commit,
 * which runs the controller's commit and closes only on an OK status.
 */
package com.mia.studio.common.ui.jface.internal.dialog.refactor;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;
import com.mia.studio.common.ui.jface.internal.project.Messages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class RenameArtifactDialog extends Dialog implements IRenameArtifactDialog {

	private Text fArtifactNameText;

	private Text fResourceNameText;

	private Label fMessageLabel;

	private Button fSynchronizeCheck;
	
	private Button fUpdateRefCheck;
	
	private String fInitialArtefactName;

	private String fInitialResourceName;

	private boolean fInitialSyncNames;



	private final String fFileExtension;

	private final IRenameArtifactDialog.Controller fController;

	private String fDialogTitle;
	
	/**
	 * Result of the last validate. commit does nothing while it is false. It starts true so OK
	 * works before any edit.
	 */
	private boolean fValid;
	
	private boolean fUpdateReferences;
	
	private boolean fReferencesUpdateSupported;
		
	private RenameArtifactDialog(Shell parentShell, final String fileExtension, Controller controller) {
		super(parentShell);
		this.fFileExtension = fileExtension;
		this.fInitialSyncNames = true;
		this.fController = controller;
		this.fDialogTitle = Messages.RenameArtifactDialog_DefaultDialogTitle;
		this.fUpdateReferences = true;
		this.fReferencesUpdateSupported = true;
		this.fValid = true;
	}

	protected Control createDialogArea(final Composite parent) 
	{
		Composite container = (Composite) super.createDialogArea(parent);
		if (this.fDialogTitle != null) {
			parent.getShell().setText(this.fDialogTitle);
		}
		Composite root = new Composite(container, SWT.NONE);
		GridData rootGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// enforce larger size
		rootGridData.minimumWidth = getInitialSize().x - 20;
		root.setLayoutData(rootGridData);
		GridLayout rootLayout = new GridLayout(2, false);
		root.setLayout(rootLayout);

		// add name label
		Label artifactNameLabel = new Label(root, SWT.NONE);
		artifactNameLabel.setText(MessageFormat.format("{0} :", Messages.RenameResourceDialog_LogicalName));

		// add name text control
		this.fArtifactNameText = new Text(root, SWT.BORDER);
		this.fArtifactNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Group resourceGroup = new Group(root, SWT.NONE);
		resourceGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		resourceGroup.setLayout(new GridLayout(2, false));
		resourceGroup.setText(MessageFormat.format("  {0}  ", Messages.RenameResourceDialog_Resource));

		// resource
		Label artifactPathLabel = new Label(resourceGroup, SWT.NONE);
		artifactPathLabel.setText(MessageFormat.format("{0} :", Messages.RenameResourceDialog_ResourceName));
		this.fResourceNameText = new Text(resourceGroup, SWT.BORDER);
		this.fResourceNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// empty cell before the checkbox
		Label label = new Label(resourceGroup, SWT.NONE);

		// add auto sync name checkbox
		this.fSynchronizeCheck = new Button(resourceGroup, SWT.CHECK);
		this.fSynchronizeCheck.setText(Messages.RenameResourceDialog_LinkNames);
		this.fSynchronizeCheck.setSelection(this.fInitialSyncNames);
		this.fSynchronizeCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		
		// add 'update references' check control
		this.fUpdateRefCheck = new Button(root, SWT.CHECK);
		this.fUpdateRefCheck.setText(Messages.RenameArtifactDialog_UpdateReferencesInProjects);
		this.fUpdateRefCheck.setSelection(this.fUpdateReferences);
		this.fUpdateRefCheck.setEnabled(this.fReferencesUpdateSupported);
		this.fUpdateRefCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));


		// add message label
		this.fMessageLabel = new Label(root, SWT.NONE);
		this.fMessageLabel.setForeground(root.getDisplay().getSystemColor(SWT.COLOR_RED));
		GridData messageLabelLayoutData = new GridData(SWT.FILL, SWT.LEFT, true, true, 2, 1);
		this.fMessageLabel.setLayoutData(messageLabelLayoutData);

		// The initial texts are set before the listeners are added, so filling them in triggers
		// neither syncing nor validation.
		if (this.fInitialResourceName != null) {
			this.fResourceNameText.setText(this.fInitialResourceName);
		}
		if (this.fInitialArtefactName != null) {
			this.fArtifactNameText.setText(this.fInitialArtefactName);
		}
		
		this.fArtifactNameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {

				onLogicalNameChange();

			}
		});
		
		this.fResourceNameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {

				onResourceNameChange();
			}
		});
				
		return container;
	}

	public String getLogicalName() 
	{

		String value = this.fInitialArtefactName;
		if (this.fArtifactNameText != null && !this.fArtifactNameText.isDisposed()) {
			value = this.fArtifactNameText.getText();
		}

		return value;
	}


	public String getResourceName() 
	{

		String value = this.fInitialResourceName;
		if (this.fResourceNameText != null && !this.fResourceNameText.isDisposed()) {
			value = this.fResourceNameText.getText();
		}

		return value;
	}

		/**
		 * The value is stored as the fallback and pushed into the widget if it is live. setText
		 * fires the modify listener, so syncing and validation follow.
		 */
		public void setLogicalName(String oldName) 
		{

			this.fInitialArtefactName = oldName;
		if (this.fArtifactNameText != null  && !this.fArtifactNameText.isDisposed()) {
				this.fArtifactNameText.setText(oldName);
			}

		}

		public void setResourceName(String artefactOldResourceName) 
		{

			this.fInitialResourceName = artefactOldResourceName;
		if (this.fResourceNameText != null  && !this.fResourceNameText.isDisposed()) {
				this.fResourceNameText.setText(artefactOldResourceName);
			}

		}




	/**
	 * Before the widgets exist or after they are disposed, the stored value is returned.
	 */
	public boolean isSynchronizeLogicalAndResourceName() 
	{

		boolean value = this.fInitialSyncNames;
		if (this.fSynchronizeCheck != null && !this.fSynchronizeCheck.isDisposed()) {
			value = this.fSynchronizeCheck.getSelection();
		}

		return value;
	}

		public void setSynchronizeLogicalAndResourceName(boolean synchronizeLogicalAndResourceName) 
		{

			this.fInitialSyncNames = synchronizeLogicalAndResourceName;
		if (this.fSynchronizeCheck != null && !this.fSynchronizeCheck.isDisposed()) {
				this.fSynchronizeCheck.setSelection(synchronizeLogicalAndResourceName);
			}

		}

		/**
		 * With syncing on, the resource name becomes name + "." + extension: "Order" with "flow"
		 * gives "Order.flow". If that differs, setText fires the resource listener, which strips
		 * the extension back to "Order", finds it equal and validates, so each edit validates
		 * once.
		 */
		protected void onLogicalNameChange() {
			if (isSynchronizeLogicalAndResourceName()) {
				String newArtifactName = this.fArtifactNameText.getText();
				String newResourceName = MessageFormat.format("{0}.{1}", newArtifactName, fFileExtension);
				if (newResourceName.equals(this.fResourceNameText.getText())) {
					validate();
				} else {
					this.fResourceNameText.setText(newResourceName);
				}
			} else {
				validate();
			}
		}

		protected void onResourceNameChange() {
			if (isSynchronizeLogicalAndResourceName()) {
				String newResourceName = this.fResourceNameText.getText();
				// A name without the expected extension is not mirrored back but is still
				// validated.
				if (newResourceName.endsWith(new StringBuilder().append(".").append(this.fFileExtension).toString())
				) {
					// The greedy group strips only the last ".ext": "a.b.flow" gives "a.b".
					String newArtifactName = newResourceName.replaceAll("(.*)\\." + this.fFileExtension, "$1");
					if (newArtifactName.equals(this.fArtifactNameText.getText())) {
						validate();
					} else {
						this.fArtifactNameText.setText(newArtifactName);
					}
				} else {
					validate();
				}
			} else {
				validate();
			}
		}

		public void commit() 
		{
			// Ignored while the last validation failed.
			if (this.fValid) {
				IStatus execStatus = Status.OK_STATUS;
				if (this.fController != null) {
					execStatus = this.fController.commit(getLogicalName(), getResourceName(), this.isUpdateReferences());
				}
				// On failure the dialog stays open with an error message and OK disabled until the
				// next validation, and the status's exception is logged.
				if (execStatus.isOK()) {
					super.okPressed();
				} else {
					setMessage(Messages.RenameArtifactDialog_UnexpectedError);
					setOkEnabled(false);
					MiaStudioLogger.logWarning(execStatus.getException(), MiaCommonUiJfacePlugin.getDefault());
				}
			}
		}

		public void cancel() 
		{
			// Closes with the CANCEL return code without calling the controller.
			setReturnCode(CANCEL);
			super.close();
		}

		protected void cancelPressed() 
		{
			cancel();
		}



		@Override
		protected void okPressed() 
		{
			commit();
		}


		protected Point getInitialSize() 
		{	
			return new Point(500, 250);
		}




	/**
	 * Only constructs the dialog. The caller sets values through the setters and then opens it.
	 */
	public static IRenameArtifactDialog create(Shell shell, final String fileExtension, Controller controller) {
		return new RenameArtifactDialog(shell, fileExtension, controller);
	}

	public void setTitle(String title) 
	{
		this.fDialogTitle = title;
		if (this.fDialogTitle == null) {
			this.fDialogTitle = Messages.RenameArtifactDialog_DefaultDialogTitle;
		}
		// There is no shell before the dialog is opened; the stored title is then applied in
		// createDialogArea.
		if (getShell() != null) {
			getShell().setText(this.fDialogTitle);
		}
	}

	public void validate() 
	{
		String newMessage = null;
		if (this.fController != null) {
			newMessage = this.fController.validate(this.getLogicalName(), this.getResourceName());
		}
		// Only a null message counts as valid.
		this.fValid = newMessage == null;
		this.setOkEnabled(this.fValid);
		this.setMessage(newMessage);
	}

	public void setMessage(String message) 
	{
		String newMessage = message;
		// A null message clears the label.
		if (newMessage == null) {
			newMessage = "";
		}
		// shortenText fits the message to the label's width; the parent is laid out again so the
		// new text shows.
		this.fMessageLabel.setText(shortenText(newMessage, this.fMessageLabel));
		this.fMessageLabel.getParent().layout();
	}

	public void setOkEnabled(boolean enabled) 
	{
		// getButton returns null until the button bar has been created, so calls made before that
		// point change nothing.
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			okButton.setEnabled(enabled);
		}
	}

	public boolean isUpdateReferences() 
	{
		boolean referencesUpdate = this.fUpdateReferences;
		// A disabled checkbox is ignored, and the stored value is returned.
		if (this.fUpdateRefCheck != null && !this.fUpdateRefCheck.isDisposed() && this.fUpdateRefCheck.isEnabled()) {
			referencesUpdate = this.fUpdateRefCheck.getSelection();
		}	
		return referencesUpdate;
	}

	public void setUpdateReferences(boolean updateReferences) 
	{
		this.fUpdateReferences = updateReferences;
		if (this.fUpdateRefCheck != null && !this.fUpdateRefCheck.isDisposed()) {
			this.fUpdateRefCheck.setSelection(this.fUpdateReferences);
		}		
	}

	public boolean isReferencesUpdateSupported() 
	{
		return fReferencesUpdateSupported;
	}
	
	public void setReferencesUpdateSupported(boolean referencesUpdateSupported) {
		// Applied to the checkbox immediately if it exists, otherwise when the dialog area is
		// created.
		this.fReferencesUpdateSupported = referencesUpdateSupported;
		if (this.fUpdateRefCheck != null && !this.fUpdateRefCheck.isDisposed()) {
			this.fUpdateRefCheck.setEnabled(fReferencesUpdateSupported);
		}		
	}

}
