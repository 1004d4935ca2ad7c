/*
 * Holds one configurable tile row: resource id names for its texts and icon, the class name of the
 * screen it opens, a default and a current background color, an enabled flag, a sort position and
 * an extra key/value pair. Instances are read from a cursor and written back in full through
 * DataContext. Tiles order themselves by position. The stored default color allows the current
 * color to be reset.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public class Tile extends Entity implements Comparable<Tile> {


    public Tile(Cursor reader) {
        super(reader);
        name = reader.getString(reader.getColumnIndex("name"));
        primaryTextResId = reader.getString(reader.getColumnIndex("primary_text_res_id"));
        secondaryTextResId = reader.getString(reader.getColumnIndex("secondary_text_res_id"));
        iconResId = reader.getString(reader.getColumnIndex("icon_res_id"));
        screenClassName = reader.getString(reader.getColumnIndex("screen_class_name"));
        defaultBackgroundColorCode = reader.getInt(reader.getColumnIndex("default_bg_color_code"));
        backgroundColorCode = reader.getInt(reader.getColumnIndex("bg_color_code"));
        // The enable column is an integer, and any nonzero value means enabled.
        enabled = reader.getInt(reader.getColumnIndex("enable")) != 0;
        position = reader.getInt(reader.getColumnIndex("position"));
        extraKey = reader.getString(reader.getColumnIndex("extra_key"));
        extraValue = reader.getInt(reader.getColumnIndex("extra_value"));
    }

    private String name;
    private String primaryTextResId;
    private String secondaryTextResId;

    public String getName() {
        return name;
    }

    public String getPrimaryTextResId() {
        return primaryTextResId;
    }

    public String getSecondaryTextResId() {
        return secondaryTextResId;
    }

    public String getIconResId() {
        return iconResId;
    }

    public String getScreenClassName() {
        return screenClassName;
    }

    public int getBackgroundColorCode() {
        return backgroundColorCode;
    }

    /**
     * Neither this setter nor setEnabled or setPosition calls setChanged; the new values reach the
     * database only through saveChanges.
     */
    public void setBackgroundColorCode(int backgroundColorCode) {
        this.backgroundColorCode = backgroundColorCode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getExtraKey() {
        return extraKey;
    }

    public int getExtraValue() {
        return extraValue;
    }

    private String iconResId;
    private String screenClassName;
    private int defaultBackgroundColorCode;

    /**
     * Restores the color read from default_bg_color_code, which undoes any color set earlier.
     */
    public void setBackgroundColorCode() {
        this.backgroundColorCode = this.defaultBackgroundColorCode;
    }


    private int backgroundColorCode;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private int position;


    private boolean enabled;

    private String extraKey;
    private int extraValue;

    public Tile() {

    }

    /**
     * Updates the whole row in the tile table. The change flag is cleared only when the update
     * succeeded and entity observers are not to be notified. The repository is told about this
     * tile on success and about null on failure.
     */
    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
        boolean result = DataContext.getCurrent().update(null,
                TileRepository.getCurrent().getTableName(),
                this);
        if (hasChanged() && result && !notifyEntityObservers)
            clearChanged();

        if (notifyRepositoryObservers)
            TileRepository.getCurrent().itemChanged((result ? this : null), true);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        contentValues.put("primary_text_res_id", primaryTextResId);
        contentValues.put("secondary_text_res_id", secondaryTextResId);
        contentValues.put("icon_res_id", iconResId);
        contentValues.put("default_bg_color_code", defaultBackgroundColorCode);
        contentValues.put("bg_color_code", backgroundColorCode);
        contentValues.put("screen_class_name", screenClassName);
        // A boolean written to ContentValues is stored by SQLite as 1 or 0, which matches the
        // getInt check in the cursor constructor.
        contentValues.put("enable", enabled);
        contentValues.put("position", position);
        contentValues.put("extra_key", extraKey);
        contentValues.put("extra_value", extraValue);
        return contentValues;
    }

    @Override
    public String[] getColumnNames() {
        // Includes _id for reading, but getContentValues leaves it out, so updates do not touch
        // the key.
        return new String[]{"_id", "name", "primary_text_res_id", "secondary_text_res_id", "icon_res_id",
                "default_bg_color_code", "bg_color_code", "screen_class_name", "enable", "position", "extra_key",
                "extra_value"};
    }

    @Override
    public String toString() {
        return "Tile{" +
                "Service name='" + name + '\'' +
                ", Default Background color code='" + defaultBackgroundColorCode + '\'' +
                ", Background color code='" + backgroundColorCode + '\'' +
                ", Position='" + position + '\'' +
                '}';
    }

    @Override
    public int compareTo(Tile another) {
        // Ascending by position: positions 2 and 5 give -3, so the tile at 2 sorts first.
        return this.position - another.getPosition();
    }
}
