package com.mia.studio.generation.core.util;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;

/**
 * Identifies a category by its meta-object and name, so it can be looked up again instead of
 * holding the Category object.
 */
public class CategoryReference{

	private final MetaObjectFacade fMetaObject;
	private final String fCategoryName;

	/**
	 * @param category
	 */
	public CategoryReference(Category category){
		this(category.getMetaObject(), category.getName());
	}

	/**
	 * @param metaObject
	 * @param categoryName
	 */
	public CategoryReference(MetaObjectFacade metaObject, String categoryName){
		fMetaObject = metaObject;
		fCategoryName = categoryName;
	}

	/**
	 * @return corresponding category
	 */
	public final Category getCategory(){
		// The category is looked up on every call, so a category replaced on the meta-object is
		// picked up here.
		return fMetaObject.getCategory(fCategoryName);
	}

	/**
	 * @return the meta object part to find the category
	 */
	public final MetaObjectFacade getMetaObject(){
		return fMetaObject;
	}

	/**
	 * @return category name part to find the category
	 */
	public final String getCategoryName(){
		return fCategoryName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fCategoryName == null) ? 0 : fCategoryName.hashCode());
		result = prime * result + ((fMetaObject == null) ? 0 : fMetaObject.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj){
		boolean result = obj == this;

		if (!result && obj instanceof CategoryReference){
			CategoryReference other = (CategoryReference) obj;

			// A reference with a null meta-object or a null name equals no other instance, not
			// even one with the same nulls. It still equals itself through the identity check.
			result = fMetaObject != null && fMetaObject.equals(other.fMetaObject) && fCategoryName != null
					&& fCategoryName.equals(other.fCategoryName);
		}

		return result;
	}
}
