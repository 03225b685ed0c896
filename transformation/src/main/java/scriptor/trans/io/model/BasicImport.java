package scriptor.trans.io.model;

import org.eclipse.emf.ecore.EObject;

/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicImport extends EObject {
	default String getName() {
		return (String) eGet(eClass().getEStructuralFeature("name")); //$NON-NLS-1$
	}

	default void setName(String value) {
		eSet(eClass().getEStructuralFeature("name"), value); //$NON-NLS-1$
	}
}
