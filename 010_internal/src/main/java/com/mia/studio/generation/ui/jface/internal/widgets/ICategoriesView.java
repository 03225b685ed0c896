/*
 * Declares what callers can do with a category table: read and set the selected categories, listen
 * to selection changes, switch to new packages and a new meta object, check whether the selection
 * can be removed, start an in-place rename and refresh the rows.
 */
package com.mia.studio.generation.ui.jface.internal.widgets;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;

public interface ICategoriesView
{
	public abstract boolean canRemoveSelection();

	public abstract List<Category> getSelectedCategories();
		
	public abstract List<String> getSelectedCategoryNames();
	
	/**
	 * Replaces packages and meta object together; in CategoriesView this also moves the package
	 * listener and resets the viewer input.
	 */
	public abstract void updateWith(List<Package> newPackages, MetaObjectFacade newMetaObject);

	public abstract List<Package> getPackages();

	public abstract MetaObjectFacade getMetaObject();

	public abstract void setSelectedElements(Iterator<Category> iterator);

	public abstract void addSelectionChangedListener(
			ISelectionChangedListener selectionChangedListener);

	public abstract void removeSelectionChangedListener(
			ISelectionChangedListener selectionChangedListener);

	public abstract boolean isReadOnly();

	public abstract void setDefaultSelection();

	public abstract void setDefaultSelection(List<String> categoryNames,
			boolean forceSelection);

	public abstract void actionEditSelection();

	public abstract void refresh(boolean updateLabels);

}
