/*
 * Gives RL-TL a service call as an expression; it wraps no MIA-TL operand and overrides evaluate
 * to run the call directly.
 */
package scriptor.trans.rules.rltl;

import scriptor.trans.rules.miatl.MIAEnvironment;

/**
 * A service call used for its value.
 */
public class InvokeOperand extends Operand {
	private final ServiceCall fCall;

	public InvokeOperand(ServiceCall call) {
		super(null);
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
