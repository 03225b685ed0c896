/*
 * Gives a rule set's multiplePasses flag and its single root rule, the top of its rule tree, each
 * found by feature name.
 */
package scriptor.trans.io.model;


/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicRuleSet extends BasicProjectUnit, BasicModelDeclarationUnit, BasicServiceProvider {
	default boolean isMultiplePasses() {
		return (Boolean) eGet(eClass().getEStructuralFeature("multiplePasses")); //$NON-NLS-1$
	}

	default void setMultiplePasses(boolean value) {
		eSet(eClass().getEStructuralFeature("multiplePasses"), value); //$NON-NLS-1$
	}

	/**
	 * A reader asked for element types that leave out Rules removes this rule, so this then
	 * returns null.
	 */
	default BasicRule getRootRule() {
		return (BasicRule) eGet(eClass().getEStructuralFeature("rootRule")); //$NON-NLS-1$
	}

	default void setRootRule(BasicRule value) {
		eSet(eClass().getEStructuralFeature("rootRule"), value); //$NON-NLS-1$
	}
}
