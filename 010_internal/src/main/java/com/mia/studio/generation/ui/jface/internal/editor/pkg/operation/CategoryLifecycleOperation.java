/*
 * Adds or removes a named category on a meta object as one undoable edit. One boolean chooses the
 * step: execute runs the chosen basic step and undo runs the other. Both paths save the package
 * editor afterwards and return the step's status. Adding a name that already exists gives an ERROR
 * status, and removing an absent name gives a CANCEL status; neither changes the model. The
 * category made by the last successful add stays available to callers.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg.operation;

import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;

public class CategoryLifecycleOperation extends AbstractPackageEditionOperation {

	private final MetaObjectFacade metaObject;
	private final String categoryName;
	private final boolean create;
	/**
	 * Set only by a successful add and cleared at the start of every add and remove. It is
	 * therefore null after any removal or failed add.
	 */
	private Category creationResult;

	public CategoryLifecycleOperation(MetaObjectFacade metaObject, String categoryName, boolean forCreation) {
		super(getLabel(forCreation));

		Assert.isNotNull(metaObject);
		Assert.isNotNull(categoryName);

		this.metaObject = metaObject;
		this.categoryName = categoryName;
		this.create = forCreation;
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		IStatus result = null;

		if (create) {
			result = basicAddCategory();
		} else {
			result = basicRemoveCategory();
		}

		savePackageEditor(monitor);
		return result;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return execute(monitor, info);
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		IStatus result = null;

		if (create) {
			result = basicRemoveCategory();
		} else {
			result = basicAddCategory();
		}

		savePackageEditor(monitor);
		return result;
	}

	private IStatus basicAddCategory() {
		creationResult = null;
		IStatus status = Status.OK_STATUS;

		// Duplicate check by name: adding "Utils" when "Utils" already exists returns ERROR and
		// leaves creationResult null.
		if (metaObject.getCategory(categoryName) != null) {
			status = new Status(IStatus.ERROR, "com.mia.studio.generation.ui.jface", //$NON-NLS-1$
					MessageFormat.format(Messages.GenerationViewUtils_CategoryAlreadyExists, categoryName));
		} else {
			Category category = metaObject.addCategory(categoryName);
			notifyViewAndRevealCategory(category);
			markDirty(true);
			creationResult = category;
		}

		return status;
	}

	private IStatus basicRemoveCategory() {
		creationResult = null;
		Category category = metaObject.getCategory(categoryName);
		IStatus status = null;

		if (category != null) {
			category.remove();

			// After removal the view reveals the first remaining category. When none remain,
			// category still refers to the removed one, and that object is passed to reveal.
			Iterator<Category> iterator = metaObject.getCategories();
			if ((iterator != null) && iterator.hasNext()) {
				category = iterator.next();
			}

			notifyViewAndRevealCategory(category);
			markDirty(true);
			status = Status.OK_STATUS;
		} else {
			// A missing category is reported as CANCEL with no message, not as ERROR.
			status = new Status(IStatus.CANCEL, "com.mia.studio.generation.ui.jface", null); //$NON-NLS-1$
		}

		return status;
	}

	private static String getLabel(boolean forCreation) {
		// Builds the label from the Add or Remove message followed by "Category", separated by a
		// space.
		return MessageFormat.format("{0} {1}", (forCreation ? Messages.CategoriesView_Add //$NON-NLS-1$
				: Messages.CategoriesView_Remove), "Category"); //$NON-NLS-1$
	}

	public Category getCreationResult() {
		return creationResult;
	}
}
