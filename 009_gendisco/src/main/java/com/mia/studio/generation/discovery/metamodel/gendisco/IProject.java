/*
 * Named project holding project elements, with a metamodel name and a location stored as strings.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

import org.eclipse.emf.common.util.EList;

public interface IProject extends INamedElement {
    EList<IProjectElement> getContent();

    String getMetamodel();

    void setMetamodel( String value );

    String getLocation();

    void setLocation( String value );

}
