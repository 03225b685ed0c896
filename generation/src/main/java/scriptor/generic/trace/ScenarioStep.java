package scriptor.generic.trace;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.Scenario;

/**
 * The run of a scenario on objects: its sub-steps are the file templates and scenarios it called.
 */
public class ScenarioStep extends TraceRootStep {

	private final Scenario scenario;

	private final Collection<EObject> objects;

	public ScenarioStep(final Scenario scenario, final Collection<EObject> objects) {
		super(scenario.getName());
		this.scenario = scenario;
		// The collection is copied, so later changes to the caller's collection do not show here.
		this.objects = new ArrayList<EObject>(objects);
	}

	public Scenario getScenario() {
		return scenario;
	}

	/**
	 * @return the objects the scenario ran on.
	 */
	public Collection<EObject> getEObjects() {
		return objects;
	}

	/**
	 * @return <code>false</code>: the engine evaluates no pre-condition on scenarios.
	 */
	public boolean hasFailedPrecondition() {
		// This mirrors ScriptStep.hasFailedPrecondition so callers can ask any root step.
		return false;
	}
}
