package com.mia.studio.transformation.ui.jface.internal.editor.text.miatl;

import com.mia.studio.common.ui.jface.internal.editor.text.rules.WordDetector;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ISourceStyleManager;
import com.mia.studio.transformation.ui.jface.internal.editor.text.ITokenConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.PatternRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordPatternRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Factory class for MIATL documents definition
 */
public final class MIATLContentType {

	// Don't instantiate
	private MIATLContentType() {
		// The private constructor means the class is never instantiated.
		super();
	}

	/**
	 * The class name serves as the content type ID, so renaming or moving the class changes the
	 * ID.
	 */
	public static final String CONTENT_TYPE_ID = MIATLContentType.class.getName();
	public static final String PARTITIONING = CONTENT_TYPE_ID + ".partitioning"; //$NON-NLS-1$

	/**
	 * Content assist filters "return" by service kind, so keep it spelled the same here as in
	 * checkKeyword.
	 */
	public static final String[] KEYWORDS = { "declare", "invoke", "allOfClass", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"allOfType", "createInstance", "addLink", "addTransLink", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"removeLink", "removeTransLink", "filter", "queryLink", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"queryTransLink", "removeInstance", "return" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public static final String[] CONSTANT_KEYWORDS = { "null", "false", "true", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"local", "global" }; //$NON-NLS-1$ //$NON-NLS-2$

	public static final String[] OPERATOR_KEYWORDS = { "ofClass", "ofType", "not" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public static final IToken CONTENT_TOKEN = new Token(CONTENT_TYPE_ID);

	/**
	 * Creates all the predicates rules used to partition the service document.
	 * 
	 * @return All the predicates rules
	 */
	public static List<IPredicateRule> createPredicateRules() {
		List<IPredicateRule> rules = new ArrayList<IPredicateRule>();

		createRules(rules, new ITokenFactory() {

			public IToken createToken(String elementType) {
				// For partitioning, every rule returns the same content token whatever the
				// category is.
				return CONTENT_TOKEN;
			}
		}, true);

		return Collections.unmodifiableList(rules);
	}

	/**
	 * Creates presentation rules.<br>
	 * Manages the text styling dynamically.
	 * 
	 * @param styleManager style manager
	 * @return List of presentation rules
	 */
	public static List<IRule> createPresentationRules(final ISourceStyleManager styleManager) {
		List<IRule> rules = new ArrayList<IRule>();

		// Add all creates rules
		createRules(rules, new ITokenFactory() {
			public IToken createToken(String tokenType) {
				// A new token is created for each rule, using the style manager's current
				// attributes.
				return new Token(getAttribute(styleManager, tokenType));
			}
		}, false);

		return Collections.unmodifiableList(rules);
	}

	/**
	 * Creates a word or a word pattern rule.
	 * 
	 * @param <T>
	 * @param word word to be detected
	 * @param predicate if set to {@code true}, a WordPatternRule will be created; a WordRule otherwise
	 * @param token Token used by the rule
	 * @return Rule instance used to detect the supplied word
	 */
	@SuppressWarnings("unchecked")
	private static <T extends IRule> T createWordRule(String word, boolean predicate, IToken token) {
		IWordDetector detector = new WordDetector(word, false);
		// A WordPatternRule needs start and end sequences, so the word's first and last characters
		// are used. An empty word would throw here.
		Object o = predicate ? new WordPatternRule(detector, word.substring(0, 1), word.substring(word.length() - 1), token) : new WordRule(detector, token);
		// The unchecked cast is valid only if the caller's element type matches the rule kind
		// chosen by predicate.
		return (T) o;
	}

	/**
	 * Creates all rules.
	 * 
	 * @param rules host rules set
	 * @param factory the token factory
	 * @param predicates indicate if rules are predicate rules
	 */
	private static void createRules(List rules, ITokenFactory factory, boolean predicates) {
		// first add all keywords rules
		for (String keyword : KEYWORDS) {
			// Keywords are added before constants, operators and string literals, so the earlier
			// rule wins when two rules match.
			rules.add(createWordRule(keyword, predicates, factory.createToken(ITokenConstants.TOKEN_KEYWORD)));
		}

		// constants
		for (String keyword : CONSTANT_KEYWORDS) {
			rules.add(createWordRule(keyword, predicates, factory.createToken(ITokenConstants.TOKEN_CONSTANT)));
		}

		// operators
		for (String keyword : OPERATOR_KEYWORDS) {
			rules.add(createWordRule(keyword, predicates, factory.createToken(ITokenConstants.TOKEN_LITERAL_OPERATOR)));
		}

		// Backslash escapes a quote inside the string. The final false stops an unclosed string
		// from ending at end of file.
		rules.add(new PatternRule("\"", "\"", factory.createToken(ITokenConstants.TOKEN_STRING_LITERAL), '\\', false)); //$NON-NLS-1$ //$NON-NLS-2$

		// comments (special case)
		rules.add(new PatternRule("//", "", factory.createToken(ITokenConstants.TOKEN_SINGLE_LINE_COMMENT), '\\', true)); //$NON-NLS-1$ //$NON-NLS-2$

		// Block comments use the same token category as line comments, so both get the same style.
		rules.add(new PatternRule("/*", "*/", factory.createToken(ITokenConstants.TOKEN_SINGLE_LINE_COMMENT), '\\', false)); //$NON-NLS-1$ //$NON-NLS-2$

	}

	/**
	 * Reads from the style manager the color, style and font used during syntax coloring.
	 * 
	 * @param styleManager the style manager
	 * @param tokenType the token ID
	 * @return token attribute ready to be used for styling the text
	 */
	protected static TextAttribute getAttribute(ISourceStyleManager styleManager, String tokenType) {
		TextAttribute attr = null;

		Color foreground = styleManager.getColor(tokenType);
		int style = styleManager.getStyle(tokenType);
		Font font = styleManager.getFont(tokenType);

		// A null background keeps the editor's default background.
		attr = new TextAttribute(foreground, null, style, font);

		return attr;
	}

	/**
	 * Factory for creating tokens.
	 */
	private interface ITokenFactory {

		/**
		 * Creates a token for the given element category.
		 * 
		 * @param elementType element category
		 * @return the token
		 */
		abstract IToken createToken(String elementType);
	}
}
