package scriptor.trans.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * How a rule set or a scenario uses a declared model: read, written, or both.
 */
public enum DirectionKind implements Enumerator {
	IN, OUT, INOUT;

	/**
	 * Built once and unmodifiable, so callers share it and cannot change it.
	 */
	private static final List<DirectionKind> VALUES = Collections.unmodifiableList(Arrays.asList(values()));

	public static List<DirectionKind> getValues() {
		return VALUES;
	}

	/**
	 * The ordinal, so reordering IN, OUT and INOUT changes every value.
	 */
	public int getValue() {
		return ordinal();
	}

	public String getName() {
		return name();
	}

	/**
	 * Equal to the constant name; BasicUnitModelFactory parses it back with valueOf, so renaming a
	 * constant breaks reading.
	 */
	public String getLiteral() {
		return name();
	}

	public boolean isIn() {
		return this == IN;
	}

	public boolean isOut() {
		return this == OUT;
	}

	public boolean isInOut() {
		return this == INOUT;
	}
}
