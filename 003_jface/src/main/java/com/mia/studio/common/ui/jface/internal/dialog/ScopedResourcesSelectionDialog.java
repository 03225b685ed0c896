/*
 * Shows the elements a content provider yields for a given input as a checkbox table with every
 * row checked at first, and returns the checked elements as the dialog result when OK is pressed.
 * Select All and Deselect All buttons under the table toggle every row. After each check change,
 * and after each of those buttons, OK is enabled from isValid(), a hook subclasses can override;
 * here it always returns true.
 */
package com.mia.studio.common.ui.jface.internal.dialog;

import com.mia.studio.common.ui.jface.internal.project.Messages;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;

public class ScopedResourcesSelectionDialog  extends SelectionDialog {

    /**
     * Created in createViewer; protected so subclasses can read the check state, for example in
     * isValid.
     */
    protected CheckboxTableViewer fListViewer= null;

    private final Object fInput;
    private final IStructuredContentProvider fContentProvider;
    private final ILabelProvider fLabelProvider;

    public ScopedResourcesSelectionDialog(Shell parentShell, Object input, IStructuredContentProvider contentProvider, ILabelProvider labelProvider)  {
        super(parentShell);
        fInput = input;
        fContentProvider = contentProvider;
        fLabelProvider = labelProvider;
        // Resizing lets the user enlarge the table, which grabs the extra space.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        // Computes the font metrics that dialog-unit conversions rely on.
        initializeDialogUnits(parent);

        Composite comp = (Composite) super.createDialogArea(parent);

        createViewer(comp);
        fListViewer.setLabelProvider(fLabelProvider);
		// Both providers are set before the input so the viewer can turn the input into rows.
		fListViewer.setContentProvider(fContentProvider);
		fListViewer.setInput(fInput);

		addCustomFooterControls(comp);
        // Comes after setInput, because checking applies only to rows that already exist.
        fListViewer.setAllChecked(true);

        fListViewer.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                // Re-evaluates OK each time the user toggles a row.
                getButton(IDialogConstants.OK_ID).setEnabled(isValid());
            }
        });

        PlatformUI.getWorkbench().getHelpSystem().setHelp(comp, "org.eclipse.debug.ui.select_resources_to_save_dialog"); //$NON-NLS-1$
        
        return comp;
    }

    private void createViewer(Composite parent) {
        Table table = new Table(parent, SWT.CHECK | SWT.BORDER | SWT.SINGLE);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        // Preferred size of 250 by 150 pixels; the grab flags let it grow beyond this.
        gridData.heightHint = 150;
        gridData.widthHint = 250;
        table.setLayoutData(gridData);

        fListViewer = new CheckboxTableViewer(table);
    }

    @Override
	protected void okPressed() {
        // With nothing checked this is an empty array, so the result becomes an empty list.
        Object[] elements = fListViewer.getCheckedElements();
        // Stored before the superclass closes the dialog, so callers read it through getResult.
        setResult(Arrays.asList(elements));
        super.okPressed();
    }
    
    private void addCustomFooterControls(Composite parent) {
        // Two columns, one for each button, spanning one column of the parent.
        Composite comp = createComposite(parent, 2, 1, GridData.FILL_HORIZONTAL);
        GridData gridData = (GridData) comp.getLayoutData();
        // Pushes the button row to the trailing edge.
        gridData.horizontalAlignment = SWT.END;
        Button button = new Button(comp, SWT.PUSH);
        button.setText(Messages.ScopedResourcesSelectionDialog_SelectAllButtonText);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Checking rows from code does not notify check-state listeners, so OK is
                // re-evaluated explicitly here and in the Deselect All handler.
                fListViewer.setAllChecked(true);
                getButton(IDialogConstants.OK_ID).setEnabled(isValid());
            };
        });

        button = new Button(comp, SWT.PUSH);
        button.setText(Messages.ScopedResourcesSelectionDialog_DeselectAllButtonText);
        button.addSelectionListener(new SelectionAdapter() {
           @Override
            public void widgetSelected(SelectionEvent event) {
                fListViewer.setAllChecked(false);
                getButton(IDialogConstants.OK_ID).setEnabled(isValid());
            };
        });

    }
    
    /**
     * Returns the status of the compononent on this page. If the user is required to enter information in
     * this component this should return false.
     * 
     * @return whether this page is valid or not
     */
    protected boolean isValid(){
        // Returning true keeps OK enabled even when no row is checked, which yields an empty
        // result.
        return true;
    }

    /**
     * Creates and returns a new composite with the specified number of columns
     * @param hspan the hspan of the composite
     * @param columns the number of columns in the composite
     * @return a new composite with the specified number of columns
     */
    public static Composite createComposite(Composite parent, int columns, int hspan, int fill) {
        // The fill argument takes GridData style bits; for example, columns 2, hspan 1 and
        // FILL_HORIZONTAL give a two-column row that stretches across one parent column.
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(columns, false));
        // Inherits the parent's font so child controls match the dialog text.
        comp.setFont(parent.getFont());
        GridData gridData = new GridData(fill);
        gridData.horizontalSpan = hspan;
        comp.setLayoutData(gridData);

        return comp;
    }


}
