package com.mia.common.util;

/**
 * String utilities.
 */
public final class Strings {

	/**
	 * This holds the backslash and ^ $ . | ? * + ( ) [ ] { }. escapeRegex("a.b*") gives "a\.b\*".
	 */
	private static final String REGEX_META_CHARACTERS = "\\^$.|?*+()[]{}"; //$NON-NLS-1$

	private Strings() {
	}

	/**
	 * @param value
	 *            a string
	 * @return whether the string is null or has no character
	 */
	public static boolean isEmpty(final String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Puts a backslash before each occurrence of the given characters, e.g. "a.b" gives "a\.b"
	 * for '.'.
	 * 
	 * @param value
	 *            the string
	 * @param characters
	 *            the characters to escape
	 * @return the escaped string
	 */
	public static String escape(final String value, final Character[] characters) {
		StringBuilder result = new StringBuilder(value.length() + 8);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			for (Character escaped : characters) {
				// Null entries of the array are skipped. The break puts at most one backslash
				// before a character, even if the character is listed twice.
				if (escaped != null && escaped.charValue() == c) {
					result.append('\\');
					break;
				}
			}
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * Escapes the characters of a string that have a meaning in a regular expression, so that the
	 * expression matches the string literally, e.g. "\" gives "\\".
	 * 
	 * @param value
	 *            the string
	 * @return the regular expression
	 */
	public static String escapeRegex(final String value) {
		Character[] characters = new Character[REGEX_META_CHARACTERS.length()];
		for (int i = 0; i < characters.length; i++) {
			characters[i] = Character.valueOf(REGEX_META_CHARACTERS.charAt(i));
		}
		return escape(value, characters);
	}
}
