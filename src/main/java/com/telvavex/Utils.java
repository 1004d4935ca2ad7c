/*
 * Two independent groups of static helpers: a char-for-char Persian normaliser used to match text,
 * and builders that color text with a ForegroundColorSpan.
 */
package com.telvavex;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

/**
 * Text helpers for search and display.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Brings Arabic letter variants to their Persian letters, so that text typed on an Arabic
     * keyboard matches Persian text: yeh and alef maksura become Persian yeh, kaf becomes keheh.
     */
    public static final class PersianNormalizer {

        private PersianNormalizer() {
        }

        /**
         * Returns text of the same length; null stays null.
         */
        public static String normalize(String text) {
            if (text == null)
                return null;

            // Each replace swaps one char for one char, so an index found in the normalised text
            // is valid in the original text too.
            return text.replace('\u064A', '\u06CC')
                    .replace('\u0649', '\u06CC')
                    .replace('\u0643', '\u06A9');
        }
    }

    /**
     * Colors the whole text or a part of it.
     */
    public static final class TextHighLighter {

        private TextHighLighter() {
        }

        public static Spannable getHighLightedText(String text, int color) {
            SpannableString result = new SpannableString(text);
            result.setSpan(new ForegroundColorSpan(color), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return result;
        }

        /**
         * Colors the first occurrence of part; text without it is returned uncolored.
         */
        public static Spannable getPartiallyHighLightedText(String text, String part, int color) {
            SpannableString result = new SpannableString(text);
            // A null or empty part counts as not found (-1), so nothing is colored. The match is
            // exact, with no normalising; for example, text "abcabc" with part "bc" colors indexes
            // 1 to 3.
            int start = (part == null || part.length() == 0) ? -1 : text.indexOf(part);
            if (start >= 0)
                result.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return result;
        }
    }
}
