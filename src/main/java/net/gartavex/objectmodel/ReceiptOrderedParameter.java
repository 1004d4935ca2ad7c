/*
 * Maps one ordered receipt parameter (its receipt id, parameter name and field type) between a
 * database row, a server DTO and ContentValues. Field types are stored as enum names in the
 * fieldType column. Any name outside the enum becomes UNKNOWN on both the row and the DTO path, so
 * an unfamiliar value does not fail the read. Saves are reported to
 * ReceiptOrderedParameterRepository.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptOrderedParameterDto;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public class ReceiptOrderedParameter extends Entity {

    private int receiptId;
    private String receiptParameterName;
    private ReceiptParameterFieldType fieldType;

    public ReceiptOrderedParameter() {
        super();
    }

    public ReceiptOrderedParameter(Cursor reader) {
        super(reader);
        receiptId = reader.getInt(reader.getColumnIndex("receiptid"));
        receiptParameterName = reader.getString(reader.getColumnIndex("receiptParameterName"));
        // valueOf is exact and case-sensitive: "STATIC" gives STATIC, while "static" or any
        // unlisted name gives UNKNOWN.
        try {
            fieldType = ReceiptParameterFieldType.valueOf(reader.getString(reader.getColumnIndex("fieldType")));
        } catch (IllegalArgumentException ex) {
            fieldType = ReceiptParameterFieldType.UNKNOWN;
        }
    }

    /**
     * The parameter name comes from the DTO's getName.
     */
    public ReceiptOrderedParameter(ReceiptOrderedParameterDto dto, int receiptId) {
        this.receiptId = receiptId;
        receiptParameterName = dto.getName();
        try {
            fieldType = ReceiptParameterFieldType.valueOf(dto.getFieldType());
        } catch (IllegalArgumentException ex) {
            fieldType = ReceiptParameterFieldType.UNKNOWN;
        }
    }

    public int getReceiptId() {
        return receiptId;
    }

    public String getReceiptParameterName() {
        return receiptParameterName;
    }

    public ReceiptParameterFieldType getFieldType() {
        return fieldType;
    }

    /**
     * The changed flag is cleared only when something changed, the update succeeded and the save
     * is not silent. The repository receives null when the update fails.
     */
    @Override
    public void saveChanges(boolean silent, boolean asynchronous) {
        boolean result = DataContext.getCurrent().update(null,
                ReceiptOrderedParameterRepository.getInstance().getTableName(), this);

        if (hasChanged() && result && !silent) clearChanged();
        ReceiptOrderedParameterRepository.getInstance().itemChanged(result ? this : null, true);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("receiptid", getReceiptId());
        cv.put("receiptParameterName", getReceiptParameterName());
        // A null type is written as "UNKNOWN", so the stored text maps back through valueOf when
        // the row is read.
        cv.put("fieldType", getFieldType() == null ? ReceiptParameterFieldType.UNKNOWN.name() : getFieldType().name());

        return cv;
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"_id", "receiptid", "receiptParameterName", "fieldType"};
    }

}
