/*
 * Reuses the MIA-TL invoke statement for RL-TL, narrowing getCall to the RL-TL ServiceCall type.
 */
package scriptor.trans.rules.rltl;

/**
 * #name(arguments...) as a statement.
 */
public class InvokeOperator extends scriptor.trans.rules.miatl.InvokeOperator {

	public InvokeOperator(ServiceCall call) {
		super(call);
	}

	@Override
	public ServiceCall getCall() {
		return (ServiceCall) super.getCall();
	}
}
