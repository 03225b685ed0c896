package scriptor.trans.rules.miatl;

/**
 * A MIA-TL expression; a lone expression followed by ';' is a statement too.
 */
public abstract class Operand extends Operator {

	/** MIA-TL truth: false and null are false, everything else is true. */
	public static boolean isTrue(Object value) {
		// So 0 and empty collections are true; only null and Boolean.FALSE are false.
		return value != null && !Boolean.FALSE.equals(value);
	}
}
