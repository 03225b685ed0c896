/*
 * Holds a named service call with its argument expressions. evaluate computes every argument in
 * order in the caller's environment, then hands the name and the values to the environment's
 * invoke.
 */
package scriptor.trans.rules.miatl;

/**
 * invoke(name, arguments...): the called service's name and the argument expressions.
 */
public class ServiceCall {
	private final String fCallName;
	private final Operand[] fCallParameters;

	public ServiceCall(String callName, Operand[] callParameters) {
		fCallName = callName;
		fCallParameters = callParameters;
	}

	public String getCallName() {
		return fCallName;
	}

	public Operand[] getCallParameters() {
		return fCallParameters;
	}

	public Object evaluate(MIAEnvironment environment) throws Exception {
		Object[] arguments = new Object[fCallParameters.length];
		for (int i = 0; i < arguments.length; i++)
			arguments[i] = fCallParameters[i].evaluate(environment);
		return environment.invoke(fCallName, arguments);
	}
}
