/*
 * Gives a service's kind, body text, enabled flag, visibility, return type and parameters, each
 * reached by feature name through reflection on its EClass. The parameter list comes from eGet, so
 * changes to it act on the service itself. getProvider casts the container, which UnitResources
 * detaches when a read is given element types without Services.
 */
package scriptor.trans.io.model;

import org.eclipse.emf.common.util.EList;

/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicService extends BasicItem {
	default String getKind() {
		return (String) eGet(eClass().getEStructuralFeature("kind")); //$NON-NLS-1$
	}

	default void setKind(String value) {
		eSet(eClass().getEStructuralFeature("kind"), value); //$NON-NLS-1$
	}

	default String getBody() {
		return (String) eGet(eClass().getEStructuralFeature("body")); //$NON-NLS-1$
	}

	default void setBody(String value) {
		eSet(eClass().getEStructuralFeature("body"), value); //$NON-NLS-1$
	}

	default boolean isEnabled() {
		return (Boolean) eGet(eClass().getEStructuralFeature("enabled")); //$NON-NLS-1$
	}

	default void setEnabled(boolean value) {
		eSet(eClass().getEStructuralFeature("enabled"), value); //$NON-NLS-1$
	}

	default String getVisibility() {
		return (String) eGet(eClass().getEStructuralFeature("visibility")); //$NON-NLS-1$
	}

	default void setVisibility(String value) {
		eSet(eClass().getEStructuralFeature("visibility"), value); //$NON-NLS-1$
	}

	default String getReturnTypeKind() {
		return (String) eGet(eClass().getEStructuralFeature("returnTypeKind")); //$NON-NLS-1$
	}

	default void setReturnTypeKind(String value) {
		eSet(eClass().getEStructuralFeature("returnTypeKind"), value); //$NON-NLS-1$
	}

	default String getReturnTypeName() {
		return (String) eGet(eClass().getEStructuralFeature("returnTypeName")); //$NON-NLS-1$
	}

	default void setReturnTypeName(String value) {
		eSet(eClass().getEStructuralFeature("returnTypeName"), value); //$NON-NLS-1$
	}

	/**
	 * The cast is unchecked because eGet returns Object; nothing here checks the type of the
	 * list's elements.
	 */
	@SuppressWarnings("unchecked")
	default EList<BasicParameter> getParameters() {
		return (EList<BasicParameter>) eGet(eClass().getEStructuralFeature("parameters")); //$NON-NLS-1$
	}

	/** The service set or rule part holding the service. */
	default BasicServiceProvider getProvider() {
		// Null for a service with no container, such as one removed while a unit was read.
		return (BasicServiceProvider) eContainer();
	}
}
