// Stand-in for the com.kishware.date library, written from the app's callers; not the original code.
package com.kishware.date;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A java.util.Calendar in the Persian solar Hijri (Jalali) calendar.
 *
 * <p>YEAR is the Jalali year and MONTH is 0-based like every java.util.Calendar (0 = Farvardin,
 * 11 = Esfand), DAY_OF_MONTH is 1-based. Months 1 to 6 have 31 days, 7 to 11 have 30, Esfand has
 * 29, or 30 in a leap year. DAY_OF_WEEK keeps the java.util.Calendar values (SATURDAY = 7).
 *
 * <p>Leap years follow the 33-year arithmetic rule ((25 * year + 11) mod 33 &lt; 8), which matches
 * the official calendar over roughly 1300 to 1500 AP. The day count is anchored on
 * 1 Farvardin 1403 = 20 March 2024 (Gregorian). The rule drifts far from the present: carried back
 * to year 1 it puts 1 Farvardin 1 two days after the historical 22 March 622 (Julian).
 *
 * <p>Setting fields is always lenient: a day or month past its end rolls into the next month or
 * year (Esfand 30 of a common year reads back as 1 Farvardin of the next year). The date is taken
 * from YEAR, MONTH and DAY_OF_MONTH only, the time of day from HOUR_OF_DAY (or HOUR and AM_PM
 * after a clear), MINUTE, SECOND and MILLISECOND. WEEK_OF_YEAR and WEEK_OF_MONTH are not computed.
 */
public class JalaliCalendar extends Calendar {

    private static final long MS_PER_DAY = 86_400_000L;

    /**
     * Days from 1970-01-01 to 1 Farvardin of year 1 under the 33-year rule, chosen so that
     * 1 Farvardin 1403 falls on 2024-03-20.
     */
    private static final long FARVARDIN_1_OF_YEAR_1 = -492_268L;

    /** The Jalali year holding 1970-01-01; used when a cleared calendar is given no date. */
    private static final int DEFAULT_YEAR = 1348;

    //                                    ERA YEAR MONTH WOY WOM DOM DOY DOW DOWIM AMPM HOUR HOD MIN SEC MS   ZONE_OFFSET  DST_OFFSET
    private static final int[] MINIMUM = {0, 1, 0, 1, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, -13 * 3600000, 0};
    private static final int[] GREATEST_MINIMUM = MINIMUM;
    private static final int[] LEAST_MAXIMUM = {1, 292_269_054, 11, 52, 4, 29, 365, 7, 4, 1, 11, 23, 59, 59, 999, 14 * 3600000, 20 * 60000};
    private static final int[] MAXIMUM = {1, 292_278_994, 11, 53, 6, 31, 366, 7, 5, 1, 11, 23, 59, 59, 999, 14 * 3600000, 2 * 3600000};

    /** Now, in the default time zone. */
    public JalaliCalendar() {
        super();
        setTimeInMillis(System.currentTimeMillis());
    }

    /** The given instant, in the default time zone. */
    public JalaliCalendar(Date date) {
        super();
        setTime(date);
    }

    /** The same instant and time zone as the given calendar, whatever its kind. */
    public JalaliCalendar(Calendar calendar) {
        super(calendar.getTimeZone(), Locale.getDefault());
        setTimeInMillis(calendar.getTimeInMillis());
    }

    /** Midnight, default time zone, of the Jalali date with a 1-based month: (1403, 1, 1) is 1 Farvardin 1403. */
    public JalaliCalendar(DateTime date) {
        super();
        clear();
        set(date.getYear(), date.getMonth() - 1, date.getDay());
    }

    // region conversion

    private static boolean isLeapYear(long year) {
        return Math.floorMod(25L * year + 11, 33) < 8;
    }

    /** Days from 1970-01-01 to 1 Farvardin of the year; 8 leap years in every 33. */
    private static long firstDayOfYear(long year) {
        return FARVARDIN_1_OF_YEAR_1 + 365L * (year - 1) + Math.floorDiv(8L * (year - 1) + 29, 33);
    }

    /** month0 is 0-based, 0 to 11. */
    private static int daysBeforeMonth(int month0) {
        return month0 < 6 ? 31 * month0 : 30 * month0 + 6;
    }

    private static int monthLength(long year, int month0) {
        if (month0 < 6) {
            return 31;
        }
        if (month0 < 11) {
            return 30;
        }
        return isLeapYear(year) ? 30 : 29;
    }

    /** Lenient: any month (0-based) and day, rolled over into the following months and years. */
    private static long toEpochDay(long year, long month0, long day) {
        year += Math.floorDiv(month0, 12);
        int month = (int) Math.floorMod(month0, 12);
        return firstDayOfYear(year) + daysBeforeMonth(month) + day - 1;
    }

    // endregion

    @Override
    protected void computeFields() {
        TimeZone zone = getTimeZone();
        int totalOffset = zone.getOffset(time);
        int dstOffset = zone.inDaylightTime(new Date(time)) ? zone.getDSTSavings() : 0;
        long local = time + totalOffset;
        long epochDay = Math.floorDiv(local, MS_PER_DAY);
        int msOfDay = (int) Math.floorMod(local, MS_PER_DAY);

        // 12053 days in 33 years gives the year within one, then it is corrected.
        long year = Math.floorDiv((epochDay - FARVARDIN_1_OF_YEAR_1) * 33, 12053) + 1;
        while (firstDayOfYear(year) > epochDay) {
            year--;
        }
        while (firstDayOfYear(year + 1) <= epochDay) {
            year++;
        }
        int dayOfYear0 = (int) (epochDay - firstDayOfYear(year));
        int month0 = dayOfYear0 < 186 ? dayOfYear0 / 31 : (dayOfYear0 - 6) / 30;
        int day = dayOfYear0 - daysBeforeMonth(month0) + 1;
        int hourOfDay = msOfDay / 3600000;

        put(ERA, 1);
        put(YEAR, (int) year);
        put(MONTH, month0);
        put(DAY_OF_MONTH, day);
        put(DAY_OF_YEAR, dayOfYear0 + 1);
        // 1970-01-01 was a Thursday (5).
        put(DAY_OF_WEEK, (int) Math.floorMod(epochDay + 4, 7) + 1);
        put(DAY_OF_WEEK_IN_MONTH, (day - 1) / 7 + 1);
        put(HOUR_OF_DAY, hourOfDay);
        put(AM_PM, hourOfDay / 12);
        put(HOUR, hourOfDay % 12);
        put(MINUTE, msOfDay / 60000 % 60);
        put(SECOND, msOfDay / 1000 % 60);
        put(MILLISECOND, msOfDay % 1000);
        put(ZONE_OFFSET, totalOffset - dstOffset);
        put(DST_OFFSET, dstOffset);
    }

    private void put(int field, int value) {
        fields[field] = value;
        isSet[field] = true;
    }

    @Override
    protected void computeTime() {
        long epochDay;
        if (!isSet[YEAR] && !isSet[MONTH] && !isSet[DAY_OF_MONTH]) {
            epochDay = 0;
        } else {
            epochDay = toEpochDay(
                    isSet[YEAR] ? internalGet(YEAR) : DEFAULT_YEAR,
                    isSet[MONTH] ? internalGet(MONTH) : 0,
                    isSet[DAY_OF_MONTH] ? internalGet(DAY_OF_MONTH) : 1);
        }
        long hour = isSet[HOUR_OF_DAY]
                ? internalGet(HOUR_OF_DAY)
                : internalGet(HOUR) + 12L * internalGet(AM_PM);
        long msOfDay = ((hour * 60 + internalGet(MINUTE)) * 60 + internalGet(SECOND)) * 1000
                + internalGet(MILLISECOND);
        long local = epochDay * MS_PER_DAY + msOfDay;
        TimeZone zone = getTimeZone();
        int offset = zone.getOffset(local - zone.getOffset(local));
        long t = local - offset;
        int check = zone.getOffset(t);
        if (check != offset) {
            // The local time falls in a gap (clocks set forward): the offset in force before the
            // jump is used, so the result lands just after it, as GregorianCalendar does.
            t = local - Math.min(offset, check);
        }
        time = t;
    }

    /** Month and year steps keep the day, pinned to the end of a shorter month. */
    @Override
    public void add(int field, int amount) {
        if (amount == 0) {
            return;
        }
        complete();
        switch (field) {
            case YEAR:
            case MONTH: {
                long months = internalGet(YEAR) * 12L + internalGet(MONTH)
                        + (field == YEAR ? 12L * amount : amount);
                int year = (int) Math.floorDiv(months, 12);
                int month0 = (int) Math.floorMod(months, 12);
                int day = Math.min(internalGet(DAY_OF_MONTH), monthLength(year, month0));
                set(year, month0, day);
                break;
            }
            case DAY_OF_MONTH:
            case DAY_OF_YEAR:
            case DAY_OF_WEEK:
                set(DAY_OF_MONTH, internalGet(DAY_OF_MONTH) + amount);
                break;
            case WEEK_OF_YEAR:
            case WEEK_OF_MONTH:
            case DAY_OF_WEEK_IN_MONTH:
                set(DAY_OF_MONTH, internalGet(DAY_OF_MONTH) + 7 * amount);
                break;
            case AM_PM:
                setTimeInMillis(getTimeInMillis() + amount * 12L * 3600000);
                break;
            case HOUR:
            case HOUR_OF_DAY:
                setTimeInMillis(getTimeInMillis() + amount * 3600000L);
                break;
            case MINUTE:
                setTimeInMillis(getTimeInMillis() + amount * 60000L);
                break;
            case SECOND:
                setTimeInMillis(getTimeInMillis() + amount * 1000L);
                break;
            case MILLISECOND:
                setTimeInMillis(getTimeInMillis() + amount);
                break;
            default:
                throw new IllegalArgumentException("add is not supported for field " + field);
        }
    }

    /**
     * MONTH, DAY_OF_MONTH and the time fields wrap within their range without touching larger
     * fields; any other field is simply added to.
     */
    @Override
    public void roll(int field, boolean up) {
        complete();
        int max;
        switch (field) {
            case MONTH:
                max = 11;
                break;
            case DAY_OF_MONTH:
                max = monthLength(internalGet(YEAR), internalGet(MONTH));
                break;
            case HOUR_OF_DAY:
            case MINUTE:
            case SECOND:
            case MILLISECOND:
                max = MAXIMUM[field];
                break;
            default:
                add(field, up ? 1 : -1);
                return;
        }
        int min = MINIMUM[field];
        int value = internalGet(field) + (up ? 1 : -1);
        if (value > max) {
            value = min;
        } else if (value < min) {
            value = max;
        }
        if (field == MONTH) {
            set(internalGet(YEAR), value,
                    Math.min(internalGet(DAY_OF_MONTH), monthLength(internalGet(YEAR), value)));
        } else {
            set(field, value);
        }
    }

    @Override
    public int getMinimum(int field) {
        return MINIMUM[field];
    }

    @Override
    public int getMaximum(int field) {
        return MAXIMUM[field];
    }

    @Override
    public int getGreatestMinimum(int field) {
        return GREATEST_MINIMUM[field];
    }

    @Override
    public int getLeastMaximum(int field) {
        return LEAST_MAXIMUM[field];
    }
}
