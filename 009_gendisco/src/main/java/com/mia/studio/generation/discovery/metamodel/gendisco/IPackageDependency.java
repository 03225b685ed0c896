/*
 * EMF object linking a source package to a target package, with the package elements it uses.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface IPackageDependency extends EObject {
	IPackage getTarget();

	void setTarget(IPackage value);

	EList<IPackageElement> getUsedElements();

	IPackage getSource();

	void setSource(IPackage value);

}
