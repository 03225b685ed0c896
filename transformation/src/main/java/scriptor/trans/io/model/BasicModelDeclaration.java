/*
 * Reads and writes the modelID, metaModel and direction features of a model declaration by name,
 * so each call looks the feature up in the object's EClass through EMF reflection.
 */
package scriptor.trans.io.model;

import org.eclipse.emf.ecore.EObject;
import scriptor.trans.common.DirectionKind;

/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicModelDeclaration extends EObject {
	default String getModelID() {
		return (String) eGet(eClass().getEStructuralFeature("modelID")); //$NON-NLS-1$
	}

	default void setModelID(String value) {
		eSet(eClass().getEStructuralFeature("modelID"), value); //$NON-NLS-1$
	}

	/**
	 * ProjectUnitReader.readArtefact adds this name to an artefact's metamodels when it is
	 * non-null and not yet listed there.
	 */
	default String getMetaModel() {
		return (String) eGet(eClass().getEStructuralFeature("metaModel")); //$NON-NLS-1$
	}

	default void setMetaModel(String value) {
		eSet(eClass().getEStructuralFeature("metaModel"), value); //$NON-NLS-1$
	}

	default DirectionKind getDirection() {
		return (DirectionKind) eGet(eClass().getEStructuralFeature("direction")); //$NON-NLS-1$
	}

	default void setDirection(DirectionKind value) {
		eSet(eClass().getEStructuralFeature("direction"), value); //$NON-NLS-1$
	}
}
