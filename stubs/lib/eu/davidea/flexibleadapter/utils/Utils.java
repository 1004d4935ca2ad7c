// Stand-in for eu.davidea:flexible-adapter (not served by any registry here): the text helper that
// the contact rows call.
package eu.davidea.flexibleadapter.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.util.Locale;

public final class Utils {

    private Utils() {
    }

    /**
     * Sets {@code originalText} on the view with every occurrence of {@code constraint} (ignoring
     * case) drawn bold in the given color. A null text shows as empty; an empty constraint
     * highlights nothing.
     */
    public static void highlightText(Context context, TextView textView, String originalText,
                                     String constraint, @ColorRes int color) {
        if (originalText == null) {
            textView.setText("");
            return;
        }
        if (constraint == null || constraint.isEmpty()) {
            textView.setText(originalText);
            return;
        }
        String text = originalText.toLowerCase(Locale.getDefault());
        String search = constraint.toLowerCase(Locale.getDefault());
        int start = text.indexOf(search);
        // Lower-casing can change the length of some strings; the spans are only safe when the two
        // strings line up.
        if (start < 0 || text.length() != originalText.length()) {
            textView.setText(originalText);
            return;
        }
        int colorValue = ContextCompat.getColor(context, color);
        SpannableString spannable = new SpannableString(originalText);
        while (start >= 0) {
            int end = start + search.length();
            spannable.setSpan(new ForegroundColorSpan(colorValue), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(search, end);
        }
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
    }
}
