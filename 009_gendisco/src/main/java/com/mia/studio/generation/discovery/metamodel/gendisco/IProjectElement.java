/*
 * Named element with a string location and a list of related projects.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

import org.eclipse.emf.common.util.EList;

public interface IProjectElement extends INamedElement {

    EList<IProject> getProjects();

    String getLocation();

    void setLocation(String value);

}
