/*
 * Lets a column viewer rename package elements in place with a text cell editor. canEdit gates
 * editing on the view configuration and the element's kind, getValue supplies the current name,
 * and setValue turns a changed name into an undoable rename operation run against the active
 * editor. JFace asks canEdit before opening the editor, so getValue and setValue only see elements
 * that passed it, which keeps their casts to PackageElement valid. A non-OK result is shown in an
 * information dialog, and an execution failure is only logged.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.pkg;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.core.internal.fs.util.IActionViewConfig;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.RenamePackageElementOperation;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Property;
import scriptor.generic.kernel.Template;

/**
 * ActionEditingSupport adds the ability to rename an Action element. To edit
 * the element of the tree table, the Action element must be a non-system
 * PackageElement of one of the configured packages.
 */
public class ActionEditingSupport extends EditingSupport {

    private final IActionViewConfig config;

    public ActionEditingSupport( ColumnViewer viewer, IActionViewConfig config ) {
        super(viewer);
        this.config = config;
    }

    @Override
    protected CellEditor getCellEditor( Object element ) {
        // A new bordered text editor is built on the viewer's control for each edit; the cast
        // requires that control to be a Composite.
        return new TextCellEditor((Composite) getViewer().getControl(), SWT.BORDER);
    }

    @Override
    protected boolean canEdit( Object element ) {
        // Editing must be enabled in the configuration, and the element must be a package element
        // that is not a system element.
        boolean result =
                this.config.isEditable() && element instanceof PackageElement && !((PackageElement) element).isSystem();
        if (result) {
            // The element's package must also be one of the configured packages.
            result = this.config.getPackages().contains(((PackageElement) element).getPackage());
        }
        // Among properties only templates that are not filenames stay editable; any other property
        // is refused.
        if (result && element instanceof Property) {
            result = element instanceof Template && !((Template) element).isFilename();
        }
        return result;
    }

    @Override
    protected Object getValue( Object element ) {
        return ((PackageElement) element).getName();
    }

    @Override
    protected void setValue( Object element, Object value ) {
        PackageElement packageElement = (PackageElement) element;
        // A null value or an unchanged name does nothing, so confirming the old name creates no
        // rename operation.
        if (value != null && !value.equals(packageElement.getName())) {
            RenamePackageElementOperation operation =
                    new RenamePackageElementOperation((PackageElement) element, (String) value);
            // Binds the operation to the active editor before it runs, so the rename and its undo
            // apply there.
            operation.configureForActiveEditor();
            try {
                IStatus result = ViewUtils.runUndoableOperation(operation, null, null);
                // A failed status is shown with the operation's label as title and the status
                // message as text instead of being thrown.
                if (!result.isOK()) {
                    MessageDialog.openInformation(this.getViewer().getControl().getShell(), operation.getLabel(),
                                                  result.getMessage());
                }
            } catch (ExecutionException e) {
                MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
            }
        }
    }
}
