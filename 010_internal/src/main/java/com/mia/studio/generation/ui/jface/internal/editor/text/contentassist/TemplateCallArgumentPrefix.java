package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

/**
 * An argument typed in the parentheses of a call, as in "[[call(x, na": the value is "na".
 */
public class TemplateCallArgumentPrefix extends DefaultPrefix {

	public TemplateCallArgumentPrefix(int offset, String value) {
		super(offset, value);
	}

	@Override
	public Type getType() {
		// Same offset and value as a DefaultPrefix, but another type, and never equal to one
		// because equals checks the class.
		return Type.CallArg;
	}
}
