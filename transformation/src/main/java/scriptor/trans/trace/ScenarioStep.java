/*
 * Records the evaluation of one scenario as a trace step named after it, which the TraceStep
 * constructor adds under its parent.
 */
package scriptor.trans.trace;

import com.mia.common.Resolvable;

import scriptor.trans.rules.Scenario;

/**
 * The evaluation of a scenario.
 */
public class ScenarioStep extends TraceStep {

	private final Scenario fScenario;

	ScenarioStep(final TraceStep parent, final Scenario scenario) {
		super(parent, scenario.getName());
		fScenario = scenario;
	}

	public Scenario getScenario() {
		return fScenario;
	}

	@Override
	public Resolvable getEvaluatedObject() {
		return fScenario;
	}
}
