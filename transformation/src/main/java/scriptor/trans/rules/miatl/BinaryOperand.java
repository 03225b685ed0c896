/*
 * Evaluates MIA-TL's not, and, or, == and != over sub-expressions, using the MIA-TL truth rule for
 * the logical ones and a number-aware comparison for equality.
 */
package scriptor.trans.rules.miatl;

/**
 * and, or, not, == and !=.
 */
public class BinaryOperand extends Operand {
	private final String fOperator;
	private final Operand fLeft;
	private final Operand fRight;

	public BinaryOperand(String operator, Operand left, Operand right) {
		fOperator = operator;
		fLeft = left;
		fRight = right;
	}

	@Override
	public Object evaluate(MIAEnvironment environment) throws Exception {
		// The left operand is always evaluated first; and/or evaluate the right one only when the
		// left has not already decided the result, and not never touches it.
		Object leftValue = fLeft.evaluate(environment);
		if ("not".equals(fOperator)) //$NON-NLS-1$
			return !isTrue(leftValue);
		if ("and".equals(fOperator)) //$NON-NLS-1$
			return isTrue(leftValue) && isTrue(fRight.evaluate(environment));
		if ("or".equals(fOperator)) //$NON-NLS-1$
			return isTrue(leftValue) || isTrue(fRight.evaluate(environment));
		boolean equal = areEqual(leftValue, fRight.evaluate(environment));
		return "==".equals(fOperator) ? equal : !equal; //$NON-NLS-1$
	}

	/** Numbers compare by value, whatever their Java type. */
	static boolean areEqual(Object a, Object b) {
		// Example: Integer 2 and Double 2.0 compare equal here, where Integer.equals alone would
		// say no.
		if (a instanceof Number && b instanceof Number)
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		return a == null ? b == null : a.equals(b);
	}
}
