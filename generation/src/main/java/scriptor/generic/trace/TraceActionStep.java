package scriptor.generic.trace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;

/**
 * The call of an action (template, macro or service) on an object, with its arguments.
 */
public abstract class TraceActionStep extends TraceActionStepContainer {

	/** A parameter of the action and the value it received. */
	public static class ParameterMap {
		/**
		 * This is the declared parameter, paired with the value passed to it.
		 */
		private final ManageableAction.Parameter parameter;
		private final Object value;

		public ParameterMap(final ManageableAction.Parameter parameter, final Object value) {
			this.parameter = parameter;
			this.value = value;
		}

		public ManageableAction.Parameter getParameter() {
			return parameter;
		}

		public Object getValue() {
			return value;
		}
	}

	private final MOFAction action;

	private final List<Object> parameters;

	protected TraceActionStep(final MOFAction action, final EObject object, final List<Object> parameters) {
		super(object);
		this.action = action;
		// This is a copy: a null list throws here, and later changes to the caller's list are not
		// seen.
		this.parameters = new ArrayList<Object>(parameters);
	}

	public MOFAction getAction() {
		return action;
	}

	/**
	 * @return the values of the arguments, in the order of the action's parameters.
	 */
	public List<Object> getParameters() {
		return parameters;
	}

	@Override
	public String toString() {
		// This needs a non-null action.
		return action.getTextualSignature();
	}
}
