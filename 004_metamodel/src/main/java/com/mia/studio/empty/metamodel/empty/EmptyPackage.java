package com.mia.studio.empty.metamodel.empty;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * <!-- begin-user-doc -->
 * The <b>Package</b> for the model.
 * It contains accessors for the meta objects to represent
 * <ul>
 *   <li>each class,</li>
 *   <li>each feature of each class,</li>
 *   <li>each operation of each class,</li>
 *   <li>each enum,</li>
 *   <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * @see com.mia.studio.empty.metamodel.empty.EmptyFactory
 * @model kind="package"
 * @generated
 */
public interface EmptyPackage extends EPackage {
	/**
	 * The package name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNAME = "empty";

	/**
	 * The package namespace URI.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_URI = "empty";

	/**
	 * The package namespace name.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	String eNS_PREFIX = "empty";

	/**
	 * The singleton instance of the package.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	EmptyPackage eINSTANCE = com.mia.studio.empty.metamodel.empty.impl.EmptyPackageImpl.init();

	/**
	 * Returns the meta object for class '{@link com.mia.studio.empty.metamodel.empty.AEnlever <em>AEnlever</em>}'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for class '<em>AEnlever</em>'.
	 * @see com.mia.studio.empty.metamodel.empty.AEnlever
	 * @generated
	 */
	EClass getAEnlever();

	/**
	 * Returns the factory that creates the instances of the model.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	EmptyFactory getEmptyFactory();

	/**
	 * <!-- begin-user-doc -->
	 * Defines literals for the meta objects that represent
	 * <ul>
	 *   <li>each class,</li>
	 *   <li>each feature of each class,</li>
	 *   <li>each operation of each class,</li>
	 *   <li>each enum,</li>
	 *   <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * @generated
	 */
	interface Literals {
		/**
		 * The meta object literal for the '{@link com.mia.studio.empty.metamodel.empty.AEnlever <em>AEnlever</em>}' class.
		 * <!-- begin-user-doc -->
		 * <!-- end-user-doc -->
		 * @see com.mia.studio.empty.metamodel.empty.AEnlever
		 * @see com.mia.studio.empty.metamodel.empty.impl.EmptyPackageImpl#getAEnlever()
		 * @generated
		 */
		EClass AENLEVER = eINSTANCE.getAEnlever();

	}

} //EmptyPackage
