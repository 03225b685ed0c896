package scriptor.trans.rules.rltl;

/**
 * #name(arguments...): the called service's name and the argument expressions.
 */
public class ServiceCall extends scriptor.trans.rules.miatl.ServiceCall {

	public ServiceCall(String callName, Operand[] callParameters) {
		super(callName, callParameters);
	}

	/**
	 * Narrows the return type. The constructor takes only Operand[] arguments.
	 */
	@Override
	public Operand[] getCallParameters() {
		return (Operand[]) super.getCallParameters();
	}
}
