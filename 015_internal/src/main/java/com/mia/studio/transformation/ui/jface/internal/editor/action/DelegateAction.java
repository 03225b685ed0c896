/*
 * An action that holds only ids and, when run, looks up and runs the real action under those ids
 * in its IActionSupport. Interceptor, visited once per action id, swaps each action in a source
 * support for a DelegateAction bound to a target support, copying accelerator, ids, text and
 * tooltip so the entry looks unchanged. Running the source entry then runs whatever the target
 * holds under that id.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.action;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.ui.jface.internal.utils.WorkbenchActionInspector;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Delegate an action to speciffic implementation
 * 
 */
public class DelegateAction extends Action
{
	private final IActionSupport fActionSupport;
	
	public static class Interceptor implements WorkbenchActionInspector.ActionVisitor
	{
		private final IActionSupport fSource;
		private final IActionSupport fTarget;
		
		public Interceptor(final IActionSupport source,
		                   final IActionSupport target)
		{
			super();
			fSource = source;
			fTarget = target;
		}

		@Override
		public void visitAction(final String actionID)
		{
			// Ids with no action in the source are left alone.
			final IAction action = fSource.getAction(actionID);
			if (action != null)
			{
				// We replace the existing action with a delegate action
				final IAction newAction = new DelegateAction(fTarget);
				newAction.setAccelerator(action.getAccelerator());
				newAction.setActionDefinitionId(action.getActionDefinitionId());
				newAction.setId(action.getId());
				newAction.setText(action.getText());
				newAction.setToolTipText(action.getToolTipText());
				fSource.setAction(actionID, newAction);
			}
		}
	}
	
	public DelegateAction(final IActionSupport actionSupport)
	{
		super();		
		fActionSupport = actionSupport;
	}
	
	@Override
	public void run()
	{
		// Looks up by id first and falls back to the definition id, so actionID in the debug
		// message is the definition id whenever the first lookup failed.
		IAction action = null;
		String actionID = getId();
		if (actionID != null)
		{
			action = fActionSupport.getAction(actionID);
		}
		if (action == null)
		{
			actionID = getActionDefinitionId();
			if (actionID != null)
			{
				action = fActionSupport.getAction(actionID);
			}
		}		
		// Excluding this stops endless self-recursion when the support returns this very delegate;
		// if nothing is found, run does nothing.
		if (action != null && action != this)
		{
			if (Platform.inDebugMode())
			{
				DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), MessageFormat.format("Running {0}", actionID));
			}
			action.run();
		}
	}

}
