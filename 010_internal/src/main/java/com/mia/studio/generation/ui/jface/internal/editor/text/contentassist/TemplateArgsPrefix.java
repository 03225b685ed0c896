package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

/**
 * A parameter reference typed in a script call, as in "[[args.na": the value is "args.na", the
 * argument name prefix "na".
 */
public class TemplateArgsPrefix extends DefaultPrefix {

	private final String fArgumentNamePrefix;

	public TemplateArgsPrefix(int offset, String value, String argumentNamePrefix) {
		super(offset, value);
		// The part after "args."; it is empty for "args." alone, since the pattern allows no
		// characters.
		fArgumentNamePrefix = argumentNamePrefix;
	}

	public String getArgumentNamePrefix() {
		return fArgumentNamePrefix;
	}

	@Override
	public Type getType() {
		return Type.Args;
	}
}
