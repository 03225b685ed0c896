/*
 * Resolves a step that calls a scenario to the scenario it names: it looks through the applicable
 * type and its supertypes for a scenario whose name equals the basic step's name.
 */
package scriptor.generic.kernel;

import scriptor.generic.packages.BasicGenerationStep;

/**
 * A step calling another scenario.
 */
public class ScenarioCall extends GenerationStepCall {

	public ScenarioCall(final Scenario scenario, final BasicGenerationStep basic) {
		super(scenario, basic);
	}

	public Scenario getCalledScenario() {
		MetaObjectFacade type = getApplicableType();
		if (type != null) {
			// The first match, in the order getSelfAndSuperTypes gives, is returned. A missing
			// applicable type or no match gives null.
			for (MetaObjectFacade candidate : type.getSelfAndSuperTypes()) {
				for (Scenario scenario : candidate.getScenarios()) {
					if (scenario.getName().equals(getBasicStep().getName())) {
						return scenario;
					}
				}
			}
		}
		return null;
	}

	@Override
	public GenerationStep getCalledElement() {
		return getCalledScenario();
	}
}
