package scriptor.trans.io.model;

import org.eclipse.emf.ecore.EObject;

/**
 * An abstract element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicItem extends EObject {
	/**
	 * Every implementing class must declare "name" and "documentation"; the reader copies both
	 * into the artefact header.
	 */
	default String getName() {
		return (String) eGet(eClass().getEStructuralFeature("name")); //$NON-NLS-1$
	}

	default void setName(String value) {
		eSet(eClass().getEStructuralFeature("name"), value); //$NON-NLS-1$
	}

	default String getDocumentation() {
		return (String) eGet(eClass().getEStructuralFeature("documentation")); //$NON-NLS-1$
	}

	default void setDocumentation(String value) {
		eSet(eClass().getEStructuralFeature("documentation"), value); //$NON-NLS-1$
	}
}
