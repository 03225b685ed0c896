/*
 * Opens the properties dialog for one selected service or QA rule. Before the dialog opens, any
 * dirty editor showing that element is saved. The command is enabled only for exactly one
 * selected, writable AbstractResolvable.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.handler;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.dialog.RuleDialog;
import com.mia.studio.transformation.ui.jface.internal.dialog.ServicePropertiesDialog;
import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.trans.rules.QARule;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.internal.AbstractResolvable;

public class ResolvablePropertiesHandler extends AbstractResolvableEditionHandler {
	@Override
	protected Object doExecute(ExecutionEvent aEvent, IAdaptable aCommandContext) throws ExecutionException {
		List<Resolvable> resolvables = getFromSelection(aEvent, Resolvable.class);
		// A selection of zero or several resolvables, or of a resolvable that is neither a Service
		// nor a QARule, does nothing.
		if (resolvables.size() == 1) {
			Resolvable resolvable = resolvables.get(0);
			if (resolvable instanceof Service) {
				saveEditor(resolvable);
				ServicePropertiesDialog.editService(HandlerUtil.getActiveShell(aEvent), (Service) resolvable);
			} else if (resolvable instanceof QARule) {
				saveEditor(resolvable);
				RuleDialog.openEdit(HandlerUtil.getActiveShell(aEvent), (QARule) resolvable);
			}
		}
		return null;
	}

	/**
	 * Nothing is saved when no editor holds aElement or when that editor has no unsaved changes.
	 */
	private static void saveEditor(Resolvable aElement) {
		IResolvableEditor editor = ITransformationEditorHelper.INSTANCE.findEditor(aElement);
		if (editor != null && editor.isDirty()) {
			editor.save(true);
		}
	}

	/**
	 * For example, one writable rule enables the command, while two selected elements or one
	 * read-only element disable it; a null selection gives an empty list and so false.
	 */
	@Override
	protected boolean checkEnablement(IAdaptable aCommandContext) {
		ISelection selection = IAdapterUtils.adapt(aCommandContext, ISelection.class);
		List<Resolvable> resolvables;
		if (selection == null) {
			resolvables = Collections.emptyList();
		} else {
			resolvables = ViewUtils.collectFromSelection(selection, Resolvable.class, new ArrayList<Resolvable>());
		}
		return resolvables.size() == 1 && resolvables.get(0) instanceof AbstractResolvable
				&& !((AbstractResolvable) resolvables.get(0)).isReadOnly();
	}
}
