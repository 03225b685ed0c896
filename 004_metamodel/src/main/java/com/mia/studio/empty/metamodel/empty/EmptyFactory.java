package com.mia.studio.empty.metamodel.empty;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.mia.studio.empty.metamodel.empty.EmptyPackage
 * @generated
 */
public interface EmptyFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	EmptyFactory eINSTANCE = com.mia.studio.empty.metamodel.empty.impl.EmptyFactoryImpl.init();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	EmptyPackage getEmptyPackage();

} //EmptyFactory
