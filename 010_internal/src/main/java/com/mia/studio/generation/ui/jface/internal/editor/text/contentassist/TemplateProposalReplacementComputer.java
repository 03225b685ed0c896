/*
 * Works out which part of the text a template content-assist proposal replaces, and returns it as
 * a start, a length and a call flag. process first calls init, which builds the range from the
 * prefix, or from the cursor for IPrefix.NULL, plus the suffix after the cursor. It then widens
 * the range by prefix type, using the nearest "[[" before the range and "]]" after it. The marker
 * checks are cached and never reset, so a second process call reuses the first results.
 */
package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;

public class TemplateProposalReplacementComputer {
	private final static String CALL_START = "[["; //$NON-NLS-1$
	private final static String CALL_END = "]]"; //$NON-NLS-1$
	
	private final IPrefix fPrefix;
	private final String fText;
	private final int fOffset;
	
	private String fSuffix;
	private int fStart;
	private int fLength;
	private boolean fIsCall;

	private int fCallStartIdx;
	private int fCallEndIdx;
	
	private Boolean fCallStartFound;
	private Boolean fCallEndFound;
	
	/**
	 * Constructs a new computer for the given {@link IPrefix} string.
	 * 
	 * @param text a {@link String} from which {@link IPrefix} was parsed
	 * @param prefix an {@link IPrefix}
	 * @param offset the cursor position (offset)
	 */
	public TemplateProposalReplacementComputer(String text, IPrefix prefix, int offset) {
		fText = text;
		fPrefix = prefix;
		fOffset = offset;
	}

	/**
	 * The range covers the prefix plus the suffix, so "[[" is looked for at or before its start
	 * and "]]" from its end onward.
	 */
	private void init() {
		fSuffix = ContentAssistUtil.getTemplateProposalSuffix(fText, fOffset);
		fIsCall = false;
		
		if (IPrefix.NULL.equals(fPrefix)) {
			fStart = getOffset();
		} else {
			fStart = fPrefix.getOffset();
		}
		fLength = fPrefix.length() + fSuffix.length();
		
		fCallEndIdx = fText.indexOf(CALL_END, fStart + fLength);
		fCallStartIdx = fText.lastIndexOf(CALL_START, fStart);
	}

	public IPrefix getPrefix() {
		return fPrefix;
	}

	public String getText() {
		return fText;
	}
	
	public int getOffset() {
		return fOffset;
	}

	public String getSuffix() {
		return fSuffix;
	}

	public ReplacementData process() {
		init();
		
		// A call prefix with no call yet, or an args prefix that reaches "]]", takes the whole
		// marker span; otherwise the range grows over the identifier after it.
		switch(getPrefix().getType()) {
			case Call:
				if (((TemplateCallPrefix)getPrefix()).getCall() == null) {
					consumeTillCallEnd();
				} else {
					consumeIdentifier();
				}
				break;
			case Args:
				if (!consumeTillCallEnd()) {
					consumeIdentifier();
				}
				break;
			case CallArg:
				consumeCallArgument();
				break;
			default:
				// If no valid "]]" is found, the proposal still counts as a call and the range is
				// pulled back to an open "[["; e.g. "[[fo" with start 2 and length 2 becomes start
				// 0, length 4.
				if (!consumeTillCallEnd()) {
					fIsCall = true;
					if (callStartFound()) {
						// Consume call chars
						fLength = fStart + fLength - fCallStartIdx;
						fStart = fCallStartIdx;
					}
				}
		}
		return getReplacementData();
	}

	/**
	 * Checks identifier characters from one past the current end; if any match, one more is added
	 * so the character at the old end is covered too.
	 */
	private boolean consumeIdentifier() {
		boolean consumed = false;
		for (; fStart + fLength + 1 < fText.length() && Character.isJavaIdentifierPart(fText.charAt(fStart + fLength + 1)); consumed = true, fLength++);
		if (consumed) fLength++;
		return consumed;
	}

	/**
	 * With a valid "[[", the range spans the whole call including both markers; e.g. "[[foo]]"
	 * gives start 0 and length 5 - 0 + 2 = 7. Without one, it runs up to but not including "]]".
	 */
	private boolean consumeTillCallEnd() {
		boolean consumed = false;
		if (callEndFound()) {
			if (callStartFound()) {
				fStart = fCallStartIdx;
				fLength = fCallEndIdx - fStart + 2;
				fIsCall = true;
			} else {
				fLength = fCallEndIdx - fStart;
				fIsCall = false;
			}
			consumed = true;
		}
		return consumed;
	}

	private void consumeCallArgument() {
		int newStartIndex;
		int paramDelimIndex = fText.lastIndexOf(',', fStart);
		if (paramDelimIndex > fStart) {
			newStartIndex = paramDelimIndex + 1;
		} else {
			newStartIndex = fStart;
		}
	
		// The argument ends at the first ',', ')' or line break inside the current range; a
		// negative result keeps the current end.
		int newEndIndex = TextUtil.indexOfDelimiters(fText, newStartIndex, fStart + fLength, new char[] {',',')', '\n', '\r'});
		if (newEndIndex < 0) {
			newEndIndex = fStart + fLength;
		}
		fStart = newStartIndex;
		fLength = newEndIndex - newStartIndex;
	}

	private boolean callStartFound() {
		if (fCallStartFound == null) {
			fCallStartFound = fCallStartIdx > -1 && 
				!TextUtil.contains(fText, fCallStartIdx + 2, fStart, CALL_END) && 
				!TextUtil.containsEOL(fText, fCallStartIdx + 2, fStart);
		}
		return fCallStartFound;
	}
	
	/**
	 * "]]" counts only at or after the range end, with no "[[" or line break before it.
	 */
	private boolean callEndFound() {
		if (fCallEndFound == null) {
			int start = fStart + fLength;
			boolean found = fCallEndIdx >= start;
			found = found && 
				!TextUtil.contains(fText, start, fCallEndIdx, CALL_START);
			found = found &&
				!TextUtil.containsEOL(fText, start, fCallEndIdx);
			fCallEndFound = found;
		}
		return fCallEndFound;
	}
	
	public ReplacementData getReplacementData() {
		return new ReplacementData(fStart, fLength, fIsCall);
	}
}
