/*
 * Typed text before the caret: its start offset, value and length.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

public interface IPrefix {

	/**
	 * Sentinel for no prefix, with offset -1 and an empty value.
	 */
	IPrefix NULL = new DefaultPrefix(-1, ""); //$NON-NLS-1$

	int getOffset();

	String getValue();

	int length();
}
