package scriptor.trans.io.model;


/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicQARule extends BasicRule {
	/**
	 * Query and action are rule parts, which are service providers, so each part can hold services
	 * of its own.
	 */
	default BasicQARulePart getQuery() {
		return (BasicQARulePart) eGet(eClass().getEStructuralFeature("query")); //$NON-NLS-1$
	}

	default void setQuery(BasicQARulePart value) {
		eSet(eClass().getEStructuralFeature("query"), value); //$NON-NLS-1$
	}

	default BasicQARulePart getAction() {
		return (BasicQARulePart) eGet(eClass().getEStructuralFeature("action")); //$NON-NLS-1$
	}

	default void setAction(BasicQARulePart value) {
		eSet(eClass().getEStructuralFeature("action"), value); //$NON-NLS-1$
	}
}
