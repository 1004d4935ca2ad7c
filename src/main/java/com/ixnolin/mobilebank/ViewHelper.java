/*
 * Static helpers for Persian display. RightToLeft reverses the order of children in a LinearLayout
 * or in every row of a TableLayout to give a right-to-left arrangement, and Styler builds a
 * one-line TextView text of title and value (plus a unit for balances), passed through
 * Persianizer, with only the value colored. All choices read AppConfig at call time, so they
 * follow the current language and ordering settings.
 */
package com.ixnolin.mobilebank;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telvavex.Language;
import com.telvavex.ui.persia.Persianizer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.gartavex.objectmodel.Currency;

public final class ViewHelper
{
    public static class RightToLeft
    {
        public static void apply(LinearLayout layout)
        {
            // Only for Persian on platform versions below JELLY_BEAN_MR1, which lack the
            // platform's built-in right-to-left layout mirroring.
            if(AppConfig.getLanguage() == Language.Persian && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                // Children are copied out before removal because removing views shifts indexes;
                // re-adding them in reverse turns A, B, C into C, B, A, so a second call restores
                // the original order.
                List<View> views = new ArrayList<>();

                for(int i = 0; i < layout.getChildCount(); i++)
                    views.add(layout.getChildAt(i));

                layout.removeAllViews();

                for(int i = views.size() - 1; i >= 0; i--)
                    layout.addView(views.get(i));
            }
        }

        public static void apply(TableLayout tableLayout)
        {
            // Unlike the LinearLayout overload, this reverses on every platform version whenever
            // the language is Persian.
            if(AppConfig.getLanguage() == Language.Persian)
            {
                for(int j = 0 ; j < tableLayout.getChildCount(); j++) {

                    // Every child must be a TableRow, or this cast throws ClassCastException.
                    TableRow tableRow = (TableRow) tableLayout.getChildAt(j);

                    List<View> views = new ArrayList<>();

                    for (int i = 0; i < tableRow.getChildCount(); i++)
                        views.add(tableRow.getChildAt(i));

                    tableRow.removeAllViews();

                    for (int i = views.size() - 1; i >= 0; i--)
                        tableRow.addView(views.get(i));
                }
            }
        }
    }

    public static class Styler
    {
        /**
         * The currency must be non-null: Persian shows its description, any other language its
         * name.
         */
        public static void decorate(String title, BigDecimal balance, Currency currency, final TextView textView)
        {
            StyleableSpannableStringBuilder spannableStringBuilder = new StyleableSpannableStringBuilder();

            String value = DataHelper.formatNumber(balance);
            String unit;

            if(AppConfig.getLanguage() == Language.Persian)
                unit = currency.getDescription();
            else
                unit = currency.getName();

            // Reversed order puts unit, value, title; otherwise title, value, unit, e.g. "Balance
            // 500 USD" versus "USD 500 Balance", with single spaces between.
            if(AppConfig.isAlphanumericPhraseReversed())
            {
                spannableStringBuilder.append(Persianizer.persianize(unit));
                spannableStringBuilder.append(" ");
                // Only the value gets a span, opaque black; title and unit keep the view's own
                // color.
                spannableStringBuilder.appendAvecColor(Persianizer.persianize(value), Color.argb(255, 0, 0, 0));
                spannableStringBuilder.append(" ");
                spannableStringBuilder.append(Persianizer.persianize(title));
            }
            else
            {
                spannableStringBuilder.append(Persianizer.persianize(title));
                spannableStringBuilder.append(" ");
                spannableStringBuilder.appendAvecColor(Persianizer.persianize(value), Color.argb(255, 0, 0, 0));
                spannableStringBuilder.append(" ");
                spannableStringBuilder.append(Persianizer.persianize(unit));
            }

            textView.setText(spannableStringBuilder);
            // The Persianizer typeface applies to the whole view, not only the spans.
            textView.setTypeface(Persianizer.getTypeFace(textView.getContext()));
        }

        /**
         * Same layout as the balance overload but without a unit, and the number is shown in
         * opaque red.
         */
        public static void decorate(String title, int number, final TextView textView)
        {
            StyleableSpannableStringBuilder spannableStringBuilder= new StyleableSpannableStringBuilder();
            
            String value = String.valueOf(number);

            if(AppConfig.isAlphanumericPhraseReversed())
            {
                spannableStringBuilder.appendAvecColor(Persianizer.persianize(value), Color.argb(255, 255, 0, 0));
                spannableStringBuilder.append(" ");
                spannableStringBuilder.append(Persianizer.persianize(title));
            }
            else
            {
                spannableStringBuilder.append(Persianizer.persianize(title));
                spannableStringBuilder.append(" ");
                spannableStringBuilder.appendAvecColor(Persianizer.persianize(value), Color.argb(255, 255, 0, 0));
            }

            textView.setText(spannableStringBuilder);
            textView.setTypeface(Persianizer.getTypeFace(textView.getContext()));
        }
    }
}
