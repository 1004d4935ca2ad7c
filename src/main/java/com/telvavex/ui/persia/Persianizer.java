/*
 * Converts display text to Persian forms in one pass over its chars without changing its length,
 * so each changed index can be patched in place. The two public persianize methods only decide
 * whether digits are converted, from the default locale or from the view's configuration locale.
 * Both end in the private persianize, which also reads the shared alwaysReshape flag. The TextView
 * variant swaps only the chars that differ into a SpannableStringBuilder, so spans over unchanged
 * ranges survive. getTypeFace keeps one Typeface, loaded for whatever fontName holds on its first
 * non-default call.
 */
package com.telvavex.ui.persia;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

/**
 * Puts text into its Persian form for display: Latin and Arabic-Indic digits become Persian
 * digits (U+06F0..U+06F9) when the locale is Persian, and Arabic letter variants that servers and
 * keyboards send (yeh, alef maksura, kaf) become their Persian letters while "always reshape" is
 * on. Everything else, Latin letters included, is left as it is, so the result always has the
 * length of the input.
 */
public final class Persianizer {

    private static final String PERSIAN_LANGUAGE = "fa";

    /**
     * Volatile so a value set on one thread is seen by the next persianize call on any other
     * thread.
     */
    private static volatile boolean alwaysReshape = true;
    private static volatile String fontName;
    /**
     * Read and written only inside the synchronized getTypeFace, whose lock guards it, so it needs
     * no volatile.
     */
    private static Typeface typeface;

    private Persianizer() {
    }

    /**
     * Letter variants are mapped only while this is true; AppConfig passes the stored
     * "applypersianreshape" flag.
     */
    public static void setAlwaysReshape(boolean value) {
        alwaysReshape = value;
    }

    /**
     * Asset path of the font getTypeFace loads, the same path Calligraphy is given.
     */
    public static void setFontName(String value) {
        fontName = value;
    }

    /**
     * Digits are converted when the default locale is Persian; a null text stays null.
     */
    public static String persianize(String text) {
        return persianize(text, isPersian(Locale.getDefault()));
    }

    /**
     * Rewrites the view's text in place, keeping its spans, and its selection for an EditText.
     * Digits are converted when the view's configuration locale is Persian. A text that does not
     * change is not set again, so text watchers are not woken for nothing.
     */
    @SuppressWarnings("deprecation")
    public static void persianize(Context context, TextView view) {
        CharSequence text = view.getText();
        String source = text.toString();
        String result = persianize(source, isPersian(context.getResources().getConfiguration().locale));
        if (source.equals(result))
            return;

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Indexing both strings with i holds only because the private persianize never changes the
        // length. For example, "12" under a Persian locale yields two differing chars, each
        // replaced on its own so spans across them stay.
        for (int i = 0; i < result.length(); i++) {
            if (result.charAt(i) != source.charAt(i))
                builder.replace(i, i + 1, String.valueOf(result.charAt(i)));
        }

        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            editText.setText(builder);
            // getSelectionStart gives -1 when there is no selection; that case and a selection
            // past the new end are skipped rather than set.
            if (start >= 0 && end >= 0 && end <= builder.length())
                editText.setSelection(start, end);
        } else {
            view.setText(builder);
        }
    }

    /**
     * The font set by setFontName, loaded once from the assets; Typeface.DEFAULT when no font is
     * set.
     */
    public static synchronized Typeface getTypeFace(Context context) {
        if (fontName == null)
            return Typeface.DEFAULT;

        // Loaded lazily on the first call; the synchronized method keeps two threads from loading
        // it twice.
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
        return typeface;
    }

    private static boolean isPersian(Locale locale) {
        return PERSIAN_LANGUAGE.equals(locale.getLanguage());
    }

    private static String persianize(String text, boolean persianDigits) {
        if (text == null)
            return null;

        // Read once into a local so a concurrent setAlwaysReshape cannot change the rule partway
        // through one text.
        boolean letters = alwaysReshape;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // Each digit range is contiguous, so an offset picks the Persian digit: '7' is 7 past
            // '0' and becomes U+06F0 + 7 = U+06F7. A char matches at most one branch, and digits
            // are tested before letters.
            if (persianDigits && c >= '0' && c <= '9')
                chars[i] = (char) ('\u06F0' + (c - '0'));
            else if (persianDigits && c >= '\u0660' && c <= '\u0669')
                chars[i] = (char) ('\u06F0' + (c - '\u0660'));
            else if (letters && (c == '\u064A' || c == '\u0649'))
                chars[i] = '\u06CC';
            else if (letters && c == '\u0643')
                chars[i] = '\u06A9';
        }
        return new String(chars);
    }
}
