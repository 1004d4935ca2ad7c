/*
 * Converts text between logical order and a shaped, visually reordered form for right-to-left
 * display. adapt picks a conversion from a mode constant and returns unknown modes unchanged. The
 * reversing modes reverse each whole line, but first reverse every token that holds an ASCII
 * letter or a digit, so those tokens read forward again; then they swap parentheses.
 * adaptBitMapString and unShape walk a string in runs split at MAX_UNSHAPED_CHAR, copying one kind
 * of run in order and reversing the other.
 */
package net.gartavex.exchange.interop;

import java.util.StringTokenizer;

public class TextAdaptor {

    public static final int DEFAULT = 0;
    public static final int SHAPED = 1;
    public static final int REVERSE_SHAPED = 2;
    public static final int REVERSE_SHAPED_ARABIC = 3;

    private static final char SPACE = ' ';
    /**
     * Characters below this value count as left-to-right or unshaped; the space is treated
     * separately.
     */
    private static final char MAX_UNSHAPED_CHAR = 0x0700;
    /**
     * Only characters at or above this value are looked up in the shaping table by unShapeChar.
     */
    private static final char MIN_SHAPED_CHAR = 0xFB00;


    public static String adapt(String source) {

        return adapt(source, REVERSE_SHAPED_ARABIC);
    }

    public static String adaptBitMapString(String source, int type) {
        String shapedString = adapt(source, type);
        int textLength = shapedString.length();
        StringBuffer result = new StringBuffer();
        int index = 0;
        // Each consumed character adds exactly one character to result, so insertInd always equals
        // result's current length. Example with DEFAULT mode: "ab" gives insert 'a' at 0 and then
        // 'b' at 0, so the result is "ba".
        while (index < textLength) {
            StringBuffer spaces = new StringBuffer("");
            int insertInd = index;
            while (index < textLength && shapedString.charAt(index) == SPACE) {
                spaces.append(SPACE);
                index++;
            }
            // A run that starts with a character below MAX_UNSHAPED_CHAR is reversed in place and
            // takes in any spaces it meets; its leading spaces end up at the end of the run.
            // Shaped runs are appended in order.
            if (index < textLength && isLtrOrUnShaped(shapedString.charAt(index))) {
                result.insert(insertInd, spaces.toString());
                while (index < textLength && isLtrOrUnShapedOrSpace(shapedString.charAt(index))) {
                    result.insert(insertInd, shapedString.charAt(index));
                    index++;
                }
            } else {
                result.append(spaces.toString());
                while (index < textLength && !isLtrOrUnShaped(shapedString.charAt(index))) {
                    result.append(shapedString.charAt(index));
                    index++;
                }
            }
        }
        return result.toString();
    }

    public static String adapt(String source, int type) {
        return type == DEFAULT ? defaultAdapt(source) :
                type == SHAPED ? shapedAdapt(source) :
                        type == REVERSE_SHAPED ? reverseShapedAdapt(source) :
                                type == REVERSE_SHAPED_ARABIC ? reverseShapedArabicAdapt(source) :
                                        defaultAdapt(source);
    }

    private static String defaultAdapt(String source) {
        return source;
    }

    private static String shapedAdapt(String source) {
        // The output buffer is twice the input length; the string is cut to the count arabic_shape
        // returns.
        char[] resultArray = new char[source.length() * 2];
        int resultLength = ArabicLigaturizer.arabic_shape(source.toCharArray(), 0, source.length(), resultArray, 0, resultArray.length, 0);
        return new String(resultArray, 0, resultLength);
    }


    private static String reverseShapedAdapt(String source) {
        String s = shapedAdapt(source);
        StringBuffer result = new StringBuffer();
        String token;
        // Delimiters are returned as tokens, so whitespace is kept in the rebuilt line.
        StringTokenizer tokens = new StringTokenizer(s, " \t\n\r\f", true);
        // a null token marks the end of the tokens
        token = tokens.hasMoreTokens() ? tokens.nextToken() : null;
        while (token != null) {
            StringBuffer partLineStr0 = new StringBuffer();
            StringBuffer partLineStr = new StringBuffer();
            // Every token is at least one character long, so the source length bounds the token
            // count of any line.
            String[] tokensAll = new String[s.length()];
            int count = 0;
            while (token != null) {
                // A newline ends the current line. It becomes the token "\n\r", which the outer
                // loop carries in as the first token of the next line.
                if (token.equals("\n")) {
                    token = "\n\r";
                    break;
                } else if (isDigitOrEnglish(token)) {
                    token = reverseLine(token);
                }

                partLineStr0.append(token);
                tokensAll[count] = token;
                count++;
                token = tokens.hasMoreTokens() ? tokens.nextToken() : null;

            }

            // Lines of fewer than three tokens are not regrouped, since the loop below needs a
            // token on both sides.
            if (count < 3) {
                partLineStr = partLineStr0;
            } else {
                for (int i = 1; i < count - 1; i++) {
                    // A token that is exactly ":" or "." is emitted together with its neighbours,
                    // swapped when a digit sits on both sides; emptied slots keep them from being
                    // emitted twice. Otherwise the previous token is emitted.
                    if ((tokensAll[i].equals(":") || tokensAll[i].equals(".")) && tokensAll[i - 1].length() > 0 && (Character.isDigit(tokensAll[i - 1].charAt(tokensAll[i - 1].length() - 1))) && (Character.isDigit(tokensAll[i + 1].charAt(0)))) {
                        partLineStr.append(tokensAll[i + 1] + tokensAll[i] + tokensAll[i - 1]);
                        tokensAll[i - 1] = "";
                        tokensAll[i] = "";
                        tokensAll[i + 1] = "";

                    } else if (tokensAll[i].equals(":") || tokensAll[i].equals(".")) {
                        partLineStr.append(tokensAll[i - 1] + tokensAll[i] + tokensAll[i + 1]);
                        tokensAll[i - 1] = "";
                        tokensAll[i] = "";
                        tokensAll[i + 1] = "";
                    } else {
                        partLineStr.append(tokensAll[i - 1]);
                        tokensAll[i - 1] = "";
                    }
                }
                // The last two tokens are never the middle of a triple, so they are appended here,
                // possibly already emptied.
                partLineStr.append(tokensAll[count - 2]).append(tokensAll[count - 1]);
            }
            result.append(reverseLine(partLineStr.toString()));

        }

        // After reversal, parentheses are mirrored so each pair still opens and closes correctly.
        for (int i = 0; i < result.length(); i++) {
            if (result.charAt(i) == ')')
                result.setCharAt(i, '(');
            else if (result.charAt(i) == '(')
                result.setCharAt(i, ')');

        }
        return result.toString();
    }

    private static String reverseShapedArabicAdapt(String source) {
        char[] res = reverseShapedAdapt(source).toCharArray();
        // processNumbers works on the array in place, and the length stays the same.
        ArabicLigaturizer.processNumbers(res, 0, res.length, 128);
        return new String(res, 0, res.length);
    }


    private static String reverseLine(String lineStr) {
        StringBuffer result = new StringBuffer();
        for (int i = lineStr.length() - 1; i >= 0; i--) {
            result.append(lineStr.charAt(i));
        }
        return result.toString();
    }


    private static boolean isDigitOrEnglish(String str) {

        // True if any character is an ASCII letter or a digit by Character.isDigit; an empty
        // string gives false.
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) >= 'A' && str.charAt(i) <= 'Z' || (str.charAt(i) >= 'a' && str.charAt(i) <= 'z') || Character.isDigit(str.charAt(i))) {

                return true;
            }
        }

        return false;
    }


    /// <summary>
    /// Converts shaped string to UnShaped.
    /// Note: Fills spaces to left of each word.
    /// </summary>
    public static String unShape(String inString) {

        StringBuffer result = new StringBuffer();
        int textLength = inString.length();
        int index = 0;
        while (index < textLength) {
            StringBuffer spaces = new StringBuffer("");
            int insertInd = index;
            while (index < textLength && inString.charAt(index) == SPACE) {
                spaces.append(SPACE);
                index++;
            }
            // Runs below MAX_UNSHAPED_CHAR are copied in order. Shaped runs have each character
            // inserted at the run's starting offset, which reverses them.
            if (index < textLength && isLtrOrUnShaped(inString.charAt(index))) {
                result.append(spaces.toString());
                while (index < textLength && isLtrOrUnShapedOrSpace(inString.charAt(index))) {
                    result.append(inString.charAt(index));
                    index++;
                }
            } else {
                result.insert(insertInd, spaces.toString());
                while (index < textLength && !isLtrOrUnShaped(inString.charAt(index))) {
                    result.insert(insertInd, unShapeChar(inString.charAt(index)));
                    index++;
                }
            }
        }
        return result.toString();
    }


    private static String unShapeChar(char c) {

        char[][] charTable = ArabicLigaturizer.getChartable();

        // Any character in this fixed range expands to the same fixed two-character sequence.
        if ((0xFEF5 <= c) && (c <= 0xFEFC))
            return new String(new char[]{(char) 0x0644, (char) 0x0627});
        else {
            // The table is scanned linearly; column 0 of the matching row is returned, and later
            // columns hold the forms matched against.
            if (c >= MIN_SHAPED_CHAR) {
                int tableLen = charTable.length;
                for (int i = 0; i < tableLen; i++) {
                    for (int j = 1; j < charTable[i].length; j++) {
                        if (c == charTable[i][j])
                            return new String(new char[]{charTable[i][0]});
                    }
                }
            }
            // Characters not found in the table, or below MIN_SHAPED_CHAR, are returned unchanged.
            return new String(new char[]{c});
        }
    }

    private static boolean isLtrOrUnShapedOrSpace(char c) {

        // Spaces and control characters also fall below the bound, so they extend a left-to-right
        // run.
        return (c < MAX_UNSHAPED_CHAR);
    }

    private static boolean isLtrOrUnShaped(char c) {

        return (c < MAX_UNSHAPED_CHAR) && (c != SPACE);
    }
}
