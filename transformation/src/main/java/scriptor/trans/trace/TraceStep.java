package scriptor.trans.trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mia.common.Resolvable;

/**
 * A step of a trace: what was evaluated, the steps it made, and whether it or one of them failed.
 */
public class TraceStep {

	private final TraceStep fParent;

	private final String fName;

	private final List<TraceStep> fSubsteps = new ArrayList<TraceStep>();

	private Throwable fLocalError;

	private boolean fError;

	/**
	 * A step adds itself to its parent when made, so substeps keep creation order and are never
	 * detached. Only the root has a null parent.
	 */
	protected TraceStep(final TraceStep parent, final String name) {
		fParent = parent;
		fName = name;
		if (parent != null) {
			parent.fSubsteps.add(this);
		}
	}

	public TraceStep getParent() {
		return fParent;
	}

	public String getName() {
		return fName;
	}

	public List<TraceStep> getSubsteps() {
		// This is a read-only view. Substeps are added only through the constructor.
		return Collections.unmodifiableList(fSubsteps);
	}

	/**
	 * @return the element of the project this step evaluated, null when it has none
	 */
	public Resolvable getEvaluatedObject() {
		return null;
	}

	/**
	 * @return whether the step or one of its sub-steps failed
	 */
	public boolean hasError() {
		return fError;
	}

	/** The error of this very step, null when it failed only through a sub-step or not at all. */
	protected Throwable basicGetLocalError() {
		return fLocalError;
	}

	/**
	 * Marks this step failed with its own error, and its parents failed.
	 */
	void setLocalError(final Throwable error) {
		fLocalError = error;
		// Every ancestor up to the root is marked failed, so hasError answers without a search. A
		// second call replaces the local error.
		for (TraceStep step = this; step != null; step = step.fParent) {
			step.fError = true;
		}
	}

	/**
	 * @return whether the step made nothing worth showing (an empty query, for instance)
	 */
	public boolean isIgnorable() {
		return false;
	}

	/**
	 * @return whether the evaluated element was removed from its project since the trace
	 */
	public boolean isRemoved() {
		Resolvable evaluated = getEvaluatedObject();
		// A step with no evaluated element never counts as removed.
		return evaluated != null && evaluated.isRemoved();
	}

	/** The kind of step, as the saved trace names it. */
	public String getKind() {
		String name = getClass().getSimpleName();
		// For example, RuleQueryStep gives "RuleQuery" and RootStep gives "Root", with 4 being the
		// length of "Step".
		return name.endsWith("Step") ? name.substring(0, name.length() - 4) : name; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return fName;
	}
}
