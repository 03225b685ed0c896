/*
 * Ends a body by evaluating its expression and throwing Return, which Operator.run catches to
 * yield the value.
 */
package scriptor.trans.rules.miatl;

/**
 * return expression;
 */
public class ReturnOperator extends Operator {
	private final Operand fValue;

	public ReturnOperator(Operand value) {
		fValue = value;
	}

	@Override
	public Object evaluate(MIAEnvironment environment) throws Exception {
		throw new Return(fValue.evaluate(environment));
	}
}
