/*
 * Treats fixed sentinel values as "null" for several types: -1 for numbers, the epoch Date(0), and
 * an empty String. isNull compares against these, and getNullValue hands them out.
 */
package net.gartavex;

import java.math.BigDecimal;
import java.util.Date;

public final class Validator {
    public static boolean isNullOrEmpty(String source) {
        return (source == null || source.length() == 0);
    }

    /**
     * The argument itself must not be null, since equals is called on it. BigDecimal.equals also
     * compares scale, so -1 matches but -1.0 does not.
     */
    public static boolean isNull(BigDecimal number) {
        return number.equals(getNullValue(number.getClass()));
    }

    public static boolean isNull(java.util.Date date) {
        return date.equals(getNullValue(date.getClass()));
    }

    public static boolean isNull(java.lang.Integer number) {
        return number.equals(getNullValue(number.getClass()));
    }

    public static boolean isNull(java.lang.Double number) {
        return number.equals(getNullValue(number.getClass()));
    }

    public static boolean isNull(java.lang.Short number) {
        return number.equals(getNullValue(number.getClass()));
    }
    public static boolean isNull(java.lang.String source){
        return source.equals(getNullValue(source.getClass()));
    }

    @SuppressWarnings("unchecked")
    public static <T> T getNullValue(Class className) {
        return (T) nullValueOf(className);
    }

    private static Object nullValueOf(Class className) {
        if (className == BigDecimal.class) {
            return new BigDecimal(-1);
        }
        if (className == Date.class) {
            return new Date(0);
        }
        if (className == java.lang.Integer.class) {
            return -1;
        }
        if (className == java.lang.Double.class) {
            return -1d;
        }
        if (className == java.lang.Short.class) {
            return (short) -1;
        }
        if (className == java.lang.String.class) {
            return "";
        }
        return null;
    }

    /**
     * Returns -1, the same value as the Integer sentinel.
     */
    public static int getNullOrUninitiatedEntityId() {
        return -1;
    }
}
