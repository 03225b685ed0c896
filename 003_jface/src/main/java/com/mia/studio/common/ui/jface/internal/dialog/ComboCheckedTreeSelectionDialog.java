/*
 * CheckedTreeSelectionDialog that puts a row of icon, label and read-only combo above the tree.
 * The combo setters only store values before the dialog opens. When the tree viewer is built, the
 * combo row is created first, the stored icon, text, label provider, comparator, input and queued
 * listeners are applied, then the base tree is created and the stored combo selection is set.
 * setInput also refreshes an existing tree and recomputes the OK status, which is an error when
 * there are no entries or nothing is checked.
 */
package com.mia.studio.common.ui.jface.internal.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;

/**
 * A checked tree selection dialog with an additional combo viewer (icon, label and combo) above the tree.
 */
public class ComboCheckedTreeSelectionDialog extends CheckedTreeSelectionDialog {

    private ComboViewer fCombo;
    private Label fComboLabel;
    private Label fComboIcon;

    /**
     * Values kept by the setters and read only in createCombo. Changing them after the combo
     * exists does not update the widgets.
     */
    private Image fComboIconImage;
    private String fComboLabelText;
    private Object fComboInput;
    private ISelection fComboSelection;

    private ILabelProvider fComboLabelProvider;
    /**
     * Listener queues that stay null until the first add. They are attached to the combo only in
     * createCombo.
     */
    private List<ISelectionChangedListener> fComboPostSelectionChangedListeners;
    private List<ISelectionChangedListener> fComboSelectionChangedListeners;

    private ViewerComparator fComboComparator;

    /**
     * Width hint and minimum width, in pixels, of the combo's text label column.
     */
    private static final int LABEL_MINIMUM_WIDTH = 100;

    public ComboCheckedTreeSelectionDialog(Shell parent, ILabelProvider treeLabelProvider, ITreeContentProvider treeContentProvider) {
        super(parent, treeLabelProvider, treeContentProvider);
    }

    /**
     * After the base class builds the dialog area, each of its direct child controls is explicitly
     * enabled.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        for (Control control : composite.getChildren()) {
            control.setEnabled(true);
        }
        return composite;
    }

    /**
     * The combo row is created before the tree so it sits above it in the same parent. The stored
     * selection is applied afterwards with reveal on, so the selection listeners it fires run once
     * the tree viewer exists.
     */
    @Override
    protected CheckboxTreeViewer createTreeViewer(Composite parent) {
        createCombo(parent);

        CheckboxTreeViewer viewer = super.createTreeViewer(parent);
        fCombo.setSelection(fComboSelection, true);
        return viewer;
    }

    /**
     * Three-column grid in order icon, label, combo, filling the width; a null label text is shown
     * as empty.
     */
    protected void createCombo(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(3, false));
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        container.setLayoutData(gridData);

        createComboViewer(container);
        fComboIcon.setImage(fComboIconImage);
        fComboLabel.setText(fComboLabelText == null ? "" : fComboLabelText);
        fCombo.setLabelProvider(fComboLabelProvider);
        fCombo.setComparator(fComboComparator);
        fCombo.setInput(fComboInput);
        addComboSelectionChangedListeners();
        addComboPostSelectionChangedListeners();
    }

    /**
     * The default content provider is ArrayContentProvider, so the combo input is expected to be
     * an array or a collection.
     */
    protected void createComboViewer(Composite container) {
        createComboIcon(container);
        createComboLabel(container);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        fCombo = new ComboViewer(container, SWT.READ_ONLY);
        fCombo.getControl().setLayoutData(gridData);
        fCombo.setContentProvider(new ArrayContentProvider());
    }

    private void createComboLabel(Composite container) {
        fComboLabel = new Label(container, SWT.NONE);
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gridData.widthHint = LABEL_MINIMUM_WIDTH;
        gridData.minimumWidth = LABEL_MINIMUM_WIDTH;
        fComboLabel.setLayoutData(gridData);
    }

    private void createComboIcon(Composite container) {
        fComboIcon = new Label(container, SWT.NONE);
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        fComboIcon.setLayoutData(gridData);
    }

    /**
     * Unlike the other combo setters, this one acts on the live viewer, so it needs the dialog
     * area to have been created.
     */
    public void setComboContentProvider(IContentProvider provider) {
        fCombo.setContentProvider(provider);
    }

    public void setComboLabelProvider(ILabelProvider provider) {
        this.fComboLabelProvider = provider;
    }

    public void setComboLabel(String label) {
        this.fComboLabelText = label;
    }

    public void setComboIcon(Image icon) {
        this.fComboIconImage = icon;
    }

    public void setComboInput(Object input) {
        this.fComboInput = input;
    }

    protected ComboViewer getCombo() {
        return fCombo;
    }

    public void setComboComparator(ViewerComparator comparator) {
        this.fComboComparator = comparator;
    }

    /**
     * First element of the combo's structured selection, or null when nothing is selected.
     */
    public Object getComboSelection() {
        return ((IStructuredSelection) fCombo.getSelection()).getFirstElement();
    }

    /**
     * Stored only; it is applied with reveal when the tree viewer is created.
     */
    public void setComboSelection(Object element) {
        this.fComboSelection = new StructuredSelection(element);
    }

    /**
     * Queued and attached in createCombo; listeners for plain selection changes have their own
     * queue below.
     */
    public void addComboPostSelectionChangedListener(ISelectionChangedListener listener) {
        if (fComboPostSelectionChangedListeners == null) {
            fComboPostSelectionChangedListeners = new ArrayList<ISelectionChangedListener>();
        }
        fComboPostSelectionChangedListeners.add(listener);
    }

    private void addComboPostSelectionChangedListeners() {
        if (fComboPostSelectionChangedListeners != null) {
            for (ISelectionChangedListener listener : fComboPostSelectionChangedListeners) {
                fCombo.addPostSelectionChangedListener(listener);
            }
        }
    }

    public void addComboSelectionChangedListener(ISelectionChangedListener listener) {
        if (fComboSelectionChangedListeners == null) {
            fComboSelectionChangedListeners = new ArrayList<ISelectionChangedListener>();
        }
        fComboSelectionChangedListeners.add(listener);
    }

    private void addComboSelectionChangedListeners() {
        if (fComboSelectionChangedListeners != null) {
            for (ISelectionChangedListener listener : fComboSelectionChangedListeners) {
                fCombo.addSelectionChangedListener(listener);
            }
        }
    }

    /**
     * Removal goes straight to the combo viewer, not to the queue.
     */
    public void removeComboPostSelectionChangedListener(ISelectionChangedListener listener) {
        fCombo.removePostSelectionChangedListener(listener);
    }

    public void removeComboSelectionChangedListener(ISelectionChangedListener listener) {
        fCombo.removeSelectionChangedListener(listener);
    }

    /**
     * Filters are added directly to the live combo viewer.
     */
    public void addComboFilter(ViewerFilter filter) {
        fCombo.addFilter(filter);
    }

    /**
     * The base class keeps the input. If the tree already exists, it also gets the input, is
     * expanded fully, and the OK status is recomputed.
     */
    @Override
    public void setInput(Object input) {
        super.setInput(input);
        if (getTreeViewer() != null) {
            getTreeViewer().setInput(input);
            getTreeViewer().expandAll();
            updateOKStatus();
        }
    }

    /**
     * Example: input null, or no root elements → tree disabled, error "No entries available".
     * Three roots with none checked → tree enabled, error "No element selected". Any checked
     * element → OK.
     */
    protected void updateOKStatus() {
        IStatus status = new Status(IStatus.OK, "org.eclipse.ui", IStatus.OK, "", null);
        ITreeContentProvider contentProvider = (ITreeContentProvider) getTreeViewer().getContentProvider();
        Object input = getTreeViewer().getInput();
        // Empty when the input is null, the content provider is missing, or it yields zero root
        // elements.
        boolean isEmpty = input == null || contentProvider == null || contentProvider.getElements(input).length == 0;
        if (isEmpty) {
            getTreeViewer().getTree().setEnabled(false);
            status = new Status(IStatus.ERROR, "org.eclipse.ui", IStatus.ERROR, "No entries available", null);
        } else {
            getTreeViewer().getTree().setEnabled(true);
            if (getTreeViewer().getCheckedElements().length == 0) {
                status = new Status(IStatus.ERROR, "org.eclipse.ui", IStatus.ERROR, "No element selected", null);
            }
        }
        updateStatus(status);
    }
}
