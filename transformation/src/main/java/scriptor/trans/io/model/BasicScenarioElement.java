package scriptor.trans.io.model;


/**
 * An abstract element of the unit model (see BasicUnitModelFactory).
 */
public interface BasicScenarioElement extends BasicItem {
	default BasicScenario getScenario() {
		// Null when the element is in no container.
		return (BasicScenario) eContainer();
	}

	/** Adds the element at the end of the scenario, or takes it out of its scenario. */
	default void setScenario(BasicScenario scenario) {
		// Removing first means setting the same scenario again moves the element to the end: a in
		// [a, b, c] gives [b, c, a].
		if (eContainer() instanceof BasicScenario)
			((BasicScenario) eContainer()).getElements().remove(this);
		if (scenario != null)
			scenario.getElements().add(this);
	}
}
