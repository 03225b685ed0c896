/*
 * Wraps a ServiceCall as a statement; evaluation runs the call and passes on its result, and the
 * RL-TL subclass narrows getCall.
 */
package scriptor.trans.rules.miatl;

/**
 * invoke(name, arguments...); as a statement.
 */
public class InvokeOperator extends Operator {
	private final ServiceCall fCall;

	public InvokeOperator(ServiceCall call) {
		fCall = call;
	}

	public ServiceCall getCall() {
		return fCall;
	}

	@Override
	public Object evaluate(MIAEnvironment environment) throws Exception {
		return fCall.evaluate(environment);
	}
}
