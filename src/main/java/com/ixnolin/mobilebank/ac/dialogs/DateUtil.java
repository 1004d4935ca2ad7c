/*
 * Joins year, month and day into one digit string, padding month and day to two digits: (1, 2, 3)
 * gives "10203".
 */
package com.ixnolin.mobilebank.ac.dialogs;

import java.text.DecimalFormat;

public class DateUtil {
    public static String format(int y, int m, int d) {
        DecimalFormat formatter = new DecimalFormat("00");
        return y + formatter.format((double) m) + formatter.format((double) d);
    }
}
