/*
 * Maps one table row to an Entity. The Cursor constructor reads the columns by name,
 * getContentValues writes them back for the update, and getColumnNames lists them with _id.
 * saveChanges updates the row through DataContext and then notifies the repository.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

/**
 * A name, type and value the server attaches to a receipt for the receipt screen, such as the
 * commission amount and its currency; linked to its receipt through receiptid.
 */
public class ReceiptOperationalParameter extends Entity {

    private int receiptId;
    private String name;
    private String type;
    private String value;

    public ReceiptOperationalParameter() {
        super();
    }

    public ReceiptOperationalParameter(Cursor reader) {
        super(reader);
        // The cursor must include all four columns under exactly these names.
        receiptId = reader.getInt(reader.getColumnIndex("receiptid"));
        name = reader.getString(reader.getColumnIndex("name"));
        type = reader.getString(reader.getColumnIndex("type"));
        value = reader.getString(reader.getColumnIndex("value"));
    }

    public int getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(int receiptId) {
        this.receiptId = receiptId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void saveChanges(boolean silent, boolean asynchronous) {
        // The repository is told in every case, with null when the update fails.
        boolean result = DataContext.getCurrent().update(null,
                ReceiptOperationalParameterRepository.getInstance().getTableName(), this);

        // The changed flag is cleared only when the update succeeded and the save is not silent,
        // so a silent or failed save leaves it set for a later save to see.
        if (hasChanged() && result && !silent) clearChanged();
        ReceiptOperationalParameterRepository.getInstance().itemChanged(result ? this : null, true);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // _id is left out, so these values never set the key column.
        cv.put("receiptid", getReceiptId());
        cv.put("name", getName());
        cv.put("type", getType());
        cv.put("value", getValue());

        return cv;
    }

    @Override
    public String[] getColumnNames() {
        // The same names the Cursor constructor reads, plus _id.
        return new String[]{"_id", "receiptid", "name", "type", "value"};
    }
}
