package com.mia.studio.common.artefact.metamodel.artefact.util;

import com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefactCatalog;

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
 * @see com.mia.studio.common.artefact.metamodel.artefact.ArtefactPackage
 * @generated
 */
public class ArtefactSwitch<T> {
	/**
	 * The cached model package
	 * @generated
	 */
	protected static ArtefactPackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 * @generated
	 */
	public ArtefactSwitch() {
		if (modelPackage == null) {
			modelPackage = ArtefactPackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * @generated
	 */
	public T doSwitch(EObject theEObject) {
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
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
	 * @generated
	 */
	protected T doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case ArtefactPackage.MS_ARTEFACT_CATALOG: {
				MSArtefactCatalog msArtefactCatalog = (MSArtefactCatalog)theEObject;
				T result = caseMSArtefactCatalog(msArtefactCatalog);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case ArtefactPackage.MS_ARTEFACT: {
				MSArtefact msArtefact = (MSArtefact)theEObject;
				T result = caseMSArtefact(msArtefact);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MS Artefact Catalog</em>'.
	 * @generated
	 */
	public T caseMSArtefactCatalog(MSArtefactCatalog object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>MS Artefact</em>'.
	 * @generated
	 */
	public T caseMSArtefact(MSArtefact object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @generated
	 */
	public T defaultCase(EObject object) {
		return null;
	}

}
