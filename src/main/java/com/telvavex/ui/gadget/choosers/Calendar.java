/*
 * Maps a setting string to the calendar a date chooser uses, else DEFAULT.
 */
package com.telvavex.ui.gadget.choosers;

public enum Calendar {
		JALALI,
		GREGORIAN,
		DEFAULT;

    public static Calendar getCalendar(String name){
        return name.equals("JALALI_CALENDAR")?JALALI:(name.equals("GREGORIAN_CALENDAR")?GREGORIAN:DEFAULT);
    }
	}
