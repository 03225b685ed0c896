package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

/**
 * The text typed before the cursor that a completion completes, and where it starts.
 */
public interface IPrefix {

	/**
	 * Where the prefix lies in a template text.
	 */
	enum Type {
		/** A name outside a call, or the first name of a call. */
		Default,
		/** A name after "name." in a call: the chain before it gives the meta-object. */
		Call,
		/** A name after "args." (a parameter of the template). */
		Args,
		/** An argument of a call. */
		CallArg
	}

	/**
	 * Sentinel for no prefix: offset -1 and empty value.
	 */
	IPrefix NULL = new DefaultPrefix(-1, ""); //$NON-NLS-1$

	/**
	 * Any empty prefix at a position (equal to every empty prefix with an offset).
	 */
	IPrefix EMPTY = new DefaultPrefix(0, ""); //$NON-NLS-1$

	/**
	 * -1 for IPrefix#NULL, else where the prefix starts in the text.
	 */
	int getOffset();

	String getValue();

	/**
	 * The number of characters a proposal replaces; for a call prefix it is more than the value's
	 * length.
	 */
	int length();

	Type getType();
}
