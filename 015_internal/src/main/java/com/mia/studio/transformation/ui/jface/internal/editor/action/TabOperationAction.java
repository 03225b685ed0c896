/*
 * Wraps an editor's "ShiftRightTab" action so that a selection within one line is replaced by a
 * tab as an undoable operation, while other selections run the original action. install creates
 * the wrapper only when the editor already has that action. The inner Operation routes execute and
 * redo to doExecute and undo to doUndo, which share fUndoEdit, so one undo step is held per
 * instance and redo re-applies against the current selection.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.action;

import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.text.edits.UndoEdit;
import org.eclipse.ui.texteditor.ITextEditor;

public final class TabOperationAction extends Action
{

	/**
	 * The wrapped original action, run for multi-line selections and after errors; only install
	 * calls the private constructor, and it passes a non-null action.
	 */
	private final IAction fShiftTabAction;
	private final ITextEditor fEditor;
	/**
	 * Set by doExecute and cleared by a successful doUndo, so a second undo in a row changes
	 * nothing.
	 */
	private UndoEdit fUndoEdit;

	private class Operation extends AbstractOperation
	{
		public Operation()
		{
			super("ShiftRightTab");
		}

		public IStatus execute(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException
		{
			return doExecute();
		}

		public IStatus redo(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException
		{
			return execute(monitor, info);
		}

		public IStatus undo(IProgressMonitor monitor, IAdaptable info)
				throws ExecutionException
		{
			return doUndo();
		}
	}

	private final Operation fOperation = new Operation();

	/**
	 * Constructor.
	 */
	private TabOperationAction(ITextEditor editor, IAction defaultAction)
	{
		fEditor = editor;
		fShiftTabAction = defaultAction;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run()
	{
		// Selections within a single line insert a tab; others use the default action
		ISourceViewer viewer = TextUtil.getSourceViewer(fEditor);
		IDocument document = viewer.getDocument();
		Point selection = viewer.getSelectedRange();
		try
		{
			IRegion startLine = document.getLineInformationOfOffset(selection.x);
			// The selection must end at or before the end of its first line; e.g. a line at offset
			// 10 with length 5 ends at 15, so x=12,y=3 gives 15 and inserts a tab, while y=4 gives
			// 16 and runs the default.
			if (startLine.getOffset() + startLine.getLength() >= selection.x
					+ selection.y)
			{
				ViewUtils.runUndoableOperation(fOperation, null, fEditor);
			}
			else
			{
				runDefault();
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a bad offset, is logged as a warning and falls back to the
			// original action.
			MiaStudioLogger.logWarning(e, TransformationUiJfacePlugin.getDefault());
			runDefault();
		}
	}

	private void runDefault()
	{
		if (fShiftTabAction != null)
			fShiftTabAction.run();
	}

	protected IStatus doExecute()
	{
		IStatus status = Status.OK_STATUS;
		ISourceViewer viewer = TextUtil.getSourceViewer(fEditor);
		IDocument document = viewer.getDocument();
		Point selection = viewer.getSelectedRange();
		TextEdit edit;
		// At offset 0 the tab is inserted in front and the selected text kept, e.g. x=0,y=5 leaves
		// all five characters; elsewhere the selection is replaced, and the caret ends just after
		// the tab at x+1.
		if (selection.x == 0)
		{
			edit = new InsertEdit(selection.x, "\t");
		}
		else
		{
			edit = new ReplaceEdit(selection.x, selection.y, "\t");
		}
		try
		{
			fUndoEdit = edit.apply(document);
			viewer.setSelectedRange(selection.x + 1, 0);
		}
		catch (Exception exception)
		{
			status = new Status(IStatus.ERROR,
					"com.mia.studio.transformation.ui.jface",
					exception.getMessage(), exception);
		}
		return status;
	}

	/**
	 * @return the status
	 */
	protected IStatus doUndo()
	{
		IStatus status = Status.OK_STATUS;
		// Only undoes when an edit is stored.
		if (fUndoEdit != null)
		{
			ISourceViewer viewer = TextUtil.getSourceViewer(fEditor);
			IDocument document = viewer.getDocument();
			try
			{
				fUndoEdit.apply(document);
				fUndoEdit = null;
			}
			catch (Exception exception)
			{
				status = new Status(IStatus.ERROR,
						"com.mia.studio.transformation.ui.jface",
						exception.getMessage(), exception);
			}
		}
		return status;
	}

	/**
	 * Wraps the editor's existing shift-right-tab action, if it has one.
	 * 
	 * @param editor
	 */
	public static void install(final ITextEditor editor)
	{
		final IAction action = editor.getAction("ShiftRightTab");
		if (action != null)
		{
			editor.setAction("ShiftRightTab",
					new TabOperationAction(editor, action));
		}
	}
}
