/*
 * Compares a form date with today's date, taking today in the same calendar as the locale, so a
 * Persian date is never set against a Gregorian today.
 */
package com.ixnolin.mobilebank.utils;

import com.kishware.date.DateTime;
import com.kishware.date.JalaliCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date helpers for dates picked in the forms, which come as a DateTime in the calendar of the
 * screen's locale: the Persian (Jalali) calendar for Persian, the Gregorian one otherwise.
 */
public class CalendarUtil {

    private CalendarUtil() {
    }

    /**
     * True when the locale shows dates in the Persian calendar.
     */
    public static boolean isPersian(Locale locale) {
        return locale != null && ("fa".equals(locale.getLanguage()) || "per".equals(locale.getLanguage()));
    }

    /**
     * Compares the day (no time) with today: negative when it is before today, 0 for today and
     * positive when it is after today. A null day counts as today.
     */
    public static int compareToToday(Locale locale, DateTime dateTime) {
        if (dateTime == null) {
            return 0;
        }
        Calendar today = isPersian(locale) ? new JalaliCalendar() : new GregorianCalendar();
        int[] day = {dateTime.getYear(), dateTime.getMonth(), dateTime.getDay()};
        // The +1 lines Calendar's zero-based month up with the DateTime month, which the
        // comparison treats as one-based; for example, the third month is 2 in Calendar and 3 in
        // this array.
        int[] now = {today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)};
        // Fields are compared year, then month, then day, and the first one that differs decides;
        // with equal years, month 2 against month 3 stops here with 2 < 3 and gives -1.
        for (int i = 0; i < day.length; i++) {
            if (day[i] != now[i]) {
                return day[i] < now[i] ? -1 : 1;
            }
        }
        return 0;
    }
}
