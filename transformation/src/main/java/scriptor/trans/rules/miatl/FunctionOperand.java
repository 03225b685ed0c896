/*
 * Evaluates MIA-TL's reserved functions. create sends any name ending in Link to a LinkOperator
 * and wraps every other name in a FunctionOperand. That operand's evaluate picks by name: instance
 * queries and creation go through the environment, removal deletes through EcoreUtil, and any
 * remaining name acts as filter.
 */
package scriptor.trans.rules.miatl;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * The reserved functions: allOfClass("Name"), allOfType("Name"), createInstance("model",
 * "Name"), removeInstance(object) and filter(condition); the link functions give a
 * {@link LinkOperator}.
 */
public class FunctionOperand extends Operand {

	/** Thrown by filter(condition) when the condition is false: the element is left out. */
	public static class Filtered extends Exception {
		private static final long serialVersionUID = 1L;

		public Filtered() {
			// No message, no cause, no suppression and no stack trace: the exception only signals
			// that an element is left out.
			super(null, null, false, false);
		}
	}

	private final String fName;
	private final List<Operand> fArguments;

	protected FunctionOperand(String name, List<Operand> arguments) {
		fName = name;
		fArguments = arguments;
	}

	public static Operand create(String name, List<Operand> arguments) {
		if (name.endsWith("Link")) { //$NON-NLS-1$
			// The feature name is taken only from a literal first argument, evaluated with a null
			// environment since a literal ignores it; any other first argument leaves the name
			// null.
			String feature = arguments.isEmpty() || !(arguments.get(0) instanceof LiteralOperand) ? null : (String) ((LiteralOperand) arguments.get(0)).evaluate(null);
			return new LinkOperator(name, feature, arguments.size() > 1 ? arguments.get(1) : null, arguments.size() > 2 ? arguments.get(2) : null);
		}
		return new FunctionOperand(name, arguments);
	}

	private Object argument(int index, MIAEnvironment environment) throws Exception {
		if (index >= fArguments.size())
			throw new IllegalArgumentException(fName + " expects " + (index + 1) + " arguments"); //$NON-NLS-1$ //$NON-NLS-2$
		return fArguments.get(index).evaluate(environment);
	}

	@Override
	public Object evaluate(MIAEnvironment environment) throws Exception {
		if ("allOfClass".equals(fName) || "allOfType".equals(fName)) //$NON-NLS-1$ //$NON-NLS-2$
			return environment.allInstances((String) argument(fArguments.size() - 1, environment), "allOfClass".equals(fName)); //$NON-NLS-1$
		if ("createInstance".equals(fName)) //$NON-NLS-1$
			return environment.createInstance((String) argument(0, environment), (String) argument(1, environment));
		if ("removeInstance".equals(fName)) { //$NON-NLS-1$
			EcoreUtil.delete((EObject) argument(0, environment), true);
			return null;
		}
		// Any other name is treated as filter: a false or null first argument throws Filtered,
		// otherwise the result is TRUE.
		if (!isTrue(argument(0, environment)))
			throw new Filtered();
		return Boolean.TRUE;
	}
}
