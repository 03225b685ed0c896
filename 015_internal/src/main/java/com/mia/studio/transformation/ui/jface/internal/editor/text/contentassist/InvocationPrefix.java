package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

/**
 * Prefix of the service name of an invocation (invoke(...) in MIA-TL, #name in RL-TL).
 */
public class InvocationPrefix extends DefaultPrefix {

	/**
	 * The type alone matters: it makes the computer offer service names, inserted without call
	 * code.
	 */
	public InvocationPrefix(int offset, String value) {
		super(offset, value);
	}
}
