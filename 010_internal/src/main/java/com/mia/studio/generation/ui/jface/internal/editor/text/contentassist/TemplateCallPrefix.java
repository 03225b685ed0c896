package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

import scriptor.generic.kernel.template.TemplateActionCall;

/**
 * A name typed after a call chain in a script call, as in "[[a.b(x).na": the value is the chain
 * with its last dot ("a.b(x)."), the call prefix the name typed ("na").
 */
public class TemplateCallPrefix extends DefaultPrefix {

	private final String fCallPrefix;

	private final TemplateActionCall fCall;

	/**
	 * @param offset where the chain starts
	 * @param chain the chain and its last dot
	 * @param callPrefix the name typed after the last dot
	 * @param call the parsed chain
	 */
	public TemplateCallPrefix(int offset, String chain, String callPrefix, TemplateActionCall call) {
		// The value is the chain with its dot, so getOffset is where the chain starts, not where
		// the typed name starts.
		super(offset, chain);
		fCallPrefix = callPrefix;
		fCall = call;
	}

	public String getCallPrefix() {
		return fCallPrefix;
	}

	/**
	 * @return the first call of the chain before the name typed
	 */
	public TemplateActionCall getCall() {
		return fCall;
	}

	@Override
	public int length() {
		// The replaced length covers the chain and the typed name: "a.b(x)." plus "na" gives 7 + 2
		// = 9.
		return super.length() + fCallPrefix.length();
	}

	@Override
	public Type getType() {
		return Type.Call;
	}
}
