/*
 * Provides static string utilities for splitting, in-place sorting and trimming repeated
 * characters from either end, with no shared state.
 */
package net.gartavex;

import java.util.Vector;

public final class StringHelper {
    /**
     * Cuts at each occurrence and always adds the remainder. With a one-character separator,
     * "a,b,,c" gives a, b, empty, c; a trailing separator yields a final empty element, and a
     * string without the separator yields one element.
     */
    public static String[] split(String source, String separator) {
        Vector<String> list = new Vector<String>();
        while (source.contains(separator)) {
            int idx = source.indexOf(separator);
            list.addElement(source.substring(0, idx));
            source = source.substring(idx + 1);
        }

        list.addElement(source);

        String[] out = new String[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.elementAt(i);
        }
        return out;
    }

    /**
     * Exchanging whenever array[i] is less than array[j], across all i and j, sorts ascending
     * (descending when ascending is false). It runs in O(n²) time, and null elements throw.
     */
    public static void sort(String[] array, boolean ascending) {
        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array.length; j++) {
                String tmp;
                if (ascending) {
                    if (array[i].compareTo(array[j]) < 0) {
                        tmp = array[j];
                        array[j] = array[i];
                        array[i] = tmp;
                    }
                } else {
                    if (array[i].compareTo(array[j]) > 0) {
                        tmp = array[j];
                        array[j] = array[i];
                        array[i] = tmp;
                    }
                }
            }
        }
    }

    /**
     * Sorts array[l..n] ascending in place, with both bounds inclusive, by partitioning around the
     * middle element and recursing on each side; a whole array takes 0 and length - 1.
     */
    public static void sort(String[] array, int l, int n) {
        int i = l, j = n;
        String m = "";
        if (l < n) {
            m = array[(l + n) / 2];
            do {
                while ((i < j) && (array[i].compareTo(m) < 0)) {
                    i++;
                }
                while ((i < j) && (array[j].compareTo(m) > 0)) {
                    j--;
                }

                if (i < j) {
                    String tmp = array[i];
                    array[i] = array[j];
                    array[j] = tmp;
                    i++;
                    j--;
                }
            } while (i < j);

            if (j < i) {
                i = j;
            }

            sort(array, l, i);
            // When the split point equals l, the left call covers one element. Moving i forward
            // keeps the right call from repeating the full range and recursing without end.
            if (i == l) {
                i++;
            }
            sort(array, i, n);
        }
    }

    /**
     * Strips every leading copy of character; for example, "00120" with '0' gives "120". A string
     * made only of that character becomes empty, and null stays null.
     */
    public static String trimLeft(String source, char character) {
        if (source == null) {
            return null;
        }

        while (source.startsWith("" + character)) {
            if (source.length() <= 1) {
                return "";
            }
            source = source.substring(1);
        }

        return source;
    }

    public static String trimRight(String source, char character) {
        if (source == null) {
            return null;
        }

        while (source.endsWith("" + character)) {
            if (source.length() <= 1) {
                return "";
            }
            source = source.substring(0, source.length() - 1);
        }

        return source;
    }
}
