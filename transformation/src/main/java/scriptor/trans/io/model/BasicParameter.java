/*
 * Gives a parameter's name, typeKind and typeName, each a string read or set by feature name
 * through reflection on its EClass.
 */
package scriptor.trans.io.model;

import org.eclipse.emf.ecore.EObject;

/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicParameter extends EObject {
	default String getName() {
		return (String) eGet(eClass().getEStructuralFeature("name")); //$NON-NLS-1$
	}

	default void setName(String value) {
		eSet(eClass().getEStructuralFeature("name"), value); //$NON-NLS-1$
	}

	/**
	 * The type's kind and its name are two separate string features, each set on its own.
	 */
	default String getTypeKind() {
		return (String) eGet(eClass().getEStructuralFeature("typeKind")); //$NON-NLS-1$
	}

	default void setTypeKind(String value) {
		eSet(eClass().getEStructuralFeature("typeKind"), value); //$NON-NLS-1$
	}

	default String getTypeName() {
		return (String) eGet(eClass().getEStructuralFeature("typeName")); //$NON-NLS-1$
	}

	default void setTypeName(String value) {
		eSet(eClass().getEStructuralFeature("typeName"), value); //$NON-NLS-1$
	}
}
