/*
 * Receives callbacks for the stages of a generation: scenario-driven generations, launchable
 * units, scenarios, built results and the writing of built results. Most stages have a Called and
 * an Applied hook. Every hook is empty, so a subclass overrides only the stages it follows.
 * registerTracer adds the adapter to the manager's evaluation manager, and unregisterTracer with
 * that manager removes it.
 */
package scriptor.generic.kernel;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.GenerationResult;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.generation.IGenerationByScenario;
import scriptor.generic.generation.ILaunchableUnitGeneration;

/**
 * Told of the steps of a generation; every method does nothing, subclasses choose what they follow.
 */
public class CallsTracerAdapter {

	public void generationByScenarioCalled(final IGenerationByScenario configuration) {
	}

	public void generationByScenarioApplied(final IGenerationByScenario configuration, final List<GenerationResult> results,
			final GenerationManager manager) {
	}

	public void generationUnitCalled(final ILaunchableUnitGeneration unit) {
	}

	public void generationUnitApplied(final ILaunchableUnitGeneration unit, final List<GenerationResult> results,
			final GenerationManager manager) {
	}

	public void scenarioCalled(final Scenario scenario, final Collection<EObject> objects) {
	}

	public void scenarioApplied(final Scenario scenario) {
	}

	public void buildResultCalled(final MOFAction action, final EObject object) {
	}

	public void buildResultWriteCalled(final BuildFileScriptResult result) {
	}

	public void buildResultWriteApplied(final BuildFileScriptResult result) {
	}

	/**
	 * Follows the generation of a manager.
	 */
	public void registerTracer(final GenerationManager manager) {
		manager.getEvaluationManager().addTracer(this);
	}

	public void unregisterTracer(final GenerationManager manager) {
		// Give the same manager used at registration, since removal goes through that manager's
		// evaluation manager.
		manager.getEvaluationManager().removeTracer(this);
	}

	/**
	 * Does nothing: it detaches from no manager, so the overload taking the manager is the one
	 * that removes the tracer.
	 */
	public void unregisterTracer() {
	}
}
