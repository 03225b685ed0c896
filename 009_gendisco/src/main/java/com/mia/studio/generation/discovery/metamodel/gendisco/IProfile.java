/*
 * Project element that owns a list of profile elements.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

import org.eclipse.emf.common.util.EList;

public interface IProfile extends IProjectElement {

    EList<IProfileElement> getOwnedElements();

}
