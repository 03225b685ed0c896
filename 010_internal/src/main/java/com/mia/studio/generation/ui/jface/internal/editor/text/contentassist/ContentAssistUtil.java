package com.mia.studio.generation.ui.jface.internal.editor.text.contentassist;

import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import scriptor.generic.io.template.ParseException;
import scriptor.generic.io.template.TemplateParser;
import scriptor.generic.kernel.template.TemplateActionCall;

/**
 * Finds what the cursor completes in a template ("[[...]]" calls) or in the code of an action.
 */
public final class ContentAssistUtil {

	private static final String CALL_START = "[["; //$NON-NLS-1$

	private static final String CALL_END = "]]"; //$NON-NLS-1$

	private static final Pattern ARGS = Pattern.compile("args\\.(\\p{javaJavaIdentifierPart}*)"); //$NON-NLS-1$

	private static final Pattern NAME = Pattern.compile("\\p{javaJavaIdentifierPart}*"); //$NON-NLS-1$

	private ContentAssistUtil() {
	}

	/**
	 * @param isTemplate whether the text is a template (else the code of an action, which has no
	 *        prefix of its own)
	 * @return the prefix at the offset: a name, a parameter reference, a call argument or a name
	 *         after a call chain; {@link IPrefix#NULL} where nothing is completed.
	 */
	public static IPrefix getProposalPrefix(String text, int offset, boolean isTemplate) {
		// Outside a template, or with an offset outside the text, nothing is completed.
		if (!isTemplate || offset < 0 || offset > text.length()) {
			return IPrefix.NULL;
		}
		// Searching from offset - 2 finds a "[[" that ends at or before the cursor, never one the
		// cursor splits; an offset below 2 gives -1.
		int callStart = text.lastIndexOf(CALL_START, offset - CALL_START.length());
		// The cursor is inside a call only if no "]]" and no line end lie between that "[[" and
		// the cursor.
		boolean inCall = callStart >= 0 && !TextUtil.contains(text, callStart + 2, offset, CALL_END)
				&& !TextUtil.containsEOL(text, callStart + 2, offset);
		if (!inCall) {
			return getNamePrefix(text, offset);
		}
		int start = callStart + CALL_START.length();
		// the argument being typed, when the cursor is within parentheses
		int depth = 0;
		int argStart = -1;
		// Scanning back from the cursor skips nested (...) pairs; the first '(' or ',' at depth 0
		// starts the argument. Example: "[[f(g(x), na" stops at the ',' and gives "na".
		for (int i = offset - 1; i >= start && argStart < 0; i--) {
			char c = text.charAt(i);
			if (c == ')') {
				depth++;
			} else if (c == '(' && depth == 0 || c == ',' && depth == 0) {
				argStart = i + 1;
			} else if (c == '(') {
				depth--;
			}
		}
		if (argStart >= 0) {
			start = argStart;
		}
		// Leading blanks are skipped, so in "[[f(x,  na" the prefix starts at "na".
		while (start < offset && Character.isWhitespace(text.charAt(start))) {
			start++;
		}
		String typed = text.substring(start, offset);
		Matcher args = ARGS.matcher(typed);
		// "args." is checked before the dot rule below, which would otherwise take "args" as a
		// call chain.
		if (args.matches()) {
			return new TemplateArgsPrefix(start, typed, args.group(1));
		}
		int dot = typed.lastIndexOf('.');
		// dot > 0: a leading dot has no chain to parse.
		if (dot > 0 && NAME.matcher(typed.substring(dot + 1)).matches()) {
			try {
				// The chain before the last dot is parsed as a call of its own: "a.b(x).na" parses
				// "[[a.b(x)]]".
				List<Object> parts = TemplateParser.parse("", CALL_START + typed.substring(0, dot) + CALL_END); //$NON-NLS-1$
				// Anything but a single action call falls through to the name check below.
				if (parts.size() == 1 && parts.get(0) instanceof TemplateActionCall) {
					return new TemplateCallPrefix(start, typed.substring(0, dot + 1), typed.substring(dot + 1),
							(TemplateActionCall) parts.get(0));
				}
			} catch (ParseException e) {
				// A chain that does not parse gives no completion.
				return IPrefix.NULL;
			}
		}
		// Typed text still holding spaces, dots or other symbols is not a name, so nothing is
		// completed.
		if (!NAME.matcher(typed).matches()) {
			return IPrefix.NULL;
		}
		// Inside parentheses the name is a call argument, else the first name of the call.
		return argStart >= 0 ? new TemplateCallArgumentPrefix(start, typed) : new DefaultPrefix(start, typed);
	}

	/**
	 * @return the action name typed before the offset (possibly empty), or {@link IPrefix#NULL}
	 *         for an invalid offset.
	 */
	public static IPrefix getProposalPrefixActionName(String text, int offset) {
		if (offset < 0 || offset > text.length()) {
			return IPrefix.NULL;
		}
		return getNamePrefix(text, offset);
	}

	private static IPrefix getNamePrefix(String text, int offset) {
		int start = offset;
		// Walks back over identifier characters; the prefix may be empty and then lies at the
		// offset itself.
		while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) {
			start--;
		}
		return new DefaultPrefix(start, text.substring(start, offset));
	}

	/**
	 * @return the identifier characters after the offset (what a proposal replaces too).
	 */
	public static String getProposalSuffix(String text, int offset) {
		int end = offset;
		while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
			end++;
		}
		return text.substring(offset, end);
	}

	/**
	 * @return the text after the offset up to the end of the argument, in a call of a template.
	 */
	public static String getTemplateProposalSuffix(String text, int offset) {
		return new TemplateProposalSuffixComputer(text, offset).process();
	}

	/**
	 * Keeps the proposals whose name words start with the typed words: "gSt" keeps "getString".
	 */
	public static List<IProposalInfo> camelCaseFiltering(Collection<IProposalInfo> elements, String text) {
		// A null or blank filter keeps every element, in a read-only copy.
		if (text == null || text.matches("\\s*")) { //$NON-NLS-1$
			return Collections.unmodifiableList(new ArrayList<IProposalInfo>(elements));
		}
		List<IProposalInfo> result = new ArrayList<IProposalInfo>(elements.size());
		String[] starts = TextUtil.caseSplit(text);
		for (IProposalInfo element : elements) {
			String[] words = TextUtil.caseSplit(element.getName());
			// A filter with more words than the name never matches; otherwise each typed word must
			// start the name word at the same position.
			boolean match = starts.length <= words.length;
			for (int i = 0; i < starts.length && match; i++) {
				match = words[i].startsWith(starts[i]);
			}
			if (match) {
				result.add(element);
			}
		}
		return result;
	}
}
