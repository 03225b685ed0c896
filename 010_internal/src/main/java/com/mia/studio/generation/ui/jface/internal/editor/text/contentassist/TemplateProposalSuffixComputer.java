/*
 * Gets the suffix of a template call argument: the text from the cursor up to the next ',', ')' or
 * line break. It does this only when the cursor sits inside a "[[" ... "]]" pair on one line.
 * process checks the input, finds the markers in init, and then appends the suffix to a buffer
 * that is never cleared. So each call adds to the text of the last one.
 */
package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;

public class TemplateProposalSuffixComputer {
	private final static String CALL_START = "[["; //$NON-NLS-1$
	private final static String CALL_END = "]]"; //$NON-NLS-1$
	
	private final String fText;
	private final int fOffset;
	
	private final StringBuilder fBuffer;

	private int fCallStartIdx;
	private int fCallEndIdx;
	private int fArgStartIdx;
	
	private Boolean fCallStartFound;
	private Boolean fCallEndFound;
	private Boolean fArgStartFound;
	
	/**
	 * Constructs a new computer for the given string and the cursor position.
	 * @param text a string
	 * @param offset the cursor position
	 */
	public TemplateProposalSuffixComputer(String text, int offset) {
		fText = text;
		fOffset = offset;
		fBuffer = new StringBuilder();
	}
	
	/**
	 * Cached after the first call: a "[[" counts only if no "]]" and no line break lie between its
	 * end and the cursor.
	 */
	private boolean callStartFound() {
		if (fCallStartFound == null) {
			fCallStartFound = fCallStartIdx > -1 && 
				!TextUtil.contains(fText, fCallStartIdx + 2, fOffset, CALL_END) && 
				!TextUtil.containsEOL(fText, fCallStartIdx + 2, fOffset);
		}
		return fCallStartFound;
	}
	
	private boolean callEndFound() {
		if (fCallEndFound == null) {
			boolean found = fCallEndIdx >= fOffset;
			found = found && 
				!TextUtil.contains(fText, fOffset, fCallEndIdx, CALL_START);
			found = found &&
				!TextUtil.containsEOL(fText, fOffset, fCallEndIdx);
			fCallEndFound = found;
		}
		return fCallEndFound;
	}
	/**
	 * A '(' counts only if it follows the "[[" and has no line break between it and the cursor.
	 */
	protected boolean argStartFound() {
		if (fArgStartFound == null) {
			boolean found = fArgStartIdx > fCallStartIdx;
			found = found && !TextUtil.containsEOL(fText, fArgStartIdx, fOffset);
			fArgStartFound = found;
		}
		return fArgStartFound;
	}

	public String getText() {
		return fText;
	}

	public int getOffset() {
		return fOffset;
	}

	/**
	 * An empty text or an invalid offset gives an empty string, as does a cursor that is not
	 * between valid markers.
	 */
	public String process() {
		if (checkInput()) {
			init();
			if (callStartFound() && callEndFound()) {
				consumeToDelimiter(fOffset, fCallEndIdx, new char[] { ',', ')', '\n', '\r' });
			}
		}
		return fBuffer.toString();
	}

	private boolean checkInput() {
		if (TextUtil.isNotEmpty(fText) && TextUtil.isValidOffset(fText, fOffset)) {
			return true;
		}
		return false;
	}

	private void consumeToDelimiter(int start, int end, char ...delimiters) {
		// Nothing is appended when the delimiter is right at the cursor or the index is negative;
		// e.g. in "[[f(a|b,c)]]" with the cursor before b, "b" is appended.
		int index = TextUtil.indexOfDelimiters(fText, start, end, delimiters);
		if (index > start) {
			fBuffer.append(fText.subSequence(start, index));
		}
	}

	private void init() {
		fCallStartIdx = fText.lastIndexOf(CALL_START, getOffset());
		fCallEndIdx = fText.indexOf(CALL_END, getOffset());
		fArgStartIdx = fText.lastIndexOf('(', getOffset());
	}
}
