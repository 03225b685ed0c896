package com.mia.studio.generation.discovery.metamodel.gendisco;

import org.eclipse.emf.common.util.EList;

/**
 * <p>
 * The {@link IPackage} represents a set of templates, macros and services.
 * </p>
 */
public interface IPackage extends IProjectElement {

	/**
	 * Returns the value of the '<em><b>Extends</b></em>' reference.
	 * @return the value of the '<em>Extends</em>' reference.
	 */
	IPackage getExtends();

	/**
	 * Sets the value of the '{@link com.mia.studio.generation.discovery.metamodel.gendisco.IPackage#getExtends <em>Extends</em>}' reference.
	 * @param value the new value of the '<em>Extends</em>' reference.
	 */
	void setExtends(IPackage value);

	/**
	 * Returns the value of the '<em><b>Is Extended By</b></em>' reference list.
	 * The list contents are of type {@link IPackage}.
	 * @return the value of the '<em>Is Extended By</em>' reference list.
	 */
	EList<IPackage> getIsExtendedBy();

	/**
	 * Returns the value of the '<em><b>Owned Elements</b></em>' containment reference list.
	 * The list contents are of type {@link IPackageElement}.
	 * @return the value of the '<em>Owned Elements</em>' containment reference list.
	 */
	EList<IPackageElement> getOwnedElements();

	/**
	 * Returns the value of the '<em><b>Dependencies</b></em>' containment reference list.
	 * The list contents are of type {@link IPackageDependency}.
	 * @return the value of the '<em>Dependencies</em>' containment reference list.
	 */
	EList<IPackageDependency> getDependencies();

	/**
	 * Returns the value of the '<em><b>Is Referenced By</b></em>' reference list.
	 * The list contents are of type {@link IPackage}.
	 * @return the value of the '<em>Is Referenced By</em>' reference list.
	 */
	EList<IPackage> getIsReferencedBy();

}
