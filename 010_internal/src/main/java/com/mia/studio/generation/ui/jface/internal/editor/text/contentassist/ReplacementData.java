package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

/**
 * The region a proposal replaces, and whether the replacement is a whole "[[...]]" call.
 */
public class ReplacementData {

	private final int fStart;

	private final int fLength;

	private final boolean fIsCall;

	/**
	 * isCall tells whether the text put into this region is a whole "[[...]]" call, as in
	 * getReplacement(boolean).
	 */
	public ReplacementData(int start, int length, boolean isCall) {
		fStart = start;
		fLength = length;
		fIsCall = isCall;
	}

	public int getStart() {
		return fStart;
	}

	public int getLength() {
		return fLength;
	}

	public boolean isCall() {
		return fIsCall;
	}
}
