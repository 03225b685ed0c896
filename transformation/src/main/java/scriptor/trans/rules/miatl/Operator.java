package scriptor.trans.rules.miatl;

/**
 * A MIA-TL statement, as the parser reads it.
 */
public abstract class Operator {

	/**
	 * Runs the statement; a return statement throws {@link Return} to end the body.
	 */
	public abstract Object evaluate(MIAEnvironment environment) throws Exception;

	/**
	 * Carries the value of a return statement out of the body.
	 */
	public static class Return extends Exception {
		private static final long serialVersionUID = 1L;
		private final transient Object fValue;

		public Return(Object value) {
			// No stack trace, since it only carries a value out. The field is transient because
			// any value may be returned.
			super(null, null, false, false);
			fValue = value;
		}

		public Object getValue() {
			return fValue;
		}
	}

	/**
	 * Runs the statements in order and gives the value of the return statement, or null.
	 */
	public static Object run(java.util.List<? extends Operator> operators, MIAEnvironment environment) throws Exception {
		try {
			// Statement results are dropped. Only Return ends the run early; every other
			// exception, Filtered included, passes through.
			for (Operator operator : operators)
				operator.evaluate(environment);
		} catch (Return ret) {
			return ret.getValue();
		}
		// Running off the end without a return gives null.
		return null;
	}
}
