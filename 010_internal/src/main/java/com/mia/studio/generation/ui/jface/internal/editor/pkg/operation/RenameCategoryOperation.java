/*
 * Renames a category as an undoable editor operation: execute and redo apply the new name, undo
 * restores the old one, and each then saves the package editor. All three go through one step that
 * checks the category first and returns a CANCEL status instead of renaming when the check fails.
 * On success that step renames the category, notifies the view and marks the editor dirty.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.generic.kernel.Category;

/**
 *	An undoable operation renaming a category.
 */
public class RenameCategoryOperation extends AbstractPackageEditionOperation
{	
	private final Category category;
	private final String oldName;
	private final String newName;
	
	/**
	 *	Creates a new undoable operation that will rename the given category 
	 *	when
	 *	{@link #execute(IProgressMonitor, IAdaptable) executed}.
	 *	@param aCategory	The category to rename.
	 *	@param newName		The new category name.
	 */
	public RenameCategoryOperation(Category aCategory, String newName)
	{
		super(MessageFormat.format(Messages.RenameCategoryOperation_RenameCategory, aCategory.getName()));
		this.category = aCategory;
		
		this.newName = newName;
		// The old name is taken when the operation is built, so undo restores the name the
		// category had at that moment, not at execute time.
		this.oldName = aCategory.getName();
	}
	
	public IStatus execute(IProgressMonitor monitor, IAdaptable info)	throws ExecutionException
	{
		IStatus result = updateCategoryName(this.newName);
		// The save runs even when the rename was refused and the status is CANCEL.
		savePackageEditor(monitor);

		return result;
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info)	throws ExecutionException
	{
		return execute(monitor, info);
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info)	throws ExecutionException
	{
		IStatus result = updateCategoryName(this.oldName);

		savePackageEditor(monitor);
		return result;
	}
	
	private IStatus updateCategoryName(String newCategoryName)
	{
		IStatus result = Status.OK_STATUS;
		String invalidMessage = null;
		
		if (this.category == null || this.category.isRemoved())
		{
			invalidMessage = Messages.RenameCategoryOperation_CategoryRemoved;
		}
		else if(this.category.isSystem())
		{
			invalidMessage = MessageFormat.format(Messages.RenameCategoryOperation_ReadOnlyCategory,this.category.getName());
		}
		else
		{
			Category cat = this.category.getMetaObject().getCategory(newCategoryName);
			// The equals test stops a category from counting as its own duplicate; renaming "A" to
			// "A" finds "A" itself and still succeeds.
			if (cat != null && ! this.category.equals(cat))
			{
				invalidMessage = MessageFormat.format(Messages.GenerationViewUtils_CategoryAlreadyExists, newCategoryName);
			}
		}
	
		if (invalidMessage != null)
		{
			// A refused rename yields CANCEL rather than ERROR.
			result = new Status(IStatus.CANCEL, "com.mia.studio.generation.ui.jface", invalidMessage); //$NON-NLS-1$
		}
		else
		{
			this.category.rename(newCategoryName);
			notifyViewAndRevealCategory(this.category);
			
			markDirty(true);
		}
		return result;
	}

}
