package com.mia.studio.empty.metamodel.empty.util;

import com.mia.studio.empty.metamodel.empty.EmptyPackage;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy; the package has no class, so every
 * object falls to {@link #defaultCase(EObject)}.
 * <!-- end-user-doc -->
 * @see com.mia.studio.empty.metamodel.empty.EmptyPackage
 * @generated
 */
public class EmptySwitch<T> {
	/**
	 * The cached model package
	 * @generated
	 */
	protected static EmptyPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * @generated
	 */
	public EmptySwitch() {
		if (modelPackage == null) {
			modelPackage = EmptyPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * @generated
	 */
	public T doSwitch(EObject theEObject) {
		return defaultCase(theEObject);
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @generated
	 */
	public T defaultCase(EObject object) {
		return null;
	}

} //EmptySwitch
