/*
 * Normalizes text for parsing. normalize maps each Unicode decimal digit to its ASCII form and
 * keeps other characters. normalizePhoneNumber strips spaces, parentheses and hyphens, then
 * removes a leading international country prefix.
 */
package net.gartavex.utility;

public class DigitNormalizer {

    public static String normalize(String string) {
        if (string == null || string.isEmpty()) {
            return string;
        }
        final char[] chars = new char[string.length()];
        for (int i = 0; i < chars.length; i++) {
            if (Character.isDigit(string.charAt(i))) {
                chars[i] = toEnglishDigit(string.charAt(i));
            } else {
                chars[i] = string.charAt(i);
            }
        }
        return new String(chars);
    }

    private static char toEnglishDigit(char c) {
        // Character.digit gives the value 0 to 9, and adding 48, the code of '0', yields the ASCII
        // digit.
        return (char) (Character.digit(c, 10) + 48);
    }

    /**
     * @param phoneNumber should include country-code
     * This method would remove country-code prefix of a phone-number.
     */    
    public static String normalizePhoneNumber(String phoneNumber, String countryCode) {
        if(phoneNumber != null && phoneNumber.length()>0) {
            countryCode = countryCode.replace("00", "").replace("+", "");
            phoneNumber = phoneNumber.replaceAll("[ ()-]", "");
            // For example, with code "+98", "+98 (912) 555" becomes "+98912555" and then "912555".
            if (phoneNumber.startsWith("00" + countryCode)) {
                phoneNumber = phoneNumber.replaceFirst("00" + countryCode, "");
            } else if (phoneNumber.startsWith("+" + countryCode)) {
                phoneNumber = phoneNumber.replaceFirst("\\+" + countryCode, "");
            } 
        }
        return phoneNumber;
    }
}
