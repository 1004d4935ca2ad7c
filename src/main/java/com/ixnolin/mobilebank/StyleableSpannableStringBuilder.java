/*
 * Adds chainable append methods that attach one character style to only the text just appended.
 * The bold, size and color helpers each build a fresh span and pass it through appendWithStyle, so
 * every call gets its own span object.
 */
package com.ixnolin.mobilebank;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class StyleableSpannableStringBuilder extends SpannableStringBuilder {

    public StyleableSpannableStringBuilder appendWithStyle(CharacterStyle style, CharSequence charSequence) {
        super.append(charSequence);

        // The start is computed after appending: with 5 chars present and "abc" appended, length
        // is 8, so the span covers 5 to 8. Empty text yields a zero-length span.
        int startIndex = length() - charSequence.length();
        setSpan(style, startIndex, length(), 0);

        return this;
    }

    public StyleableSpannableStringBuilder appendAvecStyleBold(CharSequence charSequence) {
        return appendWithStyle(new StyleSpan(Typeface.BOLD), charSequence);
    }

    public StyleableSpannableStringBuilder appendAvecSize(CharSequence charSequence, int size) {
        return appendWithStyle(new AbsoluteSizeSpan(size), charSequence);
    }

    public StyleableSpannableStringBuilder appendAvecColor(CharSequence charSequence, int fontColor) {
        return appendWithStyle(new ForegroundColorSpan(fontColor), charSequence);
    }
}
