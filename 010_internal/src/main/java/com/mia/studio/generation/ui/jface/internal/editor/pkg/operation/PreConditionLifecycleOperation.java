package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPropertyAware;

/**
 *	Concrete {@link AbstractMacroPropertyLifecycleOperation lifecycle operation}
 *	managing the <em>precondition</em> of a 
 *	generation step.
 */
public class PreConditionLifecycleOperation extends AbstractMacroPropertyLifecycleOperation
{

	/**	 	
	 *	Creates a new operation on the property of the given
	 *	generation step for either deletion or addition and allowing 
	 *	the given string as condition.
	 *	@param aGenerationStep	The generation step holding the property.
	 *	@param forCreation		Whether this operation is responsible to
	 *							create the property.
	 *	@param defaultContent	The default content.
	 */
	public PreConditionLifecycleOperation(MacroPropertyAware aGenerationStep, boolean forCreation, String defaultContent)
	{
		super(aGenerationStep, forCreation, defaultContent);
	}

	/** @see AbstractMacroPropertyLifecycleOperation#getLabel(MacroPropertyAware, boolean) */
	protected String getLabel(MacroPropertyAware step, boolean forCreation)
	{
		String format = null;
		if (forCreation)
		{
			format = Messages.PreConditionLifecycleOperation_AddPrecondition;
		}
		else
		{
			format = Messages.PreConditionLifecycleOperation_RemovePrecondtion;
		}
	
		return MessageFormat.format(format, step.getName());
	}

	/** @see AbstractMacroPropertyLifecycleOperation#basicAdd(MacroPropertyAware, String) */
	protected MOFAction basicAdd(MacroPropertyAware step, String content)
	{
		// Reuses an existing precondition by overwriting its source. Only when there is none is a
		// new one created, so the step never holds two.
		MOFAction action = step.getPreCondition();

		if (action == null)
		{
			action = step.newPrecondition(content);
		}
		else
		{
			action.setSource(content);
		}
		
		// postAddition receives the action in both cases, whether it was reused or newly created.
		postAddition(action);
		return action;
	}

	/** @see AbstractMacroPropertyLifecycleOperation#basicRemove(MacroPropertyAware) */
	protected void basicRemove(MacroPropertyAware step)
	{
		// Removal does nothing when the step has no precondition.
		MOFAction precondition = step.getPreCondition();
		if (precondition != null)
		{
			// beforeRemoval runs before the precondition is detached from the step.
			beforeRemoval(precondition);
			step.removePrecondition();
		}
	}

	/** @see AbstractMacroPropertyLifecycleOperation#basicGetContent(MacroPropertyAware) */
	protected String basicGetContent(MacroPropertyAware step)
	{
		// Returns null when the step has no precondition.
		String content = null;
		MacroCondition action = step.getPreCondition();
		if (action != null)
		{
			content = action.getSource();
		}
		return content;
	}

}
