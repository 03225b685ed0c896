/*
 * Prefix typed after a dot; the target is the identifier before the dot, e.g. "obj" for "obj.na".
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

public class DotPrefix extends DefaultPrefix {
	private final String fTarget;

	public DotPrefix(String target, int offset, String value) {
		super(offset, value);
		fTarget = target;
	}

	public String getTarget() {
		return fTarget;
	}
}
