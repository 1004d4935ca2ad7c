/*
 * Checks that DataHelper formats dates by the app's language and reads server date strings as
 * Jalali. Each test gets a fresh Registry and database, and the database is shut after it. The
 * same instant must print in the Jalali calendar under Persian and in the Gregorian one under
 * English.
 */
package com.ixnolin.mobilebank;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telvavex.Language;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.gartavex.Registry;
import net.gartavex.data.DataContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DataHelper's dates follow the app's language: the Jalali calendar under Persian, Gregorian otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    /**
     * The Registry is cleared before the database init, so a language left by an earlier test does
     * not carry over.
     */
    @Before
    public void openDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        Registry.cleanCurrent();
        DataContext.init(context, context.getDatabasePath("x").getParent() + "/", true, 1, 1);
    }

    @After
    public void shut() {
        DataContext.getCurrent().shut();
    }

    @Test
    public void datesArePrintedInTheLanguagesCalendar() {
        // One fixed instant with an hour and minute, so both the date-only form and the date-time
        // form can be checked.
        Date nowruz1403 = new GregorianCalendar(2024, Calendar.MARCH, 20, 9, 5).getTime();

        AppConfig.setLanguage(Language.Persian);
        assertEquals("1403/01/01", DataHelper.formatDateIgnoreHourAndMinute(nowruz1403));
        // formatDate adds ", HH:mm" after the date, with zero-padded fields.
        assertEquals("1403/01/01, 09:05", DataHelper.formatDate(nowruz1403));

        AppConfig.setLanguage(Language.English);
        assertEquals("2024/03/20", DataHelper.formatDateIgnoreHourAndMinute(nowruz1403));
        // A null date prints as "?".
        assertEquals("?", DataHelper.formatDate(null));
    }

    @Test
    public void serverDatesAreReadAsJalaliWhateverTheLanguage() {
        AppConfig.setLanguage(Language.English);
        // 30 Esfand 1403 exists (a leap year) and is 20 March 2025.
        assertEquals(new GregorianCalendar(2025, Calendar.MARCH, 20).getTime(), DataHelper.getDateFromString("14031230"));
        // Server strings are yyyyMMdd Jalali digits; they parse to midnight of the matching
        // Gregorian day even under English.
        assertEquals(new GregorianCalendar(2023, Calendar.SEPTEMBER, 27).getTime(), DataHelper.getDateFromString("14020705"));
    }
}
