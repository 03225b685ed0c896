package scriptor.generic.trace;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction.Signature;

/**
 * A step run on a model object (an action call or a property path), whose sub-steps are the calls
 * it made.
 */
public abstract class TraceActionStepContainer extends TraceStep {

	private final EObject object;

	protected TraceActionStepContainer(final EObject object) {
		this.object = object;
	}

	/**
	 * @return the object the step ran on.
	 */
	public EObject getObject() {
		return object;
	}

	/**
	 * @return the first call of that action among the sub-steps, looking through property paths,
	 *         <code>null</code> when there is none.
	 */
	public TraceActionStepContainer getSubStep(final MOFAction action) {
		for (TraceStep step : getSubsteps()) {
			// Actions are matched by identity, not by equals.
			if (step instanceof TraceActionStep && ((TraceActionStep) step).getAction() == action) {
				return (TraceActionStep) step;
			}
			// The search goes down into property paths only, not into other action calls. A match
			// at this level is checked before that path's own calls.
			TraceActionStepContainer found = step instanceof PathStep ? ((PathStep) step).getSubStep(action) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * @return the first call of an action of that signature, or property path of that name (with
	 *         no parameter), among the sub-steps, looking through property paths; <code>null</code>
	 *         when there is none.
	 */
	public TraceActionStepContainer getSubStep(final Signature signature) {
		for (TraceStep step : getSubsteps()) {
			// && binds tighter than ||. So a path name only matches a signature with no
			// parameters, whatever the action branch gives.
			if (step instanceof TraceActionStep && ((TraceActionStep) step).getAction().getSignature().equals(signature)
					|| step instanceof PathStep && ((PathStep) step).getName().equals(signature.getName())
							&& signature.getParametersCount() == 0) {
				return (TraceActionStepContainer) step;
			}
			// As in getSubStep(MOFAction), the search goes down into property paths only.
			TraceActionStepContainer found = step instanceof PathStep ? ((PathStep) step).getSubStep(signature) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
