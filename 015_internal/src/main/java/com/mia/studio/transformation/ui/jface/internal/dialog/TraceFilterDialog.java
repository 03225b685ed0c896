package com.mia.studio.transformation.ui.jface.internal.dialog;

import com.mia.studio.common.ui.jface.internal.dialog.IDialog;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.propertypage.TraceFilterPropertyPage;
import com.mia.trans.trace.ITracePointsManager;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import scriptor.trans.rules.Rule;
import scriptor.trans.rules.Variable;

/**
 * Dialog wrapper around TraceFilterPropertyPage. All filter state and its validation belong to the
 * page.
 */
public class TraceFilterDialog extends Dialog implements IDialog {

	private String fDialogTitle;
	private final TraceFilterPropertyPage fPage;

	public TraceFilterDialog(Shell parentShell, ITracePointsManager manager, Rule rule, Variable variable) {
		super(parentShell);
		fPage = new TraceFilterPropertyPage(manager, rule, variable);
	}

	/* (non-Javadoc)
	 * @see com.mia.studio.common.ui.jface.internal.dialog.IDialog#cancel()
	 */
	public void cancel() {
		// This calls the superclass directly, to avoid recursing through the cancelPressed()
		// override.
		super.cancelPressed();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	@Override
	protected void cancelPressed() {
		cancel();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		commit();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		// A fill layout lets the page contents take the whole area as the resizable dialog grows.
		area.setLayout(new FillLayout());
		fPage.createContents(area);
		getShell().setText(getDialogTitle());
		
		return area;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(500, 300);
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	/**
	 * @return the dialogTitle
	 */
	protected String getDialogTitle() {
		if(fDialogTitle == null) {
			fDialogTitle = Messages.TraceFilterDialog_TraceFilterProperties;
		}
		
		return fDialogTitle;
	}

	/**
	 * Setter for the dialogTitle
	 * 
	 * @param dialogTitle the dialogTitle to set
	 */
	protected void setDialogTitle(String dialogTitle) {
		fDialogTitle = dialogTitle;
	}
	
	/* (non-Javadoc)
	 * @see com.mia.studio.common.ui.jface.internal.dialog.IDialog#commit()
	 */
	public void commit() {
		// The page commits first. The dialog closes only when the page reports an OK status.
		IStatus status = fPage.commit();
		
		if(status.isOK()) {
			super.okPressed();
		} else {
			// On failure, the page's status message is shown with the dialog title and the dialog
			// stays open, so the user can correct the filter.
			MessageDialog.openInformation(getShell(), MessageFormat.format("{0} {1}", getDialogTitle(), Messages.TraceFilterDialog_Error), status.getMessage()); //$NON-NLS-1$
		}
	}
	
	/**
	 * Open a new trace filter dialog
	 * 
	 * @param shell the dialog's shell
	 * @param manager the trace points manager
	 * @param rule the rule to work on
	 * @param variable the variable to work on
	 */
	public static int open(Shell shell, ITracePointsManager manager, Rule rule, Variable variable) {
		TraceFilterDialog dialog = new TraceFilterDialog(shell, manager, rule, variable);
		dialog.setBlockOnOpen(true);
		// This returns the Window return code, such as Window.OK or Window.CANCEL, blocking until
		// the dialog closes.
		return dialog.open();
	}
}
