package com.mia.studio.generation.artefact.metamodel.generation;

import com.mia.studio.generation.artefact.metamodel.generation.impl.GenerationFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage
 * @generated
 */
public interface GenerationFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	GenerationFactory eINSTANCE = GenerationFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>MS Generation Artefact</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>MS Generation Artefact</em>'.
	 * @generated
	 */
	MSGenerationArtefact createMSGenerationArtefact();

	/**
	 * Returns a new object of class '<em>MS Package</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>MS Package</em>'.
	 * @generated
	 */
	MSPackage createMSPackage();

	/**
	 * Returns a new object of class '<em>MS Package System</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>MS Package System</em>'.
	 * @generated
	 */
	MSPackageSystem createMSPackageSystem();

	/**
	 * Returns a new object of class '<em>MS Profile</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>MS Profile</em>'.
	 * @generated
	 */
	MSProfile createMSProfile();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	GenerationPackage getGenerationPackage();

} //GenerationFactory
