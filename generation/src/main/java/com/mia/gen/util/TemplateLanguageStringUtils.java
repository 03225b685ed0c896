package com.mia.gen.util;

/**
 * Finds the word under a position of a template text: a name inside a script call, between the
 * separators that open and close the calls.
 */
public final class TemplateLanguageStringUtils {

	private final String startSeparator;

	private final String endSeparator;

	private TemplateLanguageStringUtils(final String startSeparator, final String endSeparator) {
		this.startSeparator = startSeparator;
		this.endSeparator = endSeparator;
	}

	/**
	 * @param startSeparator what opens a script call, e.g. "[[".
	 * @param endSeparator what closes it, e.g. "]]".
	 */
	public static TemplateLanguageStringUtils getTemplateLanguageStringUtils(final String startSeparator,
			final String endSeparator) {
		return new TemplateLanguageStringUtils(startSeparator, endSeparator);
	}

	/**
	 * @return whether a position is inside a script call.
	 */
	private boolean inCall(final String text, final int index) {
		// The search starts one separator length before the index, so a start separator counts
		// only if it ends at or before the index. With "[[" in "[[name]]", index 2 is in the call
		// but index 1 is not.
		int open = text.lastIndexOf(startSeparator, index - startSeparator.length());
		if (open < 0) {
			return false;
		}
		int close = text.indexOf(endSeparator, open + startSeparator.length());
		// A call that is never closed runs to the end of the text. The index of the end separator
		// itself still counts as inside, so a word just before "]]" is found.
		return close < 0 || index <= close;
	}

	/**
	 * @return where the word under the position starts; the position itself outside a call.
	 */
	public int getStartWordPosition(final String text, final int index) {
		// The index is clamped to 0..length, so out-of-range positions do not throw.
		int result = Math.max(0, Math.min(index, text.length()));
		if (!inCall(text, result)) {
			return result;
		}
		// For "[[name]]" at index 4, the start moves back to 2 and the end moves on to 6.
		while (result > 0 && Character.isJavaIdentifierPart(text.charAt(result - 1))) {
			result--;
		}
		return result;
	}

	/**
	 * @return where the word under the position ends; the position itself outside a call.
	 */
	public int getEndWordPosition(final String text, final int index) {
		int result = Math.max(0, Math.min(index, text.length()));
		if (!inCall(text, result)) {
			return result;
		}
		while (result < text.length() && Character.isJavaIdentifierPart(text.charAt(result))) {
			result++;
		}
		return result;
	}
}
