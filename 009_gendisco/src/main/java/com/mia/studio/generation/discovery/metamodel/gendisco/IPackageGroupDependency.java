/*
 * EMF object linking a source package group to a target package group, with the packages it uses.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface IPackageGroupDependency extends EObject {
	IPackageGroup getSource();

	void setSource(IPackageGroup value);

	IPackageGroup getTarget();

	void setTarget(IPackageGroup value);

	EList<IPackage> getUsedElements();

}
