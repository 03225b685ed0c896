package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPropertyAware;

/**
 *	Concrete {@link AbstractMacroPropertyLifecycleOperation lifecycle operation}
 *	managing the <em>post-action</em> of a 
 *	generation step.
 */
public class PostActionLifecycleOperation extends AbstractMacroPropertyLifecycleOperation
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
	public PostActionLifecycleOperation(MacroPropertyAware aGenerationStep, boolean forCreation, String defaultContent)
	{
		super(aGenerationStep, forCreation, defaultContent);
	}

	/** @see AbstractMacroPropertyLifecycleOperation#getLabel(MacroPropertyAware, boolean) */
	protected String getLabel(MacroPropertyAware step, boolean forCreation)
	{
		String format = null;
		if (forCreation)
		{
			format = Messages.PostActionLifecycleOperation_AddPostAction;
		}
		else
		{
			format = Messages.PostActionLifecycleOperation_RemovePostAction;
		}
	
		return MessageFormat.format(format, step.getName());
	}

	/** @see AbstractMacroPropertyLifecycleOperation#basicAdd(MacroPropertyAware, String) */
	protected MOFAction basicAdd(MacroPropertyAware step, String content)
	{
		// Creates the post-action from the content. Unlike the pre-condition and post-write
		// variants, this never reuses an action that may already exist.
		MacroPostaction postaction = step.newPostaction(content);
		// The new action is handed to postAddition only after it exists, so that hook always gets
		// a non-null action.
		postAddition(postaction);
		return postaction;
	}

	/** @see AbstractMacroPropertyLifecycleOperation#basicRemove(MacroPropertyAware) */
	protected void basicRemove(MacroPropertyAware step)
	{
		// If the step has no post-action, removal does nothing, so calling it again is harmless.
		MacroPostaction action = step.getPostAction();
		if (action != null)
		{
			// beforeRemoval runs while the action is still attached to the step, before
			// removePostaction detaches it.
			beforeRemoval(action);
			step.removePostaction();
		}
	}

	/** @see AbstractMacroPropertyLifecycleOperation#basicGetContent(MacroPropertyAware) */
	protected String basicGetContent(MacroPropertyAware step)
	{
		// Returns null when the step has no post-action, which callers must tell apart from empty
		// source.
		String content = null;
		MacroPostaction postAction = step.getPostAction();
		if (postAction != null)
		{
			content = postAction.getSource();
		}
		return content;
	}

}
