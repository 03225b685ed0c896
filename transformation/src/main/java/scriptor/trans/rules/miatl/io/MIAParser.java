package scriptor.trans.rules.miatl.io;

import java.io.StringReader;
import java.util.List;

import scriptor.trans.rules.miatl.Operator;

/**
 * Entry point of the MIA-TL parser (generated from MIAGenerated.jj).
 */
public final class MIAParser implements MIAGeneratedParserConstants {

	private MIAParser() {
	}

	/**
	 * Parses the body of a service into its statements, in order.
	 */
	public static List<Operator> parseService(String text) throws ParseException {
		try {
			// TokenMgrError is an Error, so it is rethrown as a ParseException here. Only its
			// message, with the place, is kept.
			return new MIAGeneratedParser(new StringReader(text)).Statements();
		} catch (TokenMgrError error) {
			throw new ParseException(new LexicalException(error).getMessage());
		}
	}

	/**
	 * Parses the body of a query or an action; they read as a service body.
	 */
	public static List<Operator> parseAction(String text) throws ParseException {
		return parseService(text);
	}

	/**
	 * Adds the tokens of the whole text, comments included, to the given list. A lexical error is
	 * thrown as a TokenMgrError once the tokens before it are in the list.
	 */
	public static void parseTokens(String text, List<Token> tokens) {
		MIAGeneratedParserTokenManager manager = new MIAGeneratedParserTokenManager(new SimpleCharStream(new StringReader(text)));
		// EOF ends the loop and is never added.
		for (Token token = manager.getNextToken(); token.kind != EOF; token = manager.getNextToken()) {
			// Comments and other special tokens go in before the token that follows them, in text
			// order.
			addSpecials(token.specialToken, tokens);
			tokens.add(token);
		}
	}

	private static void addSpecials(Token special, List<Token> tokens) {
		if (special != null) {
			// Special tokens are chained backwards, so recursing first adds the earliest one.
			addSpecials(special.specialToken, tokens);
			tokens.add(special);
		}
	}
}
