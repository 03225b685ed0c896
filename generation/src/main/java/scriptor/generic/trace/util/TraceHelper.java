package scriptor.generic.trace.util;

import scriptor.generic.trace.TraceStep;

/**
 * Helpers over trace steps.
 */
public final class TraceHelper {

	private TraceHelper() {
	}

	/**
	 * @return the nearest ancestor of the step (the step excluded) of that type, <code>null</code>
	 *         when there is none.
	 */
	public static TraceStep findFirstAncestorOfType(final Class<? extends TraceStep> type, final TraceStep step) {
		// The step itself is skipped even when it is of that type. step must not be null.
		for (TraceStep parent = step.getParent(); parent != null; parent = parent.getParent()) {
			// isInstance also matches subclasses; for example, asking for ScriptStep also finds a
			// MacroStep.
			if (type.isInstance(parent)) {
				return parent;
			}
		}
		return null;
	}
}
