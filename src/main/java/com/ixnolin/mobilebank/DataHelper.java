/*
 * Formats dates, times and numbers for display and parses compact date strings. Date output uses
 * the Jalali calendar when the app language is Persian and the formatter's default calendar
 * otherwise. In Persian, number output forces ',' and '.' as separators. Null inputs and values
 * that Validator flags become fixed placeholder strings instead of throwing.
 */
package com.ixnolin.mobilebank;

import android.annotation.SuppressLint;

import com.kishware.date.JalaliCalendar;
import com.telvavex.Language;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.gartavex.Validator;

public final class DataHelper {


    /**
     * A null date gives "?" and a date that Validator.isNull flags gives "", so the two cases show
     * differently. Each call builds a new formatter in the default locale, and only its calendar
     * depends on the language.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date) {
        String result;

        if (date == null) {
            result = "?";
        } else if (Validator.isNull(date)) {
            result = "";
        } else {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd, HH:mm");

            if (AppConfig.getLanguage() == com.telvavex.Language.Persian) {
                inputFormat.setCalendar(new JalaliCalendar());
                result = inputFormat.format(date);
            } else {
                result = inputFormat.format(date);
            }
        }

        return result;
    }

    /**
     * Same rules as formatDate, but without the time; its output is the form that checkIfIsToday
     * compares against.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateIgnoreHourAndMinute(Date date) {
        String result;

        if (date == null) {
            result = "?";
        } else if (Validator.isNull(date)) {
            result = "";
        } else {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd");

            if (AppConfig.getLanguage() == com.telvavex.Language.Persian) {
                inputFormat.setCalendar(new JalaliCalendar());
                result = inputFormat.format(date);
            } else {
                result = inputFormat.format(date);
            }
        }

        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(Date date) {
        String result;

        if (date == null) {
            result = "?";
        } else if (Validator.isNull(date)) {
            result = "";
        } else {
            // Hours and minutes come out the same in either calendar, so the language only affects
            // the formatter's setup here.
            SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");

            if (AppConfig.getLanguage() == com.telvavex.Language.Persian) {
                inputFormat.setCalendar(new JalaliCalendar());
            }

            result = inputFormat.format(date);
        }

        return result;
    }

    /**
     * Groups digits in threes and keeps at most two fraction digits, e.g. 1234567.891 becomes
     * "1,234,567.89"; a whole number prints with no decimal point.
     */
    public static String formatNumber(BigDecimal data) {
        String result;

        if (Validator.isNull(data)) {
            result = "...";
        } else {
            DecimalFormat df = new DecimalFormat("###,###,###,###,###.##");

            // In Persian, ',' and '.' replace the default locale's separators so the output does
            // not follow the device locale; other languages keep the default locale's symbols.
            if (AppConfig.getLanguage() == com.telvavex.Language.Persian) {
                DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
                dfs.setGroupingSeparator(",".charAt(0));
                dfs.setDecimalSeparator(".".charAt(0));
                df.setDecimalFormatSymbols(dfs);
            }

            result = df.format(data);
        }

        return result;
    }

    /**
     * The "#.##" pattern has no grouping, e.g. 3.14159 gives "3.14" and 2.0 gives "2". The Persian
     * branch changes only the grouping separator, so the decimal separator stays that of the
     * default locale.
     */
    public static String formatNumber(Double data) {
        String result;

        if (Validator.isNull(data)) {
            result = "...";
        } else {
            DecimalFormat df = new DecimalFormat("#.##");

            if (AppConfig.getLanguage() == com.telvavex.Language.Persian) {
                DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
                dfs.setGroupingSeparator(",".charAt(0));
                df.setDecimalFormatSymbols(dfs);
            }

            result = df.format(data);
        }

        return result;
    }

    /**
     * True when the input equals today's date from formatDateIgnoreHourAndMinute. The input must
     * therefore be "yyyy/MM/dd" in the calendar of the current language.
     */
    public static boolean checkIfIsToday(String inputDateString) {
        return getTodayIgnoreHourAndMinute().equalsIgnoreCase(inputDateString);
    }

    private static String getTodayIgnoreHourAndMinute() {
        return formatDateIgnoreHourAndMinute(new Date());
    }

    /**
     * Always reads "yyyyMMdd" in the Jalali calendar, whatever the app language; a string that
     * fails to parse is printed as a stack trace and gives null.
     */
    public static Date getDateFromString(String dateString) {
        Date dateObj = null;

        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyyMMdd");
        df.setCalendar(new JalaliCalendar());

        try {
            dateObj = df.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateObj;
    }
}
