package scriptor.trans.rules.rltl.io;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A lexical error of RL-TL text with its place: the token manager's error, read back.
 */
public class LexicalException extends Exception {
	private static final long serialVersionUID = 1L;
	private static final Pattern PLACE = Pattern.compile("line (\\d+), column (\\d+)\\.\\s+Encountered: (?:\"((?:[^\"\\\\]|\\\\.)*)\")?"); //$NON-NLS-1$

	private int fErrorLine;
	private int fErrorColumn;
	private char fCurChar;

	public LexicalException(TokenMgrError error) {
		super(error.getMessage(), error);
		Matcher matcher = PLACE.matcher(String.valueOf(error.getMessage()));
		if (matcher.find()) {
			fErrorLine = Integer.parseInt(matcher.group(1));
			fErrorColumn = Integer.parseInt(matcher.group(2));
			String encountered = matcher.group(3);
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
