/*
 * Maps one row of the operator-prefix table to a dial prefix and its operator id. Rows come in
 * through the cursor constructor and go out through getContentValues, and saveChanges writes
 * through DataContext before reporting to the prefix repository.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public class TopupOperatorPrefix extends Entity {
    private String prefix;

    private int operatorId;

    public TopupOperatorPrefix() {

    }

    public TopupOperatorPrefix(Cursor reader) {
        // Entity reads the same cursor row first, and the two columns below must be among those
        // selected, as getColumnNames lists them.
        super(reader);
        this.prefix = reader.getString(reader.getColumnIndex("prefix"));
        this.operatorId = reader.getInt(reader.getColumnIndex("operatorid"));
    }

    public TopupOperatorPrefix(String prefix, int operatorId) {
        this.prefix = prefix;
        this.operatorId = operatorId;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getOperatorId() {
        return operatorId;
    }

    @Override
    public void saveChanges() {
        saveChanges(false, true);
    }

    @Override
    public void saveChanges(boolean force, boolean notify) {
        // A failed update leaves result null, and that null is what itemChanged receives.
        TopupOperatorPrefix result = DataContext.getCurrent().update(null,
                TopupOperatorPrefixRepository.getCurrent().getTableName(), this) ? this : null;
        // The changed flag is cleared only after a successful save that is not forced, so a forced
        // save keeps it set.
        if (hasChanged() && result != null && !force)
            clearChanged();
        TopupOperatorPrefixRepository.getCurrent().itemChanged(result, true);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("prefix", this.prefix);
        cv.put("operatorid", this.operatorId);
        return cv;
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{BaseColumns._ID, "prefix", "operatorid"};
    }
}
