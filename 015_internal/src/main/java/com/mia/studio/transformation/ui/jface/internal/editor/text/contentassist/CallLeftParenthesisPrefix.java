/*
 * Prefix with an always empty value, placed at the given offset.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

public class CallLeftParenthesisPrefix extends DefaultPrefix {

	public CallLeftParenthesisPrefix(int offset) {
		super(offset, "");
	}
}
