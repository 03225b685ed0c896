package scriptor.trans.rules.miatl;

/**
 * A constant: number, string, true, false or null.
 */
public class LiteralOperand extends Operand {
	private final Object fValue;

	public LiteralOperand(Object value) {
		fValue = value;
	}

	@Override
	public Object evaluate(MIAEnvironment environment) {
		// The environment is ignored, which is why FunctionOperand.create can evaluate a literal
		// with null.
		return fValue;
	}
}
