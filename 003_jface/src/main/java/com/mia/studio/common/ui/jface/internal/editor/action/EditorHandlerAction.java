package com.mia.studio.common.ui.jface.internal.editor.action;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.MiaCommonUiJfacePlugin;

import java.lang.reflect.Method;
import java.util.Collections;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

	/**
	 * A wrapper action around an editor-context-aware {@link org.eclipse.core.commands.IHandler}.
	 */
	public class EditorHandlerAction extends Action implements Runnable {

		private final IEditorPart fEditor;
		private Command fCommand;
		private final String fCommandId;
		private final IHandler fHandler;
		private final boolean fCheckEnablement;

		/**
		 * Creates a new editor-context-aware {@link org.eclipse.jface.action.IAction} for the given
		 * {@link org.eclipse.core.commands.IHandler} the given command and the given
		 * <code>IEditorPart</code>. Does not check the handler's enablement before performing the handler action.
		 *
		 * @param editor
		 *            the editor part
		 * @param commandId
		 *            the id of the command in the passed editor context
		 * @param handler
		 *            the handler
		 */
		public EditorHandlerAction(IEditorPart editor, String commandId, IHandler handler) {
			this(editor, commandId, handler, false);
		}

		/**
		 * Creates a new editor-context-aware<code>IAction</code> for the given
		 * {@link org.eclipse.core.commands.IHandler} the given command and the given
		 * <code>IEditorPart</code>.
		 *
		 * @param editor
		 *            the editor part
		 * @param commandId
		 *            the id of the command in the passed editor context
		 * @param handler
		 *            the handler
		 * @param checkEnablement
		 *            specifies whether or not to check the handler's enablement before performing the handler action
		 */
		public EditorHandlerAction(final IEditorPart editor, final String commandId, final IHandler handler,
				final boolean checkEnablement) {
			fEditor = editor;
			fCommandId = commandId;
			fHandler = handler;
			fCheckEnablement = checkEnablement;
		}

		/*
		 * @see org.eclipse.jface.action.IAction#run()
		 */
		@Override
		public void run() {
			IEvaluationContext context = getEvaluationContext();
			// The command is looked up once and cached. The event has no parameters and no
			// trigger; handlers get editor state only through the context.
			final ExecutionEvent event = new ExecutionEvent(getCommand(), Collections.EMPTY_MAP, null, context);
			// Only an AbstractHandler can be handed the context to recompute its enablement; other
			// handlers report whatever enablement they already hold.
			if (fCheckEnablement) {
				if (fHandler instanceof AbstractHandler) {
					((AbstractHandler) fHandler).setEnabled(context);
				}
			}

			// Without enablement checking, the handler runs even while disabled.
			// ExecutionException is logged, not rethrown; runtime exceptions still reach the
			// caller.
			try {
				if (!fCheckEnablement || fHandler.isEnabled())
					fHandler.execute(event);
			} catch (ExecutionException e) {
				MiaStudioLogger.logError(e, MiaCommonUiJfacePlugin.getDefault());
			}
		}

		/**
		 * Returns the evaluation context to use for the execution event.
		 *
		 * @return the evaluation context
		 */
		public IEvaluationContext getEvaluationContext() {
			// Requires the editor to be initialised with a site, since both services come from it.
			IHandlerService service = fEditor.getEditorSite().getService(IHandlerService.class);
			// The snapshot includes the workbench selection; updateContext then overwrites it with
			// this editor's own selection.
			IEvaluationContext context = service.createContextSnapshot(true);
			updateContext(context);
			return context;
		}

		/**
		 * Updates the context with the current state.
		 *
		 * @param context
		 *            the context to be updated
		 */
		private void updateContext(IEvaluationContext context) {
			// Collect all accessible data
			final String activeEditorId = "activeEditorId";
			final String activeEditor = "activeEditor";
			final String activePartId = "activePartId";
			final String activePart = "activePart";
			final String selection = "selection";
			final String activeMenuSelection = "activeMenuSelection";

			// Find out which method to use for setting the context
			Method setVariable = null;
			try {
				// Tries addVariable first, then setVariable, on the context's runtime class. If
				// neither exists, only the first failure is logged and the context is returned
				// unchanged.
				setVariable = context.getClass().getMethod("addVariable", String.class, Object.class); //$NON-NLS-1$
			} catch (Exception ex) {
				try {
					setVariable = context.getClass().getMethod("setVariable", String.class, Object.class); //$NON-NLS-1$
				} catch (Exception e) {
					DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), ex.getMessage());
				}
			}

			// Use the method to set up variables
			if (setVariable != null) {
				try {
					// The editor is always available
					setVariable.invoke(context, activeEditorId, fEditor.getEditorSite().getId());
					setVariable.invoke(context, activeEditor, fEditor);
					setVariable.invoke(context, activePartId, fEditor.getEditorSite().getId());
					setVariable.invoke(context, activePart, fEditor);
					// The selection
					ISelectionProvider selectionProvider = fEditor.getEditorSite().getSelectionProvider();
					ISelection selectionObject = null;
					// A site without a selection provider is treated like one with no selection.
					if (selectionProvider != null) {
						selectionObject = selectionProvider.getSelection();
					}

					// Handlers receive StructuredSelection.EMPTY, never null, under both selection
					// variables.
					if (selectionObject == null) {
						// can never be null; Use a EMPTY_SELECTION object instead
						selectionObject = StructuredSelection.EMPTY;
					}

					setVariable.invoke(context, selection, selectionObject);
					setVariable.invoke(context, activeMenuSelection, selectionObject);
				} catch (Exception ex) {
					DebugUtils.debug(MiaCommonUiJfacePlugin.getDefault(), ex.getMessage());
				}
			}
		}

		/**
		 * Returns the command of this editor action.
		 *
		 * @return the command
		 */
		private Command getCommand() {
			// Later calls reuse the first lookup even if the command service changes.
			if (fCommand == null) {
				ICommandService service = fEditor.getEditorSite().getService(ICommandService.class);
				fCommand = service.getCommand(fCommandId);
			}
			return fCommand;
		}

		/**
		 * Return the handler enablement.
		 * @return <code>true</code> if enabled and <code>false</code> if not.
		 */
		@Override
		public boolean isEnabled() {
			// Builds a fresh snapshot on every call, so enablement follows the editor's current
			// state; this ignores the enablement-checking flag.
			IEvaluationContext context = getEvaluationContext();
			if (fHandler instanceof AbstractHandler) {
				((AbstractHandler) fHandler).setEnabled(context);
			}
			return fHandler.isEnabled();
		}

	}
