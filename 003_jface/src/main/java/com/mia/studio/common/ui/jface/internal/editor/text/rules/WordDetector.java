/*
 * Detects the characters of one fixed word for a JFace word rule. A start character must equal the
 * word's first character, and a later character counts as a word part if it occurs anywhere in the
 * word. When ignoreCase is set, both sides are lower-cased before comparing.
 */
package com.mia.studio.common.ui.jface.internal.editor.text.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Implements IWordDetector comparer
 */
public class WordDetector implements IWordDetector {
    private final CharSequence fWord;
    private final boolean fIgnoreCase;

    /**
     * Creates word detector
     * 
     * @param word
     *            string to compare with
     * @param ignoreCase
     *            true if the comparison ignores case
     */
    public WordDetector(final CharSequence word, final boolean ignoreCase) {
        fWord = word;
        fIgnoreCase = ignoreCase;
    }

    @Override
    public boolean isWordStart(final char chr) {
        final boolean result;
        if (fIgnoreCase) {
            // An empty word matches no start character, and the length check keeps charAt(0) from
            // running on it.
            result = (fWord.length() > 0) && Character.toLowerCase(chr) == Character.toLowerCase(fWord.charAt(0));
        } else {
            result = (fWord.length() > 0) && chr == fWord.charAt(0);
        }
        return result;
    }

    @Override
    public boolean isWordPart(final char chr) {
        boolean result = false;
        char toTest = chr;
        if (fIgnoreCase) {
            toTest = Character.toLowerCase(chr);
        }

        // Position is not checked here: with word "Ab" and ignoreCase, 'B' lowers to 'b', matches
        // index 1 and is a word part.
        for (int i = 0; (i < fWord.length()) && !result; i++) {
            result |= toTest == (fIgnoreCase ? Character.toLowerCase(fWord.charAt(i)) : fWord.charAt(i));
        }
        return result;
    }
}
