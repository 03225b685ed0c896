package scriptor.generic.io.template;

import java.util.ArrayList;
import java.util.List;

import scriptor.generic.kernel.template.TemplateActionCall;

/**
 * Parses a template text: plain text with script calls between "[[" and "]]". A backslash before
 * "[[" or "]]" makes them plain text, as does a "]]" outside a call. A script call is a chain <code>name(args).name...</code>,
 * where an argument is a quoted text ("a \" quote") or a chain.
 */
public final class TemplateParser {

	private static final String OPEN = "[["; //$NON-NLS-1$

	private static final String CLOSE = "]]"; //$NON-NLS-1$

	private final String name;

	private final String text;

	private int pos;

	private TemplateParser(final String name, final String text) {
		this.name = name;
		this.text = text;
	}

	/**
	 * Parses a template.
	 * @param name what the text is (the template's name or whole text), used in messages.
	 * @param text the template text.
	 * @return the parts of the text in order: {@link String} for plain text,
	 *         {@link TemplateActionCall} for the first call of each script call.
	 * @throws ParseException when the text is not well formed.
	 */
	public static List<Object> parse(final String name, final String text) throws ParseException {
		return new TemplateParser(name, text).parseTemplate();
	}

	private List<Object> parseTemplate() throws ParseException {
		List<Object> result = new ArrayList<Object>();
		StringBuilder plain = new StringBuilder();
		while (pos < text.length()) {
			// An escaped "[[" or "]]" consumes three characters and keeps two, so "a\[[b" becomes
			// the plain text "a[[b".
			if (text.startsWith("\\" + OPEN, pos) || text.startsWith("\\" + CLOSE, pos)) { //$NON-NLS-1$ //$NON-NLS-2$
				plain.append(text, pos + 1, pos + 3);
				pos += 3;
			} else if (text.startsWith(OPEN, pos)) {
				// The opening offset is kept so an unclosed call is reported where it starts.
				int start = pos;
				// Pending plain text is flushed before the call, so the result keeps the order of
				// the text.
				if (plain.length() > 0) {
					result.add(plain.toString());
					plain.setLength(0);
				}
				pos += OPEN.length();
				// This looks for any later "]]", even one inside a quoted argument, so later
				// parsing can still fail with "expected ]]".
				if (text.indexOf(CLOSE, pos) < 0) {
					throw error("unclosed " + OPEN, start); //$NON-NLS-1$
				}
				result.add(parseChain());
				skipBlanks();
				if (!text.startsWith(CLOSE, pos)) {
					throw error("expected " + CLOSE, pos); //$NON-NLS-1$
				}
				pos += CLOSE.length();
			} else {
				// A "]]" outside a call reaches here and is copied as plain text.
				plain.append(text.charAt(pos++));
			}
		}
		if (plain.length() > 0) {
			result.add(plain.toString());
		}
		return result;
	}

	private TemplateActionCall parseChain() throws ParseException {
		TemplateActionCall first = parseCall();
		TemplateActionCall last = first;
		skipBlanks();
		// Calls are linked with setNextCall, so only the first call goes into the result and the
		// rest hang from it.
		while (pos < text.length() && text.charAt(pos) == '.') {
			pos++;
			TemplateActionCall next = parseCall();
			last.setNextCall(next);
			last = next;
			skipBlanks();
		}
		return first;
	}

	private TemplateActionCall parseCall() throws ParseException {
		skipBlanks();
		int start = pos;
		while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos))) {
			pos++;
		}
		// Short-circuiting makes charAt safe: start equals pos at the end of the text, and a
		// leading digit is rejected as a name start.
		if (start == pos || !Character.isJavaIdentifierStart(text.charAt(start))) {
			throw error("expected a name", start); //$NON-NLS-1$
		}
		TemplateActionCall call = new TemplateActionCall(text.substring(start, pos), start);
		skipBlanks();
		if (pos < text.length() && text.charAt(pos) == '(') {
			pos++;
			skipBlanks();
			// "name()" returns at once with an empty parameter list.
			if (pos < text.length() && text.charAt(pos) == ')') {
				pos++;
				return call;
			}
			// Each argument is a quoted text or a nested chain; the loop condition consumes the
			// character after each argument, whatever it is.
			do {
				skipBlanks();
				call.getParameters().add(pos < text.length() && text.charAt(pos) == '"' ? parseString() : parseChain());
				skipBlanks();
			} while (pos < text.length() && text.charAt(pos++) == ',');
			// Because the loop condition advances past what it read, pos - 1 is the character that
			// ended the list and must be ")".
			if (text.charAt(pos - 1) != ')') {
				throw error("expected )", pos - 1); //$NON-NLS-1$
			}
		}
		return call;
	}

	private String parseString() throws ParseException {
		int start = pos++;
		StringBuilder value = new StringBuilder();
		while (pos < text.length() && text.charAt(pos) != '"') {
			// A backslash keeps the next character as is, so "a \" quote" yields a " quote; a
			// final lone backslash is kept.
			if (text.charAt(pos) == '\\' && pos + 1 < text.length()) {
				pos++;
			}
			value.append(text.charAt(pos++));
		}
		// Reaching the end without a closing quote is an error at the opening quote.
		if (pos >= text.length()) {
			throw error("unclosed quoted text", start); //$NON-NLS-1$
		}
		pos++;
		return value.toString();
	}

	private void skipBlanks() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private ParseException error(final String what, final int offset) {
		int line = 1;
		int column = 1;
		for (int i = 0; i < offset && i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				line++;
				column = 1;
			} else {
				column++;
			}
		}
		return new ParseException(name + ": " + what + " at line " + line + ", column " + column, offset); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
