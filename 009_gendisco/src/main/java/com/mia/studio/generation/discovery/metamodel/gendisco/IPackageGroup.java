/*
 * Named group holding packages, its dependencies on other groups, and the groups referencing it.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

import org.eclipse.emf.common.util.EList;

public interface IPackageGroup extends INamedElement {
    EList<IPackage> getContent();

    EList<IPackageGroupDependency> getDependencies();

    EList<IPackageGroup> getIsReferencedBy();

}
