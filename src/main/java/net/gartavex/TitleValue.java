/*
 * Pairs a display title with a value and a selection flag; toString returns the title, so anything
 * that shows the object as text shows the title.
 */
package net.gartavex;

import java.util.ArrayList;

public final class TitleValue {
    private String _title;
    private String _value;
    private boolean _selected;

    public TitleValue() {
    }

    public TitleValue(String title, String value) {
        setTitle(title);
        setValue(value);
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String value) {
        _title = value;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean value) {
        _selected = value;
    }

    /**
     * Reads values as alternating title/value pairs, so its length must be even; for example, A,
     * 1, B, 2 gives two items, (A, 1) and (B, 2).
     */
    public static ArrayList<TitleValue> transform(CharSequence[] values) {
        ArrayList<TitleValue> out = new ArrayList<>();
        for (int i = 0; i < values.length; i += 2) {
            out.add(new TitleValue(values[i].toString(), values[i + 1].toString()));
        }
        return out;
    }

    @Override
    public String toString() {
        return _title;
    }
}
