/*
 * Formats dates with the standard java.text.SimpleDateFormat unless a JalaliCalendar has been set
 * through setCalendar, in which case the calendar's fields are substituted directly into the
 * pattern text. With no calendar set, or any non-Jalali calendar, the standard formatter built
 * from the same pattern is used.
 */
package com.ixnolin.mobilebank;

import com.kishware.date.JalaliCalendar;

import java.util.Calendar;
import java.util.Date;

/**
 * This class is to support JalaliCalendar and (Gregorian) Calendar in this software
 */
public class SimpleDateFormat
{
    private java.text.SimpleDateFormat _simpleDateFormat;
    private String _pattern;
    private Calendar _calendar;

    public SimpleDateFormat(String pattern)
    {
        _pattern = pattern;
        _simpleDateFormat = new java.text.SimpleDateFormat(pattern);
    }

    public Calendar getCalendar()
    {
        return _calendar;
    }

    public void setCalendar(Calendar value)
    {
        _calendar = value;
    }

    public String format(Date date)
    {
        String result;

        // instanceof is false for a null calendar, so the standard formatter handles that case.
        if(_calendar instanceof JalaliCalendar)
        {
            _calendar.setTime(date);

            // Only yyyy, MM, dd, HH and mm are replaced, all other pattern letters stay literal,
            // and values are not zero-padded: for the third month at 9:05, MM gives "3" and mm
            // gives "5". Calendar months are zero-based, hence the +1.
            result = _pattern.replace("yyyy", String.valueOf(_calendar.get(Calendar.YEAR)))
                             .replace("MM" , String.valueOf(_calendar.get(Calendar.MONTH) + 1))
                             .replace("dd" , String.valueOf(_calendar.get(Calendar.DAY_OF_MONTH)))
                             .replace("HH" , String.valueOf(_calendar.get(Calendar.HOUR_OF_DAY)))
                             .replace("mm" , String.valueOf(_calendar.get(Calendar.MINUTE)));
        }
        else
            result = _simpleDateFormat.format(date);

        return result;
    }
}
