/*
 * Lets a column viewer rename services and QA rules in place using a bordered text cell editor. An
 * element can be edited only if it is a QARule or a Service that is not read-only, and its current
 * name is the starting value. A new service name is applied through a ServiceUpdateOperation built
 * from the service's full current info, while a rule is renamed directly and its row refreshed.
 * Afterwards any open editor for the element is saved. IllegalArgumentException and
 * SecurityException are shown to the user in an error dialog.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.util;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.propertypage.operation.ServiceUpdateOperation;
import com.mia.studio.transformation.ui.jface.internal.utils.ServiceInfos;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.internal.AbstractResolvable;

public class ResolvableEditingSupport extends EditingSupport {

	public ResolvableEditingSupport(ColumnViewer viewer) {
		super(viewer);
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new cell editor is built on each call, with the viewer's control cast to Composite as
		// its parent.
		return new TextCellEditor(
				(Composite) getViewer().getControl(),
				SWT.BORDER);
	}

	@Override
	protected boolean canEdit(Object element) {
		// The || short-circuits, so the cast to AbstractResolvable runs only for QARule or Service
		// elements; if such an element were not an AbstractResolvable, it would throw
		// ClassCastException.
		if (!((element instanceof QARule) || (element instanceof Service))
				|| ((AbstractResolvable) element).isReadOnly()) {
			return false;
		}
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((AbstractResolvable) element).getName();
	}

	@Override
	protected void setValue(Object element, Object value) {
		try {
			if (element instanceof Service) {
				Service service = (Service) element;
				// The info is filled from the service before the name is overwritten, so only the
				// name changes in the update.
				ServiceInfos infos = new ServiceInfos();
				infos.fill(service);
				infos.setName((String) value);
				ServiceUpdateOperation operation = new ServiceUpdateOperation(
						service, infos);
				operation.run();
				// A failed operation is only logged, not shown in a dialog, and the editor save
				// below still runs.
				if (!operation.getResult().isOK()) {
					MiaStudioLogger.logError(new CoreException(operation
							.getResult()), TransformationUiJfacePlugin
							.getDefault());
				}
			} else if (element instanceof QARule) {
				QARule rule = (QARule) element;
				rule.setName((String) value);
				// Passing true to refresh also updates the row's labels, so the new name appears.
				getViewer().refresh(rule, true);
			}
			if (element instanceof Resolvable) {
				saveEditorFor((Resolvable) element);
			}
		} catch (IllegalArgumentException ex) {
			showError(element, ex.getMessage());
		} catch (SecurityException ex) {
			showError(element, ex.getMessage());
		}

	}

	/**
	 * When no open editor is found for the element, nothing is saved.
	 */
	private static void saveEditorFor(Resolvable resolvable) {
		IResolvableEditor editor = ITransformationEditorHelper.INSTANCE
				.findEditor(resolvable);
		if (editor != null) {
			editor.save(false);
		}
	}

	private void showError(Object element, String message) {
		// The dialog title is formatted with the element's name; the exception message becomes the
		// body.
		MessageDialog.openError(getViewer().getControl().getShell(),
				MessageFormat.format(Messages.ResolvableEditingSupport_UnableToEdit,
						((AbstractResolvable) element).getName()), message);
	}

}
