package scriptor.trans.rules.miatl.io;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A lexical error of MIA-TL text with its place: the token manager's error, read back.
 */
public class LexicalException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * Matches "line L, column C. Encountered:" followed by either a quoted character or <EOF>,
	 * optionally after a quoted prefix. Groups 3, 4 and 5 hold the character, the EOF mark and the
	 * prefix, still escaped.
	 */
	private static final Pattern PLACE = Pattern.compile("line (\\d+), column (\\d+)\\.\\s+Encountered: (?:'((?:[^'\\\\]|\\\\.)*)'|(<EOF>)(?: after prefix \"((?:[^\"\\\\]|\\\\.)*)\")?)?"); //$NON-NLS-1$

	private int fErrorLine;
	private int fErrorColumn;
	private char fCurChar;

	public LexicalException(TokenMgrError error) {
		// The cast selects the Error constructor instead of calling this one again.
		this((Error) error);
	}

	/**
	 * Reads the place out of the message of a token manager error, whatever grammar's it is.
	 */
	protected LexicalException(Error error) {
		super(error.getMessage(), error);
		// String.valueOf turns a null message into text that just fails to match.
		Matcher matcher = PLACE.matcher(String.valueOf(error.getMessage()));
		// Without a match, line and column stay 0 and the character stays '\0'.
		if (matcher.find()) {
			fErrorLine = Integer.parseInt(matcher.group(1));
			fErrorColumn = Integer.parseInt(matcher.group(2));
			String encountered = matcher.group(3);
			String prefix = matcher.group(5) == null ? "" : matcher.group(5); //$NON-NLS-1$
			// At EOF after prefix "ab" at column 5, the column becomes 3 and the character 'a'. A
			// prefix holding a line break would put the start on another line, so the column is
			// left unchanged then.
			if (matcher.group(4) != null && !prefix.contains("\\n") && !prefix.contains("\\r")) { //$NON-NLS-1$ //$NON-NLS-2$
				// At the end of the text the token manager points one past what it could not match:
				// the prefix it names, or else the single character it read. On a single line, the
				// error starts there.
				encountered = prefix.replaceAll("\\\\(.)", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
				fErrorColumn -= Math.max(1, encountered.length());
			}
			// An escaped character such as \n gives the character after the backslash; no
			// character at all gives a space.
			fCurChar = encountered == null || encountered.isEmpty() ? ' ' : encountered.charAt(0) == '\\' && encountered.length() > 1 ? encountered.charAt(1) : encountered.charAt(0);
		}
	}

	public int getErrorLine() {
		return fErrorLine;
	}

	public int getErrorColumn() {
		return fErrorColumn;
	}

	public char getCurChar() {
		return fCurChar;
	}
}
