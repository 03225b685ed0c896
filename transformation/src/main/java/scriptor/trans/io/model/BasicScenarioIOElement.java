/*
 * Describes a scenario step that loads or writes a model: the load flag picks the direction, while
 * model ID and format are strings reached by feature name.
 */
package scriptor.trans.io.model;


/**
 * An element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicScenarioIOElement extends BasicScenarioElement {
	/**
	 * A reader asked for some element types keeps this element only if LoadModel is asked for when
	 * this is true, or WriteModel when it is false.
	 */
	default boolean isLoad() {
		return (Boolean) eGet(eClass().getEStructuralFeature("load")); //$NON-NLS-1$
	}

	default void setLoad(boolean value) {
		eSet(eClass().getEStructuralFeature("load"), value); //$NON-NLS-1$
	}

	default String getModelID() {
		return (String) eGet(eClass().getEStructuralFeature("modelID")); //$NON-NLS-1$
	}

	default void setModelID(String value) {
		eSet(eClass().getEStructuralFeature("modelID"), value); //$NON-NLS-1$
	}

	default String getFormat() {
		return (String) eGet(eClass().getEStructuralFeature("format")); //$NON-NLS-1$
	}

	default void setFormat(String value) {
		eSet(eClass().getEStructuralFeature("format"), value); //$NON-NLS-1$
	}
}
