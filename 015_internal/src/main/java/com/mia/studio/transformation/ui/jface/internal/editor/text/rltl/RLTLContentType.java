/*
 * Defines RLTL's identifiers and keyword lists, and builds its scanner rules in two flavours from
 * one shared rule list. createRules emits a word rule for each keyword group, then the string and
 * comment pattern rules. The partitioning flavour maps every match to CONTENT_TOKEN and uses
 * predicate word rules. The presentation flavour turns each token type into a TextAttribute taken
 * from an ISourceStyleManager. Both public builders return unmodifiable lists.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.rltl;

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

public final class RLTLContentType {
	public static final String CONTENT_TYPE_ID = RLTLContentType.class.getName();
	
	/**
	 * The partitioning name is the content type id with ".partitioning" appended.
	 */
	public static final String PARTITIONING = new StringBuilder()
		.append(CONTENT_TYPE_ID).append(".partitioning") //$NON-NLS-1$
		.toString();
	
	/**
	 * These keywords feed both the scanner rules and content assist; content assist drops "return"
	 * for query and action services.
	 */
	public static final String[] KEYWORDS = {
		"declare", //$NON-NLS-1$
		"return", //$NON-NLS-1$
		
		"#",
		"Equal" //$NON-NLS-1$
	};
	public static final String[] CONSTANT_KEYWORDS = {
		"false", "true", //$NON-NLS-1$
		"local", "global", "None" //$NON-NLS-1$
	};
	/**
	 * Empty, so no operator word rules and no operator proposals are produced.
	 */
	public static final String[] OPERATOR_KEYWORDS = {
	};
	/**
	 * Shared token carrying the content type id; every partitioning rule returns it.
	 */
	public static final IToken CONTENT_TOKEN = new Token(CONTENT_TYPE_ID);
	
	private RLTLContentType(){}

	/**
	 * Passes true so that every word rule is a WordPatternRule, which the IPredicateRule list
	 * requires.
	 */
	public static List<IPredicateRule> createPredicateRules(){
		List<IPredicateRule> rules = new ArrayList<IPredicateRule>();
		
		createRules(rules, new ITokenFactory() {
			@Override
			public IToken createToken(String elementType) {
				return CONTENT_TOKEN;
			}
		}, true);
		
		return Collections.unmodifiableList(rules);
	}


	public static List<IRule> createPresentationRules(final ISourceStyleManager styleManager){
		List<IRule> rules = new ArrayList<IRule>();
		
		createRules(rules, new ITokenFactory() {
			@Override
			public IToken createToken(String tokenType) {
				// Each rule gets its own Token, whose colour, style and font are read from the
				// style manager once, at this point.
				return new Token(getAttribute(styleManager, tokenType));
			}
		}, false);
		
		return Collections.unmodifiableList(rules);
	}

	/**
	 * With predicate, the word must begin with its first character and end with its last, so the
	 * word must not be empty. Partition rules pass true; presentation rules pass false and use WordRule.
	 */
	private static <T extends IRule> T createWordRule(String word, boolean predicate, IToken token){
		IWordDetector detector = new WordDetector(word, false);
		IRule aRule;
		// For "declare", the rule starts on "d" and ends on "e"; for the one-character "#", both
		// start and end are "#".
		if (predicate){
			aRule = new WordPatternRule(detector,
					word.substring(0, 1), 
					word.substring(word.length() - 1),
					token);
		}
		else{
			aRule = new WordRule(detector, token);
		}
		
		@SuppressWarnings("unchecked")
		T res = (T)aRule;
		return res;
	}
	
	/**
	 * The raw List lets one method fill both List<IPredicateRule> and List<IRule>. Because
	 * WordRule is not an IPredicateRule, predicate must be true whenever the predicate list is
	 * passed.
	 */
	private static void createRules(
			List rules,
			ITokenFactory factory,
			boolean predicate){
		
		for (String keyword : KEYWORDS) {
			rules.add(createWordRule(keyword, predicate, factory.createToken(ITokenConstants.TOKEN_KEYWORD)));
		}
		for (String keyword : CONSTANT_KEYWORDS) {
			rules.add(createWordRule(keyword, predicate, factory.createToken(ITokenConstants.TOKEN_CONSTANT)));
		}
		for (String keyword : OPERATOR_KEYWORDS) {
			rules.add(createWordRule(keyword, predicate, factory.createToken(ITokenConstants.TOKEN_LITERAL_OPERATOR)));
		}
		
		// Double-quoted strings with backslash escapes; breaksOnEOL is false, so a string may span
		// lines.
		rules.add(new PatternRule("\"", "\"", factory.createToken(ITokenConstants.TOKEN_STRING_LITERAL), '\\', false)); //$NON-NLS-1$
		// The empty end sequence together with breaksOnEOL true makes a line comment run to the
		// end of its line.
		rules.add(new PatternRule("//", "", factory.createToken(ITokenConstants.TOKEN_SINGLE_LINE_COMMENT), '\\', true));//$NON-NLS-1$ //$NON-NLS-2$
		// Block comments use the single-line comment token type, so both kinds are styled alike.
		rules.add(new PatternRule("/*", "*/", factory.createToken(ITokenConstants.TOKEN_SINGLE_LINE_COMMENT), '\\', false));//$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private interface ITokenFactory{
		IToken createToken(String elementType);
	}

	/**
	 * The background is null, which leaves the viewer's default; foreground, style and font all
	 * come from the style manager for tokenType.
	 */
	protected static TextAttribute getAttribute(ISourceStyleManager styleManager, String tokenType) {
		TextAttribute attr = null;
		Color foreground= styleManager.getColor(tokenType);
		int style= styleManager.getStyle(tokenType);
		Font font = styleManager.getFont(tokenType);
		attr = new TextAttribute(foreground, null, style, font);
		return attr;
	}
	
}
