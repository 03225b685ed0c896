/*
 * Base class for commands that edit the package shown in a package editor, whether the active part
 * is the package editor itself or an inner editor that reports it as its master. execute finds
 * that editor, passes it as the adaptable context to the subclass's doExecute, and afterwards
 * notifies it of a possible dirty-state change. setEnabled disables the command unless the editor
 * adapts to a package input that is not read-only and checkEnablement agrees. Subclasses override
 * checkEnablement with element-specific rules.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.handler;

import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageInnerEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

import scriptor.generic.kernel.PackageElement;

public abstract class AbstractPackageEditionHandler extends AbstractHandler {
	/**
	 * Declared final so that every subclass command goes through the dirty-state notification in
	 * the finally block, which runs even when doExecute throws.
	 */
	public final Object execute(ExecutionEvent event) throws ExecutionException {
		PackageEditor editor = getEditor(event);
		try {
			return doExecute(event, editor);
		} finally {
			editor.dirtyStateChanged();
		}
	}

	/**
	 * An inner editor is mapped to its master package editor. Any other active part gives null.
	 * HandlerUtil throws ExecutionException when there is no active editor.
	 */
	protected static PackageEditor getEditor(ExecutionEvent event) throws ExecutionException {
		IEditorPart part = HandlerUtil.getActiveEditorChecked(event);
		PackageEditor editor = null;
		if (part instanceof PackageEditor) {
			editor = (PackageEditor) part;
		} else if (part instanceof IPackageInnerEditor) {
			editor = (PackageEditor) ((IPackageInnerEditor) part).getMasterEditor();
		}

		return editor;
	}

	/**
	 * Declared final so that the editor lookup and the read-only rule apply to every subclass.
	 * Enablement is recomputed from the "activeEditor" variable, and any context that is not an
	 * IEvaluationContext disables the command.
	 */
	public final void setEnabled(Object evaluationContext) {
		if (evaluationContext instanceof IEvaluationContext) {
			final IEvaluationContext context = (IEvaluationContext) evaluationContext;
			final Object editor = context.getVariable("activeEditor");
			IAdaptable info = null;

			if (editor instanceof IPackageInnerEditor) {
				info = ((IPackageInnerEditor) editor).getMasterEditor();
			} else if (editor instanceof PackageEditor) {
				info = (PackageEditor) editor;
			}

			if (info == null) {
				setBaseEnabled(false);
			} else {
				final IPackageEditorInput input = getAdapter(info, IPackageEditorInput.class);
				// A read-only input disables the command before the subclass's own check is even
				// consulted.
				setBaseEnabled(input != null && !input.isReadOnly() && checkEnablement(info));
			}
		} else {
			setBaseEnabled(false);
		}
	}

	/**
	 * Default rule: the command is enabled when the context adapts to some package element.
	 */
	protected boolean checkEnablement(IAdaptable info) {
		synchronized (this) {
			return info.getAdapter(PackageElement.class) != null;
		}
	}

	/**
	 * Shared adaptation helper for subclasses. It accepts any object and delegates to
	 * IAdapterUtils.
	 */
	protected static <T> T getAdapter(Object info, Class<T> type) {
		return IAdapterUtils.adapt(info, type);
	}

	protected abstract Object doExecute(ExecutionEvent event, IAdaptable info) throws ExecutionException;

}
