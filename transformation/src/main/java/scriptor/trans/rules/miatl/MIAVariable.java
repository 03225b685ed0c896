/*
 * Reads and writes the body's variables in the environment's variable map. MIAVariable reads one,
 * Declaration creates or overwrites one, and Assignment writes only a name that already exists.
 */
package scriptor.trans.rules.miatl;

/**
 * A variable read by its name.
 */
public class MIAVariable extends Operand {
	private final String fName;

	public MIAVariable(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}

	@Override
	public Object evaluate(MIAEnvironment environment) throws Exception {
		// containsKey separates an undeclared name, which fails, from a variable holding null,
		// which reads back as null.
		if (!environment.getVariables().containsKey(fName))
			throw new IllegalStateException("Unknown variable " + fName); //$NON-NLS-1$
		return environment.getVariables().get(fName);
	}

	/**
	 * declare name [= value];
	 */
	public static class Declaration extends Operator {
		private final String fName;
		private final Operand fValue;

		public Declaration(String name, Operand value) {
			fName = name;
			fValue = value;
		}

		public String getName() {
			return fName;
		}

		@Override
		public Object evaluate(MIAEnvironment environment) throws Exception {
			// Without an initializer the variable holds null, and declaring an existing name
			// replaces its value; the value is also the statement's result.
			Object value = fValue == null ? null : fValue.evaluate(environment);
			environment.getVariables().put(fName, value);
			return value;
		}
	}

	/**
	 * name = value;
	 */
	public static class Assignment extends Declaration {

		public Assignment(String name, Operand value) {
			super(name, value);
		}

		@Override
		public Object evaluate(MIAEnvironment environment) throws Exception {
			if (!environment.getVariables().containsKey(getName()))
				throw new IllegalStateException("Unknown variable " + getName()); //$NON-NLS-1$
			return super.evaluate(environment);
		}
	}
}
