package com.mia.studio.generation.discovery.metamodel.gendisco;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <p>
 * The {@link IDomain} holds a set of {@link IPackage}.
 * </p>
 */
public interface IDomain extends EObject {

	/**
	 * Returns the value of the '<em><b>Packages</b></em>' containment reference list.
	 * The list contents are of type {@link IPackage}.
	 * @return the value of the '<em>Packages</em>' containment reference list.
	 */
	EList<IPackage> getPackages();

	/**
	 * Returns the value of the '<em><b>Profiles</b></em>' containment reference list.
	 * The list contents are of type {@link IProfile}.
	 * @return the value of the '<em>Profiles</em>' containment reference list.
	 */
	EList<IProfile> getProfiles();

	/**
	 * Returns the value of the '<em><b>Projects</b></em>' containment reference list.
	 * The list contents are of type {@link IProject}.
	 * @return the value of the '<em>Projects</em>' containment reference list.
	 */
	EList<IProject> getProjects();

	/**
	 * Returns the value of the '<em><b>Reference resolver</b></em>' attribute.
	 * @return the value of the '<em>Reference resolver</em>' attribute.
	 */
	String getReferenceResolver();

	/**
	 * Sets the value of the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IDomain#getReferenceResolver <em>Reference resolver</em>}' attribute.
	 * @param value the new value of the '<em>Reference resolver</em>' attribute.
	 */
	void setReferenceResolver(String value);

	/**
	 * Returns the value of the '<em><b>Packages Groups</b></em>' containment reference list.
	 * @return the value of the '<em>Packages Groups</em>' containment reference list.
	 */
	EList<IPackageGroup> getPackagesGroups();

}
