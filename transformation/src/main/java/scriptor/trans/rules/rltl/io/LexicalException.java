package scriptor.trans.rules.rltl.io;

/**
 * A lexical error of RL-TL text with its place: the token manager's error, read back as MIA-TL's
 * are (both token managers report it in the same words).
 */
public class LexicalException extends scriptor.trans.rules.miatl.io.LexicalException {
	private static final long serialVersionUID = 1L;

	/**
	 * Used by RLParser to turn a TokenMgrError into a ParseException message.
	 */
	public LexicalException(TokenMgrError error) {
		super(error);
	}
}
