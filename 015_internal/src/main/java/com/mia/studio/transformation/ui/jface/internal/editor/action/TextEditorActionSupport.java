/*
 * Adapts an ITextEditor to IActionSupport by passing set and get through to the editor.
 * removeAction leaves actions registered and getActionIds is always empty, so callers that iterate
 * ids see none for this support.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.action;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.texteditor.ITextEditor;

public class TextEditorActionSupport implements IActionSupport
{
	private final ITextEditor fEditor;

	public TextEditorActionSupport(ITextEditor editor)
	{
		fEditor = editor;
	}

	@Override
	public void setAction(String actionID, IAction action)
	{
		fEditor.setAction(actionID, action);
	}

	@Override
	public IAction getAction(String actionID)
	{
		return fEditor.getAction(actionID);
	}

	@Override
	public void removeAction(String actionID)
	{
		// Actions stay registered on the editor
	}

	@Override
	public List<String> getActionIds()
	{
		return Collections.emptyList();
	}
}
