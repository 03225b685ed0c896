package scriptor.generic.trace;

import java.util.ArrayList;
import java.util.List;

import scriptor.generic.generation.BuildResult;

/**
 * A step of a generation trace: what a scenario, template, macro, service or property call did,
 * with its sub-steps, the text it produced, where that text lies in the text of its parent step,
 * how long it took and the error it met.
 */
public abstract class TraceStep {

	/**
	 * Set only by addSubstep, and null for a root step.
	 */
	private TraceStep parent;

	private final List<TraceStep> substeps = new ArrayList<TraceStep>();

	/**
	 * Set only on a root step, through GenerationTrace.setRootStep; other steps reach it through
	 * their parent.
	 */
	private GenerationTrace trace;

	private long executionTime;

	private Throwable error;

	private String result;

	/**
	 * -1 until set, meaning the text is not part of the parent's text.
	 */
	private int offset = -1;

	/**
	 * Set only on the step of a file template; getBuildResultStep searches upward for it.
	 */
	private BuildResult buildResult;

	public TraceStep getParent() {
		return parent;
	}

	/**
	 * @return the sub-steps, in the order they ran.
	 */
	public List<TraceStep> getSubsteps() {
		return substeps;
	}

	/**
	 * Adds a sub-step, making this step its parent.
	 */
	public void addSubstep(final TraceStep step) {
		// Adding the same step to two parents leaves it listed in both, but its parent is the last
		// one.
		step.parent = this;
		substeps.add(step);
	}

	/**
	 * @return the trace of the root step, <code>null</code> when the step is in none.
	 */
	public GenerationTrace getTrace() {
		// The call walks to the root, because only the root holds the trace. A step not yet
		// attached gets null.
		return parent == null ? trace : parent.getTrace();
	}

	void setTrace(final GenerationTrace trace) {
		this.trace = trace;
	}

	/**
	 * @return the time the step took, sub-steps included (milliseconds).
	 */
	public long getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(final long executionTime) {
		this.executionTime = executionTime;
	}

	/**
	 * @return the share of the time of the root step that this step took, between 0 and 1.
	 */
	public double getExecutionPercentage() {
		// The root is found on each call, so the cost grows with depth.
		TraceStep root = this;
		while (root.parent != null) {
			root = root.parent;
		}
		// A root time of 0 gives 0 rather than dividing by zero. For example, 50 ms under a 200 ms
		// root gives 0.25.
		return root.executionTime == 0 ? 0 : (double) executionTime / root.executionTime;
	}

	public boolean hasError() {
		return error != null;
	}

	public Throwable getError() {
		return error;
	}

	public void setError(final Throwable error) {
		this.error = error;
	}

	/**
	 * @return the text the step produced, <code>null</code> when it produced none.
	 */
	public String getResultAsString() {
		return result;
	}

	public void setResult(final String result) {
		this.result = result;
	}

	/**
	 * @return where the text of the step starts in the text of its parent step, -1 when it is not
	 *         part of it (an argument, a pre-condition, a file name...).
	 */
	public int getOffset() {
		return offset;
	}

	public void setOffset(final int offset) {
		this.offset = offset;
	}

	/**
	 * Sets the file result that the step (a file template's) produced.
	 */
	public void setBuildResult(final BuildResult buildResult) {
		this.buildResult = buildResult;
	}

	/**
	 * @return the file result of the step or of its nearest ancestor that has one, <code>null</code>
	 *         when none has (a scenario step).
	 */
	public BuildResult getBuildResultStep() {
		// The search starts with the step itself and goes upward.
		for (TraceStep step = this; step != null; step = step.parent) {
			if (step.buildResult != null) {
				return step.buildResult;
			}
		}
		return null;
	}

	/**
	 * @return the step, this one or below it, of the file template that produced a file result,
	 *         <code>null</code> when there is none.
	 */
	public ScriptStep getStep(final BuildResult result) {
		// Results are compared by identity. Only a ScriptStep can match, even if another step
		// holds the same result.
		if (this instanceof ScriptStep && buildResult == result) {
			return (ScriptStep) this;
		}
		// Depth first in run order, so the first matching step wins.
		for (TraceStep step : substeps) {
			ScriptStep found = step.getStep(result);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
