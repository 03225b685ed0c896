/*
 * Describes what a package editor is opened on: the package element being edited, its owning
 * package and artefact, the categories and meta object in use, the scriptor, and whether the input
 * may be changed.
 */
package com.mia.studio.generation.ui.jface.internal.editor.pkg;

import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;

public interface IPackageEditorInput extends IEditorInput {

	public PackageElement getPackageElement();

	public void setPackageElement(PackageElement element);

	public scriptor.generic.kernel.Package getPackage();

	public List<Category> getCategories();

	public void setCategories(List<Category> categories);

	public MetaObjectFacade getMetaObject();

	public void setMetaObject(MetaObjectFacade metaObject);

	/**
	 * PackageEditionInfo logs this CoreException and answers null when a Scriptor adapter is
	 * requested.
	 */
	public Scriptor getScriptor() throws CoreException;

	public MSPackage getArtefact();

	public boolean isReadOnly();

}
