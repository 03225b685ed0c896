package scriptor.trans.io.model;

import org.eclipse.emf.common.util.EList;

/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicRule extends BasicItem {
	default boolean isEnabled() {
		// The feature must hold a Boolean, since it is unboxed here.
		return (Boolean) eGet(eClass().getEStructuralFeature("enabled")); //$NON-NLS-1$
	}

	default void setEnabled(boolean value) {
		eSet(eClass().getEStructuralFeature("enabled"), value); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	default EList<BasicRule> getSubRules() {
		// Sub-rules are contained, so removing a rule takes its sub-rules with it.
		return (EList<BasicRule>) eGet(eClass().getEStructuralFeature("subRules")); //$NON-NLS-1$
	}

	/** The rule holding this sub-rule, or null for a root rule. */
	default BasicRule getParent() {
		// Depends only on the container's type, so a rule held by a rule set gives null.
		return eContainer() instanceof BasicRule ? (BasicRule) eContainer() : null;
	}
}
