/*
 * Finds what the user has typed before the caret in a transformation script and builds the call
 * text that completion proposals insert. A raw prefix comes from getManagerInvocationPrefix
 * (inside a string literal opened after "new Call(" or "manager.x(") or from getNamePrefix (the
 * identifier run before the caret). extendsPrefix then tries context checks in a fixed order and
 * returns the first specialised IPrefix that fits, else the raw one. The get*InvocationCode
 * methods render a Service as Java manager, MIA invoke or RL '#' call text, with a placeholder
 * argument per parameter type. getProposalSuffix and camelCaseFiltering help size the replacement
 * and narrow the proposal list; the only state is static constants and precompiled patterns.
 */
package com.mia.studio.transformation.ui.jface.internal.editor.text.contentassist;

import com.mia.common.Resolvable;
import com.mia.studio.common.ui.jface.internal.editor.text.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.Service.Parameter;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.TypeKind.PrimitiveType;
import scriptor.trans.rules.java.JavaService;
import scriptor.trans.rules.miatl.MIAAbstractService;
import scriptor.trans.rules.rltl.RLAbstractService;

public final class ContentAssistUtil {
	/**
	 * One Java identifier start character then identifier parts; used for whole-string name checks
	 * and spliced into the context patterns built below.
	 */
	private static final String ACTION_IDENTIFIER_PATTERN = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*";
	/**
	 * Text ending in "new Call(" plus optional spaces; callers test it against the text before an
	 * opening quote.
	 */
	private static final String NEW_CALL_REGEX = ".*new\\s+Call\\s*\\(\\s*";
	/**
	 * Text ending in "manager.<name>(", optionally followed by one first argument and its comma,
	 * e.g. "manager.invoke(" or "manager.getString(x, ".
	 */
	private static final String MANAGER_SERVICE_REGEX = ".*manager\\s*\\.\\s*([^\\(]+)\\s*\\(([^,]+,)?\\s*";
	
	/**
	 * Keywords located with lastIndexOf before the prefix; the length of INVOKE also sets
	 * InvocationPrefix offsets.
	 */
	private static final String CREATE_INSTANCE = "createInstance";
	private static final String ALL_OF_TYPE = "allOfType";
	private static final String ALL_OF_CLASS = "allOfClass";
	private static final String INVOKE = "invoke";
	private static final String ADD_LINK = "addLink";
	private static final String QUERY_LINK = "queryLink";
	private static final String REMOVE_LINK = "removeLink";
	private static final String OF_TYPE = "ofType";
	private static final String OF_CLASS = "ofClass";

	private ContentAssistUtil() {
		super();
	}
	
	/**
	 * DOTALL lets the leading ".*" cross line breaks, and matches() forces each match to end
	 * exactly at the tested offset.
	 */
	private static final Pattern NEW_CALL_PATTERN = Pattern.compile(ContentAssistUtil.NEW_CALL_REGEX, Pattern.DOTALL);
	private static final Pattern MANAGER_SERVICE_PATTERN = Pattern.compile(ContentAssistUtil.MANAGER_SERVICE_REGEX, Pattern.DOTALL);

	/**
	 * Picks the manager accessor from the return type, e.g. a STRING return gives "getString".
	 * Non-primitive types, and primitives matching none of the four checks, use "invoke". Checks
	 * run boolean, string, integer, float, so the first assignable one wins.
	 */
	private static String getInvocationServiceName(TypeKind returnType) {
		String result;
		if (!returnType.isPrimitive()) {
			result = "invoke";
		} else if (PrimitiveType.BOOLEAN.isAssignableFrom(returnType)) {
			result = "getBoolean";
		} else if (PrimitiveType.STRING.isAssignableFrom(returnType)) {
			result = "getString";
		} else if (PrimitiveType.INTEGER.isAssignableFrom(returnType)) {
			result = "getInt";
		} else if (PrimitiveType.FLOAT.isAssignableFrom(returnType)) {
			result = "getFloat";
		} else {
			result = "invoke";
		}

		return result;
	}

	/**
	 * Example: a service named "Outer$doIt" with (STRING, INTEGER) parameters and delimiters on
	 * gives [[doIt("", 0)]]. With no parameters no parentheses are written.
	 */
	public static String getInvocationCodeFromTemplate(Service action, boolean addDelimiters) {
		Parameter[] params = action.getParameters();
		StringBuilder code = new StringBuilder();
		if (addDelimiters) {
			code.append("[[");
		}

		// Greedy ".+" keeps only the text after the last '$' that has something after it; names
		// without '$' are left unchanged.
		code.append(action.getName().replaceAll(".+\\$(.+)", "$1"));
		if (params.length > 0) {
			code.append('(');
			for (int i = 0; i < params.length; i++) {
				if (i > 0) {
					code.append(", ");
				}

				code.append(getParameterDefaultValue(params[i].getType()));
			}
			code.append(')');
		}

		if (addDelimiters) {
			code.append("]]");
		}

		return code.toString();
	}

	/**
	 * Dispatches on the kind of target; any other target returns null.
	 */
	public static String getInvocationCodeFromManager(Resolvable target, Service serviceToInvoke) {
		String invocationCode = null;
		if (target instanceof JavaService) {
			invocationCode = getJavaInvocationCodeFromManager(serviceToInvoke);
		} else if (target instanceof MIAAbstractService) {
			invocationCode = getMIAInvocationCodeFromManager(serviceToInvoke);
		} else if (target instanceof RLAbstractService) {
			invocationCode = getRLInvocationCodeFromManager(serviceToInvoke);
		}

		return invocationCode;
	}

	/**
	 * Without parameters the name is passed as a string, e.g. manager.getString("foo"). With
	 * parameters it is wrapped in a Call, e.g. (INTEGER, BOOLEAN) with a non-primitive return
	 * gives manager.invoke(new Call("foo", 0, false)).
	 */
	public static String getJavaInvocationCodeFromManager(Service action) {
		Parameter[] params = action.getParameters();
		StringBuilder code = new StringBuilder();
		code.append("manager");
		code.append('.');
		code.append(ContentAssistUtil.getInvocationServiceName(action.getReturnType()));

		code.append('(');
		if (params.length == 0) {
			code.append('"');
			code.append(action.getName());
			code.append('"');
		} else {
			code.append("new Call(\"");
			code.append(action.getName());
			code.append('"');
			// Up to four arguments go inline after the name; five or more are packed into an
			// array, e.g. new Call("foo",new Object[] {0, 0, 0, 0, 0}).
			if (params.length < 5) {
				for (int i = 0; i < params.length; i++) {
					code.append(", ");
					code.append(getParameterDefaultValue(params[i].getType()));
				}
			} else {
				code.append(',');
				code.append("new Object[] {");
				for (int i = 0; i < params.length; i++) {
					if (i > 0) {
						code.append(", ");
					}
					code.append(getParameterDefaultValue(params[i].getType()));
				}
				code.append('}');
			}
			code.append(')');
		}
		code.append(')');

		return code.toString();
	}

	/**
	 * The name is written unquoted inside invoke and always followed by parentheses, e.g.
	 * invoke(foo()) or invoke(foo("", 0)).
	 */
	public static String getMIAInvocationCodeFromManager(Service action) {
		Parameter[] params = action.getParameters();
		StringBuilder code = new StringBuilder();
		code.append("invoke");
		code.append('(');
		code.append(action.getName());
		code.append('(');
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				code.append(", ");
			}
			code.append(getParameterDefaultValue(params[i].getType()));
		}
		code.append(')');
		code.append(')');
		return code.toString();
	}

	/**
	 * RL form puts '#' before the name, e.g. #foo(false).
	 */
	public static String getRLInvocationCodeFromManager(Service action) {
		Parameter[] params = action.getParameters();
		StringBuilder code = new StringBuilder();
		code.append('#');
		code.append(action.getName());
		code.append('(');
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				code.append(", ");
			}
			code.append(getParameterDefaultValue(params[i].getType()));
		}
		code.append(')');

		return code.toString();
	}

	/**
	 * Exact equality against the primitive kinds, unlike the assignability tests in
	 * getInvocationServiceName; every other type gets "null". FLOAT renders as "0.".
	 */
	private static String getParameterDefaultValue(TypeKind typeKind) {
		String result;
		if (PrimitiveType.STRING.equals(typeKind)) {
			result = "\"\"";
		} else if (PrimitiveType.FLOAT.equals(typeKind)) {
			result = "0.";
		} else if (PrimitiveType.INTEGER.equals(typeKind)) {
			result = "0";
		} else if (PrimitiveType.BOOLEAN.equals(typeKind)) {
			result = "false";
		} else {
			result = "null";
		}

		return result;
	}

	/**
	 * Only text before offset is tested, so offset must lie between 0 and the text length. The
	 * result is true when that text ends at a "new Call(" or "manager.<name>(" argument position.
	 */
	public static boolean isActionCall(String text, int offset) {
		String substr = text.substring(0, offset);
		if (ContentAssistUtil.NEW_CALL_PATTERN.matcher(substr).matches() || ContentAssistUtil.MANAGER_SERVICE_PATTERN.matcher(substr).matches()) {
			return true;
		}
		return false;
	}

	/**
	 * Only the Java service factory kind gets prefixes; other kinds get IPrefix.NULL rather than
	 * null.
	 */
	public static IPrefix getProposalPrefix(String text, int offset, String factoryKind) {
		IPrefix result = IPrefix.NULL;
		if (JavaService.FACTORY.getKind().equals(factoryKind)) {
			result = ContentAssistUtil.getManagerInvocationPrefix(text, offset);
		}
		
		return result;
	}

	public static IPrefix getManagerInvocationPrefix(String text, int offset) {
		IPrefix result = null;
		int quoteIdx;
		// When the caret sits on a quote, that quote is taken as the closing one and the backward
		// scan starts before it.
		if (offset > -1 && offset < text.length() && text.charAt(offset) == '"') {
			quoteIdx = offset - 1;
		} else {
			quoteIdx = offset;
		}
		
		// Walks back to the nearest quote, taken as the opening quote of the literal being typed.
		// An offset equal to the text length fails the bounds test here and below, so the result
		// is null.
		while (quoteIdx > -1 && quoteIdx < text.length() && text.charAt(quoteIdx) != '"') {
			quoteIdx--;
		}

		// Example: for manager.invoke("fo") with the caret on the closing quote at 18, the scan
		// stops at 15 and the text before it matches the manager pattern, so the prefix is (16,
		// "fo"). No later check applies, so it is returned unchanged.
		if (quoteIdx > -1 && quoteIdx < text.length() && isActionCall(text, quoteIdx)) {
			result = new DefaultPrefix(quoteIdx + 1, text.substring(quoteIdx + 1, offset));
		}

		return extendsPrefix(text, result);
	}

	/**
	 * Whole-string match, so an empty string is not a valid name.
	 */
	private static boolean isValidActionName(String text) {
		return text.matches(ACTION_IDENTIFIER_PATTERN);
	}

	public static IPrefix getNamePrefix(String text, int offset) {
		int nameStart = offset;
		// Grows the name backwards while the slice up to the caret stays a valid identifier, e.g.
		// "x = fooBa" with the caret at 9 stops at 4.
		while (nameStart > 0 && isValidActionName(text.substring(nameStart - 1, offset))) {
			nameStart--;
		}

		IPrefix result = null;
		// If no identifier precedes the caret, an empty prefix is made only at offset 0, or past
		// offset 1 after one of # whitespace ; , " ( . characters; otherwise null.
		if (nameStart >= 0 && isValidActionName(text.substring(nameStart, offset))) {
			result = new DefaultPrefix(nameStart, text.substring(nameStart, offset));
		} else if (offset == 0 || (offset > 1 && text.substring(offset -1, offset).matches("[#\\s;,\"\\(\\.]"))) {
			result = new DefaultPrefix(offset, "");
		}

		return extendsPrefix(text, result);
	}

	/**
	 * Checks run in a fixed order and the first non-null result wins, so a dot just before the
	 * prefix yields a DotPrefix even inside a createInstance or invoke call. A null prefix gives
	 * null.
	 */
	private static IPrefix extendsPrefix(String text, IPrefix prefix) {
		IPrefix result = null;
		if (prefix != null) {
			result = checkDotPrefix(text, prefix);
			if (result == null) {
				result = checkCreateInstancePrefix(text, prefix);
			}
			if (result == null) {
				result = checkLinkPrefix(ContentAssistUtil.ADD_LINK, text, prefix);
			}
			if (result == null) {
				result = checkLinkPrefix(ContentAssistUtil.QUERY_LINK, text, prefix);
			}
			if (result == null) {
				result = checkLinkPrefix(ContentAssistUtil.REMOVE_LINK, text, prefix);
			}
			if (result == null) {
				result = checkAllOfPrefix(ContentAssistUtil.ALL_OF_CLASS, text, prefix);
			}
			if (result == null) {
				result = checkAllOfPrefix(ContentAssistUtil.ALL_OF_TYPE, text, prefix);
			}
			if (result == null) {
				result = checkOfTypePrefix(ContentAssistUtil.OF_TYPE, text, prefix);
			}
			if (result == null) {
				result = checkOfTypePrefix(ContentAssistUtil.OF_CLASS, text, prefix);
			}
			if (result == null) {
				result = checkInvocationPrefix(text, prefix);
			}
			if (result == null) {
				result = checkRLInvocationPrefix(text, prefix);
			}
			if (result == null) {
				result = prefix;
			}
		}

		return result;
	}

	/**
	 * The prefix must follow the last dot before it with only whitespace between; a dot at index 0
	 * is ignored.
	 */
	private static IPrefix checkDotPrefix(String text, IPrefix prefix) {
		IPrefix result = null;
		int index = text.lastIndexOf('.', prefix.getOffset() - 1);
		if (index > 0 && (index + 1 == prefix.getOffset() || text.substring(index + 1, prefix.getOffset()).matches("\\s*"))) {
			int targetStart = index - 1;
			// Walks back over identifier characters before the dot. Example: "obj.na" with prefix
			// (4, "na") finds the dot at 3 and the target "obj".
			while (targetStart > 0 && text.substring(targetStart - 1, index - 1).matches(ACTION_IDENTIFIER_PATTERN)) {
				targetStart--;
			}
			result = new DotPrefix(text.substring(targetStart, index), prefix.getOffset(), prefix.getValue());
		}

		return result;
	}

	/**
	 * Takes the text from the last keyword occurrence to the prefix end. A keyword, a quote and an
	 * optional partial name give a plain OfTypePrefix. The keyword followed only by whitespace,
	 * before any quote, gives one with the extra flag set true.
	 */
	private static IPrefix checkOfTypePrefix(String operation, String text, IPrefix prefix) {
		IPrefix result = null;
		int index = text.lastIndexOf(operation, prefix.getOffset() - 1);
		if (index > -1) {
			String ofTypePrefix = text.substring(index, prefix.getOffset() + prefix.getValue().length());
			Pattern pattern = Pattern.compile(operation + "\\s*\"(" + ACTION_IDENTIFIER_PATTERN + ")?");
			Matcher matcher = pattern.matcher(ofTypePrefix);
			if (matcher.matches()) {
				result = new OfTypePrefix(prefix.getOffset(), prefix.getValue(),operation);
			} else if (ofTypePrefix.matches(operation + "\\s*")) {
				result = new OfTypePrefix(prefix.getOffset(), prefix.getValue(),operation, true);
			}
		}
		
		return result;
	}
	
	/**
	 * The text from the keyword to the prefix end must read as the keyword, "(", a quote and an
	 * optional partial name. Example: addLink("Per with prefix (9, "Per") gives LinkPrefix(9,
	 * "Per", "addLink").
	 */
	private static IPrefix checkLinkPrefix(String operation, String text, IPrefix prefix) {
		IPrefix result = null;
		int index = text.lastIndexOf(operation, prefix.getOffset() - 1);
		if (index > -1) {
			String linkPrefix = text.substring(index, prefix.getOffset() + prefix.getValue().length());
			Pattern pattern = Pattern.compile(operation + "\\s*\\(\\s*\"(" + ACTION_IDENTIFIER_PATTERN + ")?");
			Matcher matcher = pattern.matcher(linkPrefix);
			if (matcher.matches() && matcher.groupCount() == 1) {
				result = new LinkPrefix(prefix.getOffset(), prefix.getValue(), operation);
			}
		}
		
		return result;
	}
	
	/**
	 * Handles an unquoted service name after "invoke(", e.g. "invoke(fo" with prefix (7, "fo")
	 * gives InvocationPrefix(7, "fo"). "invoke(" alone gives an empty name. The offset is the
	 * keyword index plus its length plus one.
	 */
	private static IPrefix checkInvocationPrefix(String text, IPrefix prefix) {
		IPrefix result = null;
		int index = text.lastIndexOf(ContentAssistUtil.INVOKE, prefix.getOffset() - 1);
		if (index > -1) {
			String invocationPrefix = text.substring(index, prefix.getOffset() + prefix.getValue().length());
			Pattern pattern = Pattern.compile("invoke\\s*\\(\\s*(" + ACTION_IDENTIFIER_PATTERN + ")");
			Matcher matcher = pattern.matcher(invocationPrefix);
			String serviceNamePrefix = null;
			if (matcher.matches()) {
				serviceNamePrefix = matcher.group(1);
			} else if (invocationPrefix.matches("invoke\\s*\\(\\s*")) {
				serviceNamePrefix = "";
			}
			
			if (serviceNamePrefix != null && (isValidActionName(serviceNamePrefix) || serviceNamePrefix.length() == 0)) {
				result = new InvocationPrefix(index + ContentAssistUtil.INVOKE.length() +1, serviceNamePrefix);
			}
		}
		
		return result;
	}
	/**
	 * Same as checkInvocationPrefix for the RL "#name" form, with the offset just after the '#',
	 * e.g. "#fo" gives InvocationPrefix(1, "fo").
	 */
	private static IPrefix checkRLInvocationPrefix(String text, IPrefix prefix) {
		IPrefix result = null;
		int index = text.lastIndexOf('#', prefix.getOffset() - 1);
		if (index > -1) {
			String invocationPrefix = text.substring(index, prefix.getOffset() + prefix.getValue().length());
			Pattern pattern = Pattern.compile("#\\s*(" + ACTION_IDENTIFIER_PATTERN + ')');
			Matcher matcher = pattern.matcher(invocationPrefix);
			String serviceNamePrefix = null;
			if (matcher.matches()) {
				serviceNamePrefix = matcher.group(1);
			} else if (invocationPrefix.matches("#\\s*")) {
				serviceNamePrefix = "";
			}
			
			if (serviceNamePrefix != null && (isValidActionName(serviceNamePrefix) || serviceNamePrefix.length() == 0)) {
				result = new InvocationPrefix(index + 1, serviceNamePrefix);
			}
		}
		
		return result;
	}
	
	/**
	 * Tries three shapes of a createInstance call, most complete first. With a model ID, a comma
	 * and an opening quote, e.g. createInstance("m1", "Per, the metaclass prefix is the typed name
	 * and the model ID is "m1". Group 2 is null when no name follows the quote yet.
	 */
	private static IPrefix checkCreateInstancePrefix(String text, IPrefix prefix) {
		IPrefix result = null;
		if (prefix != null) {
			int index = text.lastIndexOf(ContentAssistUtil.CREATE_INSTANCE, prefix.getOffset() - 1);
			if (index > -1) {
				String instancePrefix = text.substring(index, prefix.getOffset() + prefix.getValue().length());
				Pattern pattern = Pattern.compile("createInstance\\s*\\(\\s*\"?(" + ACTION_IDENTIFIER_PATTERN + ")\"?\\s*,\\s*\"(" + ACTION_IDENTIFIER_PATTERN + ")?");
				Matcher matcher = pattern.matcher(instancePrefix);
				if (matcher.matches()) {
					String metaClassPrefix = "";
					if (matcher.groupCount() == 2) {
						metaClassPrefix = matcher.group(2);
					}
					result = new CreateInstancePrefix(prefix.getOffset(), metaClassPrefix, matcher.group(1));
				} else {
					// Model ID and comma typed but no quote yet: the metaclass prefix is empty.
					pattern = Pattern.compile("createInstance\\s*\\(\\s*\"?(" + ACTION_IDENTIFIER_PATTERN + ")\"?\\s*,\\s*");
					matcher = pattern.matcher(instancePrefix);
					if (matcher.matches()) {
						result = new CreateInstancePrefix(prefix.getOffset(), "", matcher.group(1));
					} else {
						// Still typing the model ID: e.g. createInstance(mo gives offset 15, just
						// after the parenthesis, with value "mo" and no model ID.
						pattern = Pattern.compile("createInstance\\s*\\(\\s*\"?(" + ACTION_IDENTIFIER_PATTERN + ")?");
						matcher = pattern.matcher(instancePrefix);
						if (matcher.matches()) {
							String modelIDPrefix = null;
							if (matcher.groupCount() == 1) {
								modelIDPrefix = matcher.group(1);
							}
							result = new CreateInstancePrefix(index + instancePrefix.indexOf('(') + 1, modelIDPrefix, null);
						}	
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Same three-shape matching as checkCreateInstancePrefix, for allOfClass or allOfType,
	 * producing an AllOfPrefix.
	 */
	private static IPrefix checkAllOfPrefix(String operator, String text, IPrefix prefix) {
		IPrefix result = null;
		if (prefix != null) {
			int index = text.lastIndexOf(operator, prefix.getOffset() - 1);
			if (index > -1) {
				String instancePrefix = text.substring(index, prefix.getOffset() + prefix.getValue().length());
				Pattern pattern = Pattern.compile(operator + "\\s*\\(\\s*\"?(" + ACTION_IDENTIFIER_PATTERN + ")\"?\\s*,\\s*\"(" + ACTION_IDENTIFIER_PATTERN + ")?");
				Matcher matcher = pattern.matcher(instancePrefix);
				if (matcher.matches()) {
					String metaClassPrefix = "";
					if (matcher.groupCount() == 2) {
						metaClassPrefix = matcher.group(2);
					}
					result = new AllOfPrefix(prefix.getOffset(), metaClassPrefix, matcher.group(1));
				} else {
					pattern = Pattern.compile(operator + "\\s*\\(\\s*\"?(" + ACTION_IDENTIFIER_PATTERN + ")\"?\\s*,\\s*");
					matcher = pattern.matcher(instancePrefix);
					if (matcher.matches()) {
						result = new AllOfPrefix(prefix.getOffset(), "", matcher.group(1));
					} else {
						pattern = Pattern.compile(operator + "\\s*\\(\\s*\"?(" + ACTION_IDENTIFIER_PATTERN + ")?");
						matcher = pattern.matcher(instancePrefix);
						if (matcher.matches()) {
							String modelIDPrefix = null;
							if (matcher.groupCount() == 1) {
								modelIDPrefix = matcher.group(1);
							}
							result = new AllOfPrefix(index + instancePrefix.indexOf('(') + 1, modelIDPrefix, null);
						}	
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Scans forward from the caret to the first delimiter or line break and returns the text in
	 * between. Example: manager.invoke("fooBar") with the caret at 19 and delimiter '"' gives
	 * "Bar". Stopping at a line break or at the text end gives "".
	 */
	public static String getProposalSuffix(String text, int offset, char ... delimiters) {
		int quoteIdx = offset;
		// Sorting is needed for the binarySearch below; it reorders the caller's array when one is
		// passed explicitly.
		Arrays.sort(delimiters);
		StringBuilder delimiterPattern = new StringBuilder();
		for (char chr : delimiters) {
			if (delimiterPattern.length() > 0) {
				delimiterPattern.append('|');
			}
			delimiterPattern.append(chr);
		}
		while (quoteIdx < text.length() && !text.substring(quoteIdx, quoteIdx + 1).matches(
				'[' + delimiterPattern.toString() + "|\r|\n]")) {
			quoteIdx++;
		}

		String result = "";
		if (quoteIdx < text.length() && Arrays.binarySearch(delimiters, text.charAt(quoteIdx)) > -1) {
			result = text.substring(offset, quoteIdx);
		}
		
		return result;
	}

	/**
	 * Blank or null text keeps every element in an unmodifiable copy; otherwise a new modifiable
	 * list holds the matches in input order.
	 */
	public static List<IProposalInfo> camelCaseFiltering(Collection<IProposalInfo> elements, String text) {
		List<IProposalInfo> result;
		if (text == null || text.matches("\\s*")) {
			result = Collections.unmodifiableList(new ArrayList<IProposalInfo>(elements));
		} else {
			result = new ArrayList<IProposalInfo>(elements.size());
			String[] starts = TextUtil.caseSplit(text);
			for (IProposalInfo element : elements) {
				// Surrounding quotes are stripped from the name before it is split into words.
				String[] words = TextUtil.caseSplit(element.getName().replaceAll("^\"(.*)\"$", "$1"));
				// An element matches when it has at least as many words as the typed text and each
				// typed word starts the word at the same position, e.g. typed words [g, F] keep
				// [get, Foo, Bar].
				boolean match = starts.length <= words.length;
				for (int i = 0; i < words.length && i < starts.length && match; i++) {
					match = words[i].startsWith(starts[i]);
				}
	
				if (match) {
					result.add(element);
				}
			}
		}
	
		return result;
	}
}
