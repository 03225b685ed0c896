/*
 * Named element bound to an Ecore EClass through its meta object.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

import org.eclipse.emf.ecore.EClass;

public interface IProfileElement extends INamedElement {
    EClass getMetaObject();

    void setMetaObject(EClass value);

}
