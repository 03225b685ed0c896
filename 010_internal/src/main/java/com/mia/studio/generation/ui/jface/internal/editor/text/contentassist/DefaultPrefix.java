/*
 * Holds a typed value and the offset where it starts. A null value becomes empty, so length and
 * hashCode never see null, and the subclasses reuse this equality.
 */
package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

/**
 * A prefix: a value typed from an offset.
 */
public class DefaultPrefix implements IPrefix {

	private final int fOffset;

	private final String fValue;

	public DefaultPrefix(int offset, String value) {
		fOffset = offset;
		fValue = value == null ? "" : value; //$NON-NLS-1$
	}

	@Override
	public int getOffset() {
		return fOffset;
	}

	@Override
	public String getValue() {
		return fValue;
	}

	@Override
	public int length() {
		return fValue.length();
	}

	@Override
	public Type getType() {
		return Type.Default;
	}

	/**
	 * An empty prefix equals {@link IPrefix#EMPTY} wherever it is, but never {@link IPrefix#NULL}.
	 */
	@Override
	public boolean equals(Object obj) {
		// The class check keeps a subclass prefix, such as an args prefix with the same value,
		// from equaling a plain one.
		if (!(obj instanceof DefaultPrefix) || obj.getClass() != getClass()) {
			return false;
		}
		DefaultPrefix other = (DefaultPrefix) obj;
		// For an empty value only the sign of the offset counts: new DefaultPrefix(7, "") equals
		// EMPTY (offset 0), while NULL (offset -1) equals neither.
		boolean sameOffset = fValue.length() == 0 ? (fOffset < 0) == (other.fOffset < 0) : fOffset == other.fOffset;
		return sameOffset && fValue.equals(other.fValue);
	}

	@Override
	public int hashCode() {
		// Only the value is hashed, which stays consistent with an equality that ignores where an
		// empty prefix lies.
		return fValue.hashCode();
	}

	@Override
	public String toString() {
		return fValue + '(' + fOffset + ')';
	}
}
