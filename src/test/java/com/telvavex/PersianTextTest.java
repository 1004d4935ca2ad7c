/*
 * Switches the app language from en to fa with LocaleHelper and builds a toolkit TextView on each
 * context, checking its flow direction and the text it gives back.
 */
package com.telvavex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telvavex.android.widget.TextView;
import com.telvavex.ui.FlowDirection;
import com.telvavex.ui.persia.Persianizer;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Persian digits and letters as the toolkit's views show them.
 */
@RunWith(RobolectricTestRunner.class)
public class PersianTextTest {

    @Test
    public void textViewShowsPersianDigitsAndLettersOnceLanguageIsPersian() {
        Persianizer.setAlwaysReshape(true);
        Context english = LocaleHelper.setLanguage(RuntimeEnvironment.getApplication(), "en");
        TextView view = new TextView(english);
        view.setString("\u0643\u062F 12");
        // The English context keeps the text as given and left to right, even though it holds
        // Arabic-script letters: direction follows the context's language, not the characters.
        assertEquals(FlowDirection.LeftToRight, view.getFlowDirection());
        assertEquals("\u0643\u062F 12", view.getText());

        LocaleHelper.setLanguage(RuntimeEnvironment.getApplication(), "fa");
        // A later attach, as an activity's, gets the stored language back.
        Context persian = LocaleHelper.onAttach(RuntimeEnvironment.getApplication().getBaseContext());
        assertEquals(new Locale("fa"), persian.getResources().getConfiguration().locale);
        // Only a view built from the attached context sees fa; the earlier view keeps its English
        // context.
        view = new TextView(persian);
        view.setString("\u0643\u062F \u064A 12 \u0663");
        assertEquals(FlowDirection.RightToLeft, view.getFlowDirection());
        // Spaces and order stay, but the ASCII digits and the other digit all end up in one digit
        // range, and two of the letters come back as other code points.
        assertEquals("\u06A9\u062F \u06CC \u06F1\u06F2 \u06F3", view.getText());
    }
}
