// Stand-in for the com.kishware.date library, written from the app's callers; not the original code.
package com.kishware.date;

/**
 * A plain year / month / day triple. The month is 1-based (1 = Farvardin, or January when the
 * caller works in Gregorian), as the app's callers store it. No time, no zone.
 */
public class DateTime {

    private final int year;
    private final int month;
    private final int day;

    public DateTime(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    /** 1-based month. */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
