/*
 * Reads the whole asset into a string, then scans it once, char by char, collecting text into a
 * buffer. add flushes that buffer as a statement at each semicolon outside quotes and comments,
 * and once more at the end. Quoted runs are copied whole through quoteEnd, so the scanner never
 * sees their semicolons or dashes.
 */
package net.gartavex.utility;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits an SQL script from the assets into single statements, because SQLiteDatabase.execSQL runs
 * only one statement per call.
 */
public final class SqlParser {

    private SqlParser() {
    }

    /**
     * Reads the asset as UTF-8 and returns its statements in order, without comments and without
     * the terminating semicolons. A semicolon ends a statement only outside quotes ('...', "...")
     * and outside comments (-- to the end of the line); a doubled quote stays inside its string.
     * Blank statements are dropped. Trigger bodies (BEGIN ...; END) are not supported.
     */
    public static List<String> parseSqlFile(String assetPath, AssetManager assets) throws IOException {
        InputStream in = assets.open(assetPath);
        try {
            return parse(read(in));
        } finally {
            // Closed in finally so the asset stream is released even when reading or parsing
            // throws.
            in.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, "UTF-8");
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            text.append(buffer, 0, count);
        }
        return text.toString();
    }

    private static List<String> parse(String script) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int length = script.length();
        int i = 0;
        while (i < length) {
            char c = script.charAt(i);
            // '\0' stands for past the end, so a lone '-' as the last char is not taken as the
            // start of a comment.
            char next = i + 1 < length ? script.charAt(i + 1) : '\0';
            if (c == '-' && next == '-') {
                // The line break stays and separates the tokens around the comment.
                int end = script.indexOf('\n', i);
                i = end < 0 ? length : end;
                current.append(' ');
            } else if (c == '\'' || c == '"') {
                // Copies from the opening quote to just past the closing one, so a ';' or '--'
                // inside a string stays literal.
                int end = quoteEnd(script, i, c);
                current.append(script, i, end);
                i = end;
            } else if (c == ';') {
                add(statements, current);
                i++;
            } else {
                current.append(c);
                i++;
            }
        }
        // Flushes a last statement that has no trailing semicolon; add drops it if only whitespace
        // remains.
        add(statements, current);
        return statements;
    }

    /**
     * Returns the index just after the quote that closes the one at start, or the script length if
     * it is never closed (SQLite then reports the error).
     */
    private static int quoteEnd(String script, int start, char close) {
        int i = start + 1;
        while (true) {
            i = script.indexOf(close, i);
            if (i < 0) {
                return script.length();
            }
            // A doubled quote is an escaped one. In 'it''s', the search finds the quote after t,
            // sees another right after it and jumps past both; the next quote found closes the
            // string.
            if (i + 1 < script.length() && script.charAt(i + 1) == close) {
                i += 2;
            } else {
                return i + 1;
            }
        }
    }

    private static void add(List<String> statements, StringBuilder current) {
        String statement = current.toString().trim();
        if (!statement.isEmpty()) {
            statements.add(statement);
        }
        // Resets the buffer in every case, so the next statement starts empty even when this one
        // was blank and dropped.
        current.setLength(0);
    }
}
