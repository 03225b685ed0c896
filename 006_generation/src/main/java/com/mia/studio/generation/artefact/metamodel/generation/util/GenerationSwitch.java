package com.mia.studio.generation.artefact.metamodel.generation.util;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackageSystem;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * <!-- end-user-doc -->
 * @see com.mia.studio.generation.artefact.metamodel.generation.GenerationPackage
 * @generated
 */
public class GenerationSwitch<T> {
	/**
	 * The cached model package
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected static GenerationPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public GenerationSwitch() {
		if (modelPackage == null) {
			modelPackage = GenerationPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	public T doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	protected T doSwitch(EClass theEClass, EObject theEObject) {
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else {
			List<EClass> eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch(eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	protected T doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case 0: { // MSGenerationArtefact
				MSGenerationArtefact msGenerationArtefact = (MSGenerationArtefact)theEObject;
				T result = caseMSGenerationArtefact(msGenerationArtefact);
				if (result == null) result = caseMSArtefact(msGenerationArtefact);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: { // MSPackage
				MSPackage msPackage = (MSPackage)theEObject;
				T result = caseMSPackage(msPackage);
				if (result == null) result = caseMSGenerationArtefact(msPackage);
				if (result == null) result = caseMSArtefact(msPackage);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 2: { // MSProfile
				MSProfile msProfile = (MSProfile)theEObject;
				T result = caseMSProfile(msProfile);
				if (result == null) result = caseMSGenerationArtefact(msProfile);
				if (result == null) result = caseMSArtefact(msProfile);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 3: { // MSPackageSystem
				MSPackageSystem msPackageSystem = (MSPackageSystem)theEObject;
				T result = caseMSPackageSystem(msPackageSystem);
				if (result == null) result = caseMSPackage(msPackageSystem);
				if (result == null) result = caseMSGenerationArtefact(msPackageSystem);
				if (result == null) result = caseMSArtefact(msPackageSystem);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MS Generation Artefact</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MS Generation Artefact</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMSGenerationArtefact(MSGenerationArtefact object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MS Package</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MS Package</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMSPackage(MSPackage object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MS Profile</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MS Profile</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMSProfile(MSProfile object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MS Package System</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MS Package System</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMSPackageSystem(MSPackageSystem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MS Artefact</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>MS Artefact</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseMSArtefact(MSArtefact object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * <!-- begin-user-doc -->
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * <!-- end-user-doc -->
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T defaultCase(EObject object) {
		return null;
	}

} //GenerationSwitch
