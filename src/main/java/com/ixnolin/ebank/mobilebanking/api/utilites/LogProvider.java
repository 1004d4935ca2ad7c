/*
 * Static helpers that hide parts of strings for logging; null or empty input yields a fixed
 * message instead of a masked value.
 */
package com.ixnolin.ebank.mobilebanking.api.utilites;

public class LogProvider {

    public static String maskPan(String pan) {
        String maskedPan = "";

        if (pan == null || pan.length() == 0)
            return "PAN is null or empty!";

        if (pan.length() < 16)
            return "Wrong PAN!";

        // Keeps the first six and last four characters and stars the rest, so "1234567890123456"
        // becomes "123456******3456"; inputs under 16 characters return earlier.
        for (int i = 0; i < pan.toCharArray().length; i++) {
            if (i < 6)
                maskedPan += pan.toCharArray()[i];
            else
                if (i > pan.toCharArray().length - 5)
                    maskedPan += pan.toCharArray()[i];
                else
                    maskedPan += "*";
        }


        return maskedPan;
    }

    public static String fullMask(String str) {
        String mask = "";

        if (str == null || str.length() == 0)
            return "Input is null or is empty!!!";

        for (int i = 0; i < str.length(); i++) {
            mask += "*";
        }

        return mask;
    }

    public static String maskLastFive(String str) {
        String maskedString = "";
        if (str == null || str.length() == 0)
            return "Input is null or is empty!!!";

        if (str.length() < 5)
            return "****";

        for (int i = 0; i < str.toCharArray().length; i++) {
            // Stars the last five characters, so "ABCDEFG" gives "AB*****" and a five-character
            // input becomes all stars.
            if (i > str.toCharArray().length - 6)
                maskedString += "*";
            else
                maskedString += str.toCharArray()[i];
        }

        return maskedString;
    }
}
