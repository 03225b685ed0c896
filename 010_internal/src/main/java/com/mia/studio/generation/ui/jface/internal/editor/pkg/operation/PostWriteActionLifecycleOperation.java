package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;

import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.MacroPropertyAware;

/**
 *	Concrete {@link AbstractMacroPropertyLifecycleOperation lifecycle operation}
 *	managing the <em>post-write action</em> of a 
 *	{@link FileTemplate}.
 */
public class PostWriteActionLifecycleOperation extends AbstractMacroPropertyLifecycleOperation
{

	/**	 	
	 *	Creates a new operation on the property of the given
	 *	file template for either deletion or addition and allowing 
	 *	the given string as action.
	 *	@param aFileTemplate			The file template holding the action.
	 *	@param forCreation				Whether this operation is responsible to
	 *									create the property.
	 *	@param defaultContent			The default content.
	 */
	public PostWriteActionLifecycleOperation(FileTemplate aFileTemplate, boolean forCreation, String defaultContent)
	{
		super(aFileTemplate, forCreation, defaultContent);
	}

	/** @see AbstractMacroPropertyLifecycleOperation#getLabel(MacroPropertyAware, boolean) */
	protected String getLabel(MacroPropertyAware step, boolean forCreation)
	{
		String format = null;
		if (forCreation)
		{
			format = Messages.PostWriteActionLifecycleOperation_AddPostWriteAction;
		}
		else
		{
			format = Messages.PostWriteActionLifecycleOperation_RemovePostWriteAction;
		}
	
		return MessageFormat.format(format, step.getName());
	}

	/** @see AbstractMacroPropertyLifecycleOperation#basicAdd(MacroPropertyAware, String) */
	protected MOFAction basicAdd(MacroPropertyAware step, String content)
	{
		// Only file templates carry a post-write action. The constructor takes a FileTemplate, so
		// this cast holds for the step it was given.
		FileTemplate ftl = (FileTemplate)step;
		MOFAction action = ftl.getPostWriteAction();
		
		// If the action already exists, its source is replaced in place. A second add never
		// creates a duplicate action.
		if (action == null)
		{
			action = ((FileTemplate)step).newPostWriteAction(content);
		}
		else
		{
			action.setSource(content);
		}
		
		postAddition(action);
		return action;
	}

	/** @see AbstractMacroPropertyLifecycleOperation#basicRemove(MacroPropertyAware) */
	protected void basicRemove(MacroPropertyAware step)
	{
		MacroPostWriteAction postWriteAction = ((FileTemplate)step).getPostWriteAction();
		if (postWriteAction != null)
		{
			// beforeRemoval sees the action while it is still attached. The action is then removed
			// and the template's reference cleared, so getPostWriteAction returns null afterwards.
			beforeRemoval(postWriteAction);
			postWriteAction.remove();
			((FileTemplate)step).setPostWriteAction(null);
		}
	}

	/** @see AbstractMacroPropertyLifecycleOperation#basicGetContent(MacroPropertyAware) */
	protected String basicGetContent(MacroPropertyAware step)
	{
		// Returns null when the template has no post-write action.
		String content = null;
		MacroPostWriteAction postAction = ((FileTemplate)step).getPostWriteAction();
		if (postAction != null)
		{
			content = postAction.getSource();
		}
	
		return content;
	}

}
