/*
 * Supplies the categories of the meta-object set as the viewer input, sorted by name. inputChanged
 * remembers a MetaObjectFacade input, and getElements copies its categories into a new list and
 * sorts it on each call.
 */
package com.mia.studio.generation.ui.jface.internal.viewers.pkg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;

/**
 * Provides the categories of a MetaObject, sorted by name. The MetaObject is
 * specified as the input.
 */
public class CategoriesContentProvider implements IStructuredContentProvider {

    private MetaObjectFacade metaObject;

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Input that is not a facade, including null, leaves the previous meta-object in place, so
        // its categories keep showing.
        if (newInput instanceof MetaObjectFacade) {
            this.metaObject = (MetaObjectFacade) newInput;
        }
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return getCategories().toArray();
    }

    private List<Category> getCategories() {
        List<Category> filteredCategories = new ArrayList<Category>();
        // Without a meta-object the list stays empty and the viewer shows no rows.
        if (metaObject != null) {
            Iterator<Category> categories = metaObject.getCategories();
            while (categories.hasNext()) {
                filteredCategories.add(categories.next());
            }
            Collections.sort(filteredCategories, new Comparator<Category>() {

                @Override
                public int compare(Category cat1, Category cat2) {
                    // Names are ordered by case-sensitive String comparison, so for example Zeta
                    // sorts before alpha.
                    return cat1.getName().compareTo(cat2.getName());
                }
            });
            return filteredCategories;
        } else {
            return filteredCategories;
        }
    }
}
