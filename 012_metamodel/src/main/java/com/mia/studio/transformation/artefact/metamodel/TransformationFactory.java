package com.mia.studio.transformation.artefact.metamodel;

import com.mia.studio.transformation.artefact.metamodel.impl.TransformationFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface TransformationFactory extends EFactory {

	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	TransformationFactory eINSTANCE = TransformationFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>MS Rule Set</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>MS Rule Set</em>'.
	 * @generated
	 */
	MSRuleSet createMSRuleSet();

	/**
	 * Returns a new object of class '<em>MS Service Set</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>MS Service Set</em>'.
	 * @generated
	 */
	MSServiceSet createMSServiceSet();

	/**
	 * Returns a new object of class '<em>MS Transformation Scenario</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return a new object of class '<em>MS Transformation Scenario</em>'.
	 * @generated
	 */
	MSTransformationScenario createMSTransformationScenario();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the package supported by this factory.
	 * @generated
	 */
	TransformationPackage getTransformationPackage();

}
