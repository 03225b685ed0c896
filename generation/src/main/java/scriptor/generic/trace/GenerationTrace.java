package scriptor.generic.trace;

import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.GenerationManager;

/**
 * The trace of a generation: its root step, empty when the generation was asked for no trace.
 */
public class GenerationTrace {

	private final GenerationManager manager;

	/**
	 * Stays null when the generation ran without traces.
	 */
	private TraceRootStep rootStep;

	public GenerationTrace(final GenerationManager manager) {
		this.manager = manager;
	}

	/**
	 * @return the manager of the generation traced.
	 */
	public GenerationManager getManager() {
		return manager;
	}

	/**
	 * @return the root step, <code>null</code> when nothing was traced.
	 */
	public TraceRootStep getRootStep() {
		return rootStep;
	}

	/**
	 * rootStep must not be null, because it is linked back to this trace so its sub-steps can
	 * reach it through getTrace.
	 */
	public void setRootStep(final TraceRootStep rootStep) {
		this.rootStep = rootStep;
		rootStep.setTrace(this);
	}

	/**
	 * @return the step of the file template that produced a file result, <code>null</code> when
	 *         there is none.
	 */
	public TraceStep getStep(final BuildResult result) {
		// With no trace recorded this gives null for any result.
		return rootStep == null ? null : rootStep.getStep(result);
	}

	@Override
	public String toString() {
		// This needs a manager with a launch.
		return manager.getLaunch().getName();
	}
}
