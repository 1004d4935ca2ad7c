/*
 * Holds a process-wide static list of titled values that any code can add to and look up, kept in
 * insertion order until clear empties it.
 */
package net.gartavex;

import java.util.ArrayList;

public final class Clipboard {

    private static ArrayList<ClipData> _items = new ArrayList<>();

    public static void clear() {
        _items.clear();
    }

    public static void add(String title, Object clipData) {
        _items.add(new ClipData(title, clipData));
    }

    /**
     * Titles need not be unique; the first item added with a matching title wins, and null means
     * no match.
     */
    public static ClipData get(String title) {
        for (ClipData item : _items) {
            if (item.getTitle().equals(title)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the oldest item here and the newest in lastClipData, or null when the list is empty.
     */
    public static ClipData leadClipData() {
        return _items.size() == 0 ? null : _items.get(0);
    }

    public static ClipData lastClipData() {
        return _items.size() == 0 ? null : _items.get(_items.size() - 1);
    }

    public static class ClipData {
        private String _title;
        private Object _value;

        public ClipData(String title, Object value) {
            _title = title;
            _value = value;
        }

        public String getTitle() {
            return _title;
        }

        public Object getValue() {
            return _value;
        }
    }
}
