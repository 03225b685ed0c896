package scriptor.generic.io.template;

/**
 * A template text that is not well formed: an unclosed "[[" or a call that
 * is not a chain of names with arguments.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The offset is a zero-based index into the parsed text, while the message gives a one-based
	 * line and column.
	 */
	private final int offset;

	/**
	 * @param message what is wrong, with where it is.
	 * @param offset the offset in the parsed text where the error was found.
	 */
	public ParseException(final String message, final int offset) {
		super(message);
		this.offset = offset;
	}

	/**
	 * @return the offset in the parsed text where the error was found.
	 */
	public int getOffset() {
		return offset;
	}
}
