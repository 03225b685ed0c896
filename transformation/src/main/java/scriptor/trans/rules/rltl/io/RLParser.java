package scriptor.trans.rules.rltl.io;

import java.io.StringReader;
import java.util.List;

import scriptor.trans.rules.miatl.Operator;

/**
 * Entry point of the RL-TL parser (generated from RLGenerated.jj).
 */
public final class RLParser implements RLGeneratedParserConstants {

	private RLParser() {
	}

	/**
	 * Parses the body of a service into its statements, in order.
	 */
	public static List<Operator> parseService(String text) throws ParseException {
		try {
			return new RLGeneratedParser(new StringReader(text)).Statements();
		} catch (TokenMgrError error) {
			// A lexical error comes as a TokenMgrError, not a ParseException. It is rethrown as
			// one, so callers handle a single checked type.
			throw new ParseException(new LexicalException(error).getMessage());
		}
	}

	/**
	 * Adds the tokens of the whole text, comments included, to the given list. A lexical error is
	 * thrown as a TokenMgrError once the tokens before it are in the list.
	 */
	public static void parseTokens(String text, List<Token> tokens) {
		RLGeneratedParserTokenManager manager = new RLGeneratedParserTokenManager(new SimpleCharStream(new StringReader(text)));
		// Special tokens such as comments hang off the next regular token, so each token's chain
		// is added before the token itself.
		for (Token token = manager.getNextToken(); token.kind != EOF; token = manager.getNextToken()) {
			addSpecials(token.specialToken, tokens);
			tokens.add(token);
		}
	}

	/**
	 * Each special token links to the one before it, so recursing before adding yields them in
	 * text order.
	 */
	private static void addSpecials(Token special, List<Token> tokens) {
		if (special != null) {
			addSpecials(special.specialToken, tokens);
			tokens.add(special);
		}
	}
}
