/*
 * Shared constants and static checks for request parameters. Absent values travel as sentinel
 * strings such as "null", "all", "LOAN" or "0-0-0-0": the getEmpty* methods hand out those
 * sentinels, and the *IsEmpty*, *IsNull* and *Exist methods test for them, treating a Java null
 * the same way and comparing without regard to case. quote and unquote escape and restore
 * backslash and each character of COMMAND_SEPARATOR.
 */
package com.ixnolin.ebank.mobilebanking.api.utilites;

public class ParameterUtil {

    public static final int RTGS_SERVICE_ID = 112;
    public static final int ACH_SERVICE_ID = 134;
    public static final int NORMAL_AUTO_TRANSFER_SERVICE_ID = 52;
    public static final int NORMAL_TRANSFER_SERVICE_ID = 48;
    public static final int NORMAL_AUTO_TRANSFER_TO_OWN_SERVICE_ID = 525252;
    public static final int NORMAL_TRANSFER_TO_OWN_SERVICE_ID = 484848;
    public static final int PAYMENT_PARAMETER_COUNT = 5;

    public static final String OTP_SYNC_PREFIX = "OtpSync<";
    public static final String CONTACT_TYPE_CARD = "card";
    public static final String CONTACT_TYPE_IBAN = "iban";
    public static final String CONTACT_TYPE_DEPOSIT = "deposit";
    public static final String CONTACT_TYPE_LOAN = "loan";
    public static final double NULL_TRANSFER_CONSTRAINT = -4321761;

    /**
     * Sentinels for absent values; the matching checks below compare case-insensitively, so "ALL"
     * or "Null" also count as empty.
     */
    private static final String EMPTY_DEPOSIT_NUMBER_IN_CANCEL_PERIODIC = "all";
    private static final String EMPTY_FILTER_IN_BRANCH_INFORMATION = "all";
    private static final String EMPTY_CURRENCY_CODE_IN_CURRENCY_RATE = "all";
    private static final String EMPTY_LOAN_CODE_IN_LOAN_INFO = "LOAN";
    private static final String EMPTY_DEPOSIT_PARAMETER = "0-0-0-0";
    private static final String EMPTY_DATE_PARAMETER = "null";

    public static final String MOBILE_OS_KEY = "Mobile-Os";
    public static final String MOBILE_OS = "tosan.mobile.os";

    public static final String MOBILE_VERSION_KEY = "Mobile-Version";
    public static final String MOBILE_APP_VERSION = "tosan.mobile.app.version";

    public static final String MOBILE_BANK_NAME_KEY = "Mobile-Bank-Name";
    public static final String MOBILE_APP_BANK = "tosan.mobile.app.bank";

    public static final String TOKEN = "Token";

    public static final String SESSION_ID_KEY = "Session-Id";



    private static final String EMPTY_NUMBER_PARAMETER = "null";
    private static final String EMPTY_STRING_PARAMETER = "null";

    public static final String LONG_ACCOUNT = "LO";
    public static final String SPECIAL_LONG_ACCOUNT = "SL";
    public static final String JARI_ACCOUNT = "JR";
    public static final String EDARE_SHODE = "ED";
    public static final String ALL_ACCOUNTS = "AL";
    public static final String SHORT_ACCOUNT = "SH";
    public static final String SPECIAL_SHORT_ACCOUNT = "SS";
    public static final String PASANDAZ = "PS";
    public static final String ANDOKHTE_ACCOUNT = "AN";
    public static final String OTHERS = "OT";


    public static String getEmptyLoanCodeInLoanInfo() {
        return EMPTY_LOAN_CODE_IN_LOAN_INFO;
    }

    public static String getEmptyCurrencyCodeInCurrencyRate() {
        return EMPTY_CURRENCY_CODE_IN_CURRENCY_RATE;
    }

    public static String getEmptyDepositNumberInCancelPeriodic() {
        return EMPTY_DEPOSIT_NUMBER_IN_CANCEL_PERIODIC;
    }

    public static String getEmptyFilterInBranchInformation() {
        return EMPTY_FILTER_IN_BRANCH_INFORMATION;
    }

    public static boolean currencyCodeIsEmptyInCurrencyRate(String currencyConversion) {
        return currencyConversion == null || currencyConversion.equalsIgnoreCase(EMPTY_CURRENCY_CODE_IN_CURRENCY_RATE);
    }

    public static boolean filterIsEmptyInBranchInformationCommand(String filter) {
        return filter == null || filter.equalsIgnoreCase(EMPTY_FILTER_IN_BRANCH_INFORMATION);
    }

    public static boolean depositNumberIsEmptyInCancelPeriodicCommand(String depositNumber) {
        return depositNumber == null || depositNumber.equalsIgnoreCase(EMPTY_DEPOSIT_NUMBER_IN_CANCEL_PERIODIC);
    }

    public static boolean loanCodeIsEmptyInLoanINfoCommand(String loanCode) {
        return loanCode == null || loanCode.equalsIgnoreCase(EMPTY_LOAN_CODE_IN_LOAN_INFO);
    }

    public static boolean secondPasswordExist(String secondPassword) {
        // True only for a non-null value that is not the text "null" in any case, so "NULL" counts
        // as absent.
        return ! (secondPassword == null || secondPassword.equalsIgnoreCase(EMPTY_STRING_PARAMETER));
    }

    public static boolean otpExist(String otpPassword) {
        return !(otpPassword == null || otpPassword.equalsIgnoreCase(EMPTY_STRING_PARAMETER));
    }

    public static boolean ticketExist(String ticket) {
        return !(ticket == null || ticket.equalsIgnoreCase(EMPTY_STRING_PARAMETER));
    }

    public static boolean stringParameterIsNull(String stringParameter) {
        return stringParameter == null || stringParameter.equalsIgnoreCase(EMPTY_STRING_PARAMETER);
    }

    /**
     * String.valueOf of a non-null Long is its digits, never "null", so only a null reference
     * yields true.
     */
    public static boolean numberParameterIsNull(Long number) {
        return number == null || String.valueOf(number).equalsIgnoreCase(EMPTY_NUMBER_PARAMETER);
    }

    /**
     * Same for Double: a non-null value renders as a number such as "0.0" or "NaN", so only null
     * yields true.
     */
    public static boolean numberParameterIsNull(Double number) {
        return number == null || String.valueOf(number).equalsIgnoreCase(EMPTY_NUMBER_PARAMETER);
    }

    public static boolean numberParameterIsNull(String number) {
        return number == null || number.equalsIgnoreCase(EMPTY_NUMBER_PARAMETER);
    }

    /**
     * Deposit parameters use their own sentinel, "0-0-0-0", rather than "null".
     */
    public static boolean depositParameterIsNull(String deposit) {
        return deposit == null || deposit.equalsIgnoreCase(EMPTY_DEPOSIT_PARAMETER);
    }

    public static boolean dateParameterIsNull(String date) {
        return date == null || date.equalsIgnoreCase(EMPTY_DATE_PARAMETER);
    }

    /**
     * Long.toString never gives "null", so this is true only for a null reference.
     */
    public static boolean dateParameterIsNull(Long date) {
        return date == null || date.toString().equalsIgnoreCase(EMPTY_DATE_PARAMETER);
    }

    public static String getEmptyDateParameter() {
        return EMPTY_DATE_PARAMETER;
    }

    /**
     * The empty second password shares the generic "null" string sentinel.
     */
    public static String getEmptySecondPassword() {
        return EMPTY_STRING_PARAMETER;
    }

    public static String getEmptyStringParameter() {
        return EMPTY_STRING_PARAMETER;
    }

    public static String getEmptyNumberParameter() {
        return EMPTY_NUMBER_PARAMETER;
    }

    public static String getEmptyDepositParameter() {
        return EMPTY_DEPOSIT_PARAMETER;
    }

    /**
     * Characters escaped by quote are space, '#', ':' and ','; their order matters because each is
     * encoded by its position.
     */
    public static final String COMMAND_SEPARATOR = " #:,";

    /**
     * Replaces a backslash with \0 and the character at position j of COMMAND_SEPARATOR with a
     * backslash plus j+1, copying everything else, so a b,c\ becomes a\1b\4c\0. A null input
     * throws NullPointerException at string.length().
     */
    public static String quote(String string) {
        char[] quotedCharacters = COMMAND_SEPARATOR.toCharArray();
        // Each code is a single digit with 0 reserved for backslash, so at most nine separators
        // fit; unquote makes the same check.
        if (quotedCharacters.length > 9) {
            throw new RuntimeException("quote algorithm only supported for 9 character");
        }
        StringBuffer result = new StringBuffer(string.length());
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) != '\\') {
                int j;
                for (j = 0; j < quotedCharacters.length; j++) {
                    if (string.charAt(i) == quotedCharacters[j]) {
                        result.append("\\").append(j + 1);
                        break;
                    }
                }
                // j reaches the array length only when the inner loop found no match, so the
                // character is copied unchanged.
                if (j == quotedCharacters.length) {
                    result.append(string.charAt(i));
                }
            } else {
                result.append("\\0");
            }
        }
        return result.toString();
    }

    /**
     * Quotes each element into a new array of the same length; the input array is not modified.
     */
    public static String[] quote(String[] strings) {
        String[] result = new String[strings.length];
        for (int i = 0; i < strings.length; i++) {
            result[i] = quote(strings[i]);
        }
        return result;
    }

    /**
     * Reverses quote: a backslash followed by a digit d from 0 to the separator count becomes a
     * backslash for 0 or separator d otherwise, and the digit is skipped. Any other backslash is
     * copied literally, so \7 with four separators stays \7 and a trailing backslash survives.
     */
    public static String unquote(String string) {
        char[] quotedCharacters = COMMAND_SEPARATOR.toCharArray();
        if (quotedCharacters.length > 9) {
            throw new RuntimeException("quote algorithm only supported for 9 character");
        }
        StringBuffer result = new StringBuffer(string.length());
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) == '\\') {
                if (i + 1 < string.length()) {
                    char quotedChar = string.charAt(i + 1);
                    if (Character.isDigit(quotedChar)) {
                        int index = Character.digit(quotedChar, 10);
                        // Digits beyond the separator count are not escape codes: the backslash is
                        // copied now and the digit on the next pass.
                        if (index <= quotedCharacters.length) {
                            if (index == 0) {
                                result.append('\\');
                            } else {
                                result.append(quotedCharacters[index - 1]);
                            }
                            // Skips the digit just consumed so it is not copied as well.
                            i++;
                        } else {
                            result.append(string.charAt(i));
                        }
                    } else {
                        result.append(string.charAt(i));
                    }
                } else {
                    result.append(string.charAt(i));
                }
            } else {
                result.append(string.charAt(i));
            }
        }
        return result.toString();
    }

    public static String[] unquote(String[] strings) {
        String[] result = new String[strings.length];
        for (int i = 0; i < strings.length; i++) {
            result[i] = unquote(strings[i]);
        }
        return result;
    }
}
