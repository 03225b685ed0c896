package com.mia.studio.generation.core.util;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.TypeKind;

/**
 * A wrapper for a declaration which resolves the category of the declaration through a category reference.
 */
public class DeclarationWrapper implements IActionDeclaration{

	/** Wrapped declaration */
	private final IActionDeclaration fDeclaration;
	/** Reference to the category of the declaration */
	private final CategoryReference fCategoryRef;

	/**
	 * @param declaration
	 *            wrapped declaration
	 */
	public DeclarationWrapper(IActionDeclaration declaration){
		fDeclaration = declaration;
		// Only the category reference is kept. getCategory resolves it again on every call instead
		// of returning the category captured here.
		fCategoryRef = new CategoryReference(declaration.getCategory());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see scriptor.generic.kernel.IActionDeclaration#getSignature()
	 */
	@Override
	public ManageableAction.Signature getSignature(){
		return fDeclaration.getSignature();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see scriptor.generic.kernel.IActionDeclaration#getCategory()
	 */
	@Override
	public Category getCategory(){
		return fCategoryRef.getCategory();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see scriptor.generic.kernel.IActionDeclaration#getName()
	 */
	@Override
	public String getName(){
		return fDeclaration.getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see scriptor.generic.kernel.IActionDeclaration#getParameters()
	 */
	@Override
	public ManageableAction.Parameter[] getParameters(){
		return fDeclaration.getParameters();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see scriptor.generic.kernel.IActionDeclaration#getReturnType()
	 */
	@Override
	public TypeKind getReturnType(){
		return fDeclaration.getReturnType();
	}
}
