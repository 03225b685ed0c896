package com.mia.studio.transformation.ui.jface.internal.editor.action;

import com.mia.studio.transformation.ui.jface.internal.editor.IResolvableEditor;
import com.mia.studio.transformation.ui.jface.internal.editor.util.ICurrentEditorAware;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Targetable action. 
 * Run the "true" action on the focus editor
 *
 */
public class TargetableAction extends Action
{
	/**
	 * Supplies the focused editor at run time, so resolution happens per run rather than once.
	 */
	private final ICurrentEditorAware fEditorAware;
	private final IAction fDelegate;

	/**
	 * Copies id, definition id and text from action, which must be non-null; the id becomes the
	 * lookup key in the current editor.
	 */
	public TargetableAction(final ICurrentEditorAware editor, final IAction action)
	{
		super();
		fEditorAware = editor;
		fDelegate = action;
		setId(action.getId());
		setActionDefinitionId(action.getActionDefinitionId());
		setText(action.getText());
	}

	@Override
	public void run()
	{
		getActualAction().run();
	}

	/**
	 * Text editors are asked via getAction and IResolvableEditor via its action support; a
	 * TargetableAction found there is unwrapped one level to avoid resolving again. With no
	 * editor, no id or no match, the constructor's action is returned.
	 */
	public IAction getActualAction()
	{
		IAction action = fDelegate;
		final IEditorPart editor = fEditorAware.getCurrentEditor();
		final String actionID = getId();
		if (editor != null && actionID != null)
		{
			IAction editorAction = null;
			if (editor instanceof ITextEditor)
			{
				editorAction = ((ITextEditor) editor).getAction(actionID);
			}
			else if (editor instanceof IResolvableEditor)
			{
				editorAction = ((IResolvableEditor) editor).getActionSupport().getAction(actionID);				
			}
			if (editorAction instanceof TargetableAction)
			{
				editorAction = ((TargetableAction) editorAction).fDelegate; 
			}
			if (editorAction != null)
			{
				action = editorAction;
			}
		}
		return action;
	}

}
