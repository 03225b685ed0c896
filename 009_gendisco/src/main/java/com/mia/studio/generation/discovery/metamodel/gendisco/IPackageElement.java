/*
 * Named element tied to a package, with lists of elements it references and that reference it.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

import org.eclipse.emf.common.util.EList;

public interface IPackageElement extends INamedElement {
    IPackage getPackage();

    void setPackage( IPackage value );

    EList<IPackageElement> getReferences();

    EList<IPackageElement> getIsReferencedBy();

}
