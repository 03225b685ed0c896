package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

/**
 * Prefix of the type name argument of ofType or ofClass.
 */
public class OfTypePrefix extends DefaultPrefix {
	private final String fOperation;

	/**
	 * True when the opening quote of the type name is not written yet.
	 */
	private final boolean fQuoteMissing;

	/**
	 * This constructor takes the opening quote as already written.
	 */
	public OfTypePrefix(int offset, String value, String operation) {
		this(offset, value, operation, false);
	}

	public OfTypePrefix(int offset, String value, String operation, boolean quoteMissing) {
		super(offset, value);
		fOperation = operation;
		fQuoteMissing = quoteMissing;
	}

	public String getOperation() {
		return fOperation;
	}

	public boolean isQuoteMissing() {
		return fQuoteMissing;
	}
}
