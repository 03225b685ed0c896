/*
 * Immutable pair of a start offset and the text typed there, the base of the other prefix types
 * shown.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

import com.mia.common.util.Strings;

import java.text.MessageFormat;

/**
 * Une implantation de prfixe simple.
 * 
 */
public class DefaultPrefix implements IPrefix {
	private final int fOffset;
	private final String fValue;

	/**
	 * 
	 * @param offset la position dans le texte o tombe ce prfixe
	 * @param value la valeur du prfixe
	 */
	public DefaultPrefix( int offset, String value) {
		fOffset = offset;
		fValue = value;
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
		return Strings.isEmpty(fValue) ? 0 : fValue.length();
	}

	@Override
	public String toString() {
		// E.g. value "fo" at offset 16 renders as fo(16).
		return MessageFormat.format("{0}({1})", fValue, Integer.valueOf(fOffset)); //$NON-NLS-1$
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + fOffset;
		result = prime * result + ((fValue == null) ? 0 : fValue.hashCode());
		return result;
	}

	@Override
	public boolean equals( Object obj) {
		boolean result;
		if (this == obj) {
			result = true;
		} else if (obj == null) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			DefaultPrefix other = (DefaultPrefix) obj;
			result = fOffset == other.fOffset && (fValue == null ? other.fValue == null : fValue.equals(other.fValue));
		}

		return result;
	}
}
