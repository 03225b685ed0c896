package scriptor.trans.rules.rltl;

import scriptor.trans.rules.miatl.MIAEnvironment;

/**
 * An RL-TL expression. RL-TL shares the MIA-TL evaluation: an RL-TL operand either is a service
 * call or wraps the MIA-TL operand of the same meaning.
 */
public class Operand extends scriptor.trans.rules.miatl.Operand {
	private final scriptor.trans.rules.miatl.Operand fOperand;

	public Operand(scriptor.trans.rules.miatl.Operand operand) {
		fOperand = operand;
	}

	@Override
	public Object evaluate(MIAEnvironment environment) throws Exception {
		// Delegates unchanged, so RL-TL truth and equality are MIA-TL's. Subclasses built with
		// null must override this.
		return fOperand.evaluate(environment);
	}
}
