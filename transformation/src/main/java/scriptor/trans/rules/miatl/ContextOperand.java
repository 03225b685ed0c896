package scriptor.trans.rules.miatl;

/**
 * local.name or global.name: a value of the rule's local context or of the global context.
 */
public class ContextOperand extends Operand {
	private final boolean fGlobal;
	private final String fName;

	public ContextOperand(boolean global, String name) {
		fGlobal = global;
		fName = name;
	}

	@Override
	public Object evaluate(MIAEnvironment environment) {
		// fGlobal picks the global context over the rule's local one.
		return environment.getContextValue(fGlobal, fName);
	}
}
