package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

/**
 * Prefix of the link name argument of a link operation (addLink, queryLink, removeLink).
 */
public class LinkPrefix extends DefaultPrefix {
	/**
	 * The computer passes one flag for queryLink and the opposite one for addLink and removeLink.
	 */
	private final String fOperation;

	public LinkPrefix(int offset, String value, String operation) {
		super(offset, value);
		fOperation = operation;
	}

	/**
	 * @return the link operation keyword written before the prefix
	 */
	public String getOperation() {
		return fOperation;
	}
}
