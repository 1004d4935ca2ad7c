/*
 * Shapes text by finding each Arabic letter's row in CHARTABLE and picking a column from whether
 * it joins the letters around it, skipping vowel marks when it looks for those neighbours.
 * arabic_shape writes into a caller's buffer and returns a count, because lam-alef pairs shrink
 * the output. processNumbers rewrites digits in place as a separate pass. getChartable returns the
 * table array itself, not a copy.
 */
package net.gartavex.exchange.interop;

/**
 * Contextual shaping of Arabic-script text into the Unicode presentation forms, for screens and
 * bitmaps that draw characters one by one, and the reverse lookup table TextAdaptor uses to undo
 * it. Text stays in logical order here; TextAdaptor does the reordering.
 */
final class ArabicLigaturizer {

    private static final char LAM = 0x0644;

    /**
     * One row per letter: the letter, then its isolated, final, initial and medial forms. Letters
     * that join only to the letter before them have no initial and medial forms; hamza joins to
     * nothing and has only its isolated form.
     */
    private static final char[][] CHARTABLE = {
            {0x0621, 0xFE80},
            {0x0622, 0xFE81, 0xFE82},
            {0x0623, 0xFE83, 0xFE84},
            {0x0624, 0xFE85, 0xFE86},
            {0x0625, 0xFE87, 0xFE88},
            {0x0626, 0xFE89, 0xFE8A, 0xFE8B, 0xFE8C},
            {0x0627, 0xFE8D, 0xFE8E},
            {0x0628, 0xFE8F, 0xFE90, 0xFE91, 0xFE92},
            {0x0629, 0xFE93, 0xFE94},
            {0x062A, 0xFE95, 0xFE96, 0xFE97, 0xFE98},
            {0x062B, 0xFE99, 0xFE9A, 0xFE9B, 0xFE9C},
            {0x062C, 0xFE9D, 0xFE9E, 0xFE9F, 0xFEA0},
            {0x062D, 0xFEA1, 0xFEA2, 0xFEA3, 0xFEA4},
            {0x062E, 0xFEA5, 0xFEA6, 0xFEA7, 0xFEA8},
            {0x062F, 0xFEA9, 0xFEAA},
            {0x0630, 0xFEAB, 0xFEAC},
            {0x0631, 0xFEAD, 0xFEAE},
            {0x0632, 0xFEAF, 0xFEB0},
            {0x0633, 0xFEB1, 0xFEB2, 0xFEB3, 0xFEB4},
            {0x0634, 0xFEB5, 0xFEB6, 0xFEB7, 0xFEB8},
            {0x0635, 0xFEB9, 0xFEBA, 0xFEBB, 0xFEBC},
            {0x0636, 0xFEBD, 0xFEBE, 0xFEBF, 0xFEC0},
            {0x0637, 0xFEC1, 0xFEC2, 0xFEC3, 0xFEC4},
            {0x0638, 0xFEC5, 0xFEC6, 0xFEC7, 0xFEC8},
            {0x0639, 0xFEC9, 0xFECA, 0xFECB, 0xFECC},
            {0x063A, 0xFECD, 0xFECE, 0xFECF, 0xFED0},
            {0x0640, 0x0640, 0x0640, 0x0640, 0x0640},
            {0x0641, 0xFED1, 0xFED2, 0xFED3, 0xFED4},
            {0x0642, 0xFED5, 0xFED6, 0xFED7, 0xFED8},
            {0x0643, 0xFED9, 0xFEDA, 0xFEDB, 0xFEDC},
            {0x0644, 0xFEDD, 0xFEDE, 0xFEDF, 0xFEE0},
            {0x0645, 0xFEE1, 0xFEE2, 0xFEE3, 0xFEE4},
            {0x0646, 0xFEE5, 0xFEE6, 0xFEE7, 0xFEE8},
            {0x0647, 0xFEE9, 0xFEEA, 0xFEEB, 0xFEEC},
            {0x0648, 0xFEED, 0xFEEE},
            {0x0649, 0xFEEF, 0xFEF0},
            {0x064A, 0xFEF1, 0xFEF2, 0xFEF3, 0xFEF4},
            {0x067E, 0xFB56, 0xFB57, 0xFB58, 0xFB59},
            {0x0686, 0xFB7A, 0xFB7B, 0xFB7C, 0xFB7D},
            {0x0698, 0xFB8A, 0xFB8B},
            {0x06A9, 0xFB8E, 0xFB8F, 0xFB90, 0xFB91},
            {0x06AF, 0xFB92, 0xFB93, 0xFB94, 0xFB95},
            {0x06CC, 0xFBFC, 0xFBFD, 0xFBFE, 0xFBFF},
    };

    /**
     * Column indexes into a CHARTABLE row. A row's length tells which forms exist: length > FINAL
     * means the letter can join the one before it, and length > MEDIAL means it can also join the
     * one after.
     */
    private static final int ISOLATED = 1;
    private static final int FINAL = 2;
    private static final int INITIAL = 3;
    private static final int MEDIAL = 4;

    private ArabicLigaturizer() {
    }

    static char[][] getChartable() {
        return CHARTABLE;
    }

    /**
     * Shapes src[srcoffset, srcoffset + srclength) into dest from destoffset and returns the
     * number of chars written, never more than destlength. Lam followed by an alef becomes one
     * lam-alef ligature, so the result can be shorter than the source; characters that are not
     * Arabic letters, vowel marks among them, are copied unchanged. TextAdaptor's one level, 0,
     * is the only one.
     */
    static int arabic_shape(char[] src, int srcoffset, int srclength, char[] dest, int destoffset, int destlength, int level) {
        int end = srcoffset + srclength;
        int written = 0;

        // Stops once dest is full, so a short destlength truncates the output and the return value
        // tells how much was written.
        for (int i = srcoffset; i < end && written < destlength; i++) {
            char c = src[i];
            char[] row = rowOf(c);
            // A char not in the table, such as a space, digit or Latin letter, is copied unchanged
            // and, as a neighbour, stops joining. Vowel marks are copied too, but neighbour skips
            // over them.
            if (row == null) {
                dest[destoffset + written++] = c;
                continue;
            }

            char[] previous = rowOf(neighbour(src, srcoffset, end, i, -1));
            // The previous letter must have a medial form (it joins forward) and this one a final
            // form (it joins back). For two adjacent letters with five-entry rows, the first has
            // no previous letter but joins the next, so it takes row[3]; the second joins back
            // only and takes row[2].
            boolean joinsPrevious = previous != null && previous.length > MEDIAL && row.length > FINAL;

            // Checked before the next neighbour is looked up, because the pair collapses into one
            // char. Only an alef directly after the lam counts, so a vowel mark between them
            // prevents the ligature.
            if (c == LAM && i + 1 < end && lamAlef(src[i + 1]) != 0) {
                // lamAlef returns the isolated ligature, and the final form is the next code
                // point, so adding 1 when the lam joins back picks the final ligature. The letter
                // after the pair then looks back to the alef, which has no medial form, so it does
                // not join the ligature.
                dest[destoffset + written++] = (char) (lamAlef(src[i + 1]) + (joinsPrevious ? 1 : 0));
                i++;
                continue;
            }

            char[] next = rowOf(neighbour(src, srcoffset, end, i, 1));
            boolean joinsNext = next != null && row.length > MEDIAL && next.length > FINAL;

            // Joins both ways gives MEDIAL, back only gives FINAL, forward only gives INITIAL, and
            // neither gives ISOLATED.
            int form = joinsPrevious ? (joinsNext ? MEDIAL : FINAL) : (joinsNext ? INITIAL : ISOLATED);
            dest[destoffset + written++] = row[form];
        }

        return written;
    }

    /**
     * Turns the European digits in text[offset, offset + length) into Arabic-Indic ones, in place,
     * where the last strong character before them is Arabic, the start of the text counting as
     * Arabic. This is TextAdaptor's one option, 128, the only one.
     */
    static void processNumbers(char[] text, int offset, int length, int options) {
        // Starts true, so digits that come before any strong character are converted.
        boolean arabic = true;
        for (int i = offset; i < offset + length; i++) {
            char c = text[i];
            // Digits have no strong direction, so they reach only the last branch and never change
            // the state. After a Latin letter, '12' stays as it is; after an Arabic letter, '5'
            // becomes U+0660 + 5.
            byte direction = Character.getDirectionality(c);
            if (direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT)
                arabic = false;
            else if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                    || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT)
                arabic = true;
            else if (arabic && c >= '0' && c <= '9')
                text[i] = (char) (c - '0' + '\u0660');
        }
    }

    /**
     * A linear scan of the table on every call. A negative c is the -1 that neighbour returns when
     * it runs off the slice.
     */
    private static char[] rowOf(int c) {
        if (c < 0)
            return null;
        for (char[] row : CHARTABLE)
            if (row[0] == c)
                return row;
        return null;
    }

    /**
     * The nearest char before (step -1) or after (step 1) index that is not a vowel mark, or -1.
     */
    private static int neighbour(char[] src, int start, int end, int index, int step) {
        // Bounded by start and end, so shaping one slice never looks at chars outside it. Only
        // vowel marks are skipped, so any other char, a space included, is returned and decides
        // the joining.
        for (int i = index + step; i >= start && i < end; i += step)
            if (!isVowel(src[i]))
                return src[i];
        return -1;
    }

    /**
     * One contiguous range plus one separate code point; arabic_shape copies these unchanged, and
     * neighbour treats them as transparent to joining.
     */
    private static boolean isVowel(char c) {
        return (c >= 0x064B && c <= 0x0652) || c == 0x0670;
    }

    /**
     * Isolated lam-alef ligature for the alef c (the final form is the next char), or 0.
     */
    private static char lamAlef(char c) {
        switch (c) {
            case 0x0622:
                return 0xFEF5;
            case 0x0623:
                return 0xFEF7;
            case 0x0625:
                return 0xFEF9;
            case 0x0627:
                return 0xFEFB;
            default:
                return 0;
        }
    }
}
