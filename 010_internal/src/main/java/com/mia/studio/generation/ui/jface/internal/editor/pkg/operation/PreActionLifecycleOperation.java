package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MacroPropertyAware;

/**
 *	Concrete {@link AbstractMacroPropertyLifecycleOperation lifecycle operation}
 *	managing the <em>pre-action</em> of a 
 *	generation step.
 */
public class PreActionLifecycleOperation extends AbstractMacroPropertyLifecycleOperation
{

	/**	 	
	 *	Creates a new operation on the property of the given
	 *	generation step for either deletion or addition and allowing 
	 *	the given string as action.
	 *	@param aGenerationStep		The generation step holding the action.
	 *	@param forCreation			Whether this operation is responsible to
	 *								create the property.
	 *	@param defaultContent		The default content.
	 */
	public PreActionLifecycleOperation(MacroPropertyAware aGenerationStep, boolean forCreation, String defaultContent)
	{
		super(aGenerationStep, forCreation, defaultContent);
	}

	/** @see AbstractMacroPropertyLifecycleOperation#getLabel(MacroPropertyAware, boolean) */
	protected String getLabel(MacroPropertyAware step, boolean forCreation)
	{
		String format = null;
		if (forCreation)
		{
			format = Messages.PreActionLifecycleOperation_AddPreAction;
		}
		else
		{
			format = Messages.PreActionLifecycleOperation_RemovePreAction;
		}
	
		return MessageFormat.format(format, step.getName());
	}

	/** @see AbstractMacroPropertyLifecycleOperation#basicAdd(MacroPropertyAware, String) */
	protected MOFAction basicAdd(MacroPropertyAware step, String content)
	{
		// Always asks the step for a new pre-action. Whatever newPreAction does with an existing
		// one is left to the step.
		MOFAction action = step.newPreAction(content);
		// Runs only after the action exists, so the hook never receives null.
		postAddition(action);
		return action;
	}

	/** @see AbstractMacroPropertyLifecycleOperation#basicRemove(MacroPropertyAware) */
	protected void basicRemove(MacroPropertyAware step)
	{
		// Removal does nothing when there is no pre-action, so a repeated undo or redo is
		// harmless.
		MOFAction action = step.getPreAction();
		if (action != null)
		{
			// beforeRemoval must run before removePreaction, while the action is still reachable
			// from the step.
			beforeRemoval(action);
			step.removePreaction();
		}
	}

	/** @see AbstractMacroPropertyLifecycleOperation#basicGetContent(MacroPropertyAware) */
	protected String basicGetContent(MacroPropertyAware step)
	{
		// Returns null when the step has no pre-action.
		String content = null;
		MacroPreAction action = step.getPreAction();
		if (action != null)
		{
			content = action.getSource();
		}
		return content;
	}

}
