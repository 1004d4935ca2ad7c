/*
 * Maps one title/name/value parameter of a receipt destination between a database row, a server
 * DTO plus its owning destination id, and the ContentValues used by saveChanges. The
 * "receiptdestid" column holds that owner id, and it is what
 * ReceiptDestinationParameterRepository.getDestinationParams filters on.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.ReceiptDestinationParameterDto;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public class ReceiptDestinationParameter extends Entity {

    private String title;
    private String value;
    private String name;
    private int receiptDestinationId;

    public ReceiptDestinationParameter() {
        super();
    }

    public ReceiptDestinationParameter(Cursor reader) {
        super(reader);
        this.title=reader.getString(reader.getColumnIndex("title"));
        this.value=reader.getString(reader.getColumnIndex("value"));
        this.name=reader.getString(reader.getColumnIndex("name"));
        this.receiptDestinationId=reader.getInt(reader.getColumnIndex("receiptdestid"));
    }

    /**
     * pReceiptDestinationId becomes the receiptdestid column that ties this parameter to its
     * destination. ReceiptDestination passes its own getId() here.
     */
    public ReceiptDestinationParameter(ReceiptDestinationParameterDto receiptDestinationParameterDto
            , int pReceiptDestinationId) {
        super();
        this.title=receiptDestinationParameterDto.getTitle();
        this.value=receiptDestinationParameterDto.getValue();
        this.name=receiptDestinationParameterDto.getName();
        this.receiptDestinationId=pReceiptDestinationId;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getReceiptDestinationId() {
        return receiptDestinationId;
    }

    /**
     * The changed flag is cleared only for a successful, non-silent save of a changed item. The
     * repository gets this parameter on success and null on failure.
     */
    @Override
    public void saveChanges(boolean silent, boolean asynchronous) {
        boolean result = DataContext.getCurrent().update(null
                , ReceiptDestinationParameterRepository.getCurrent().getTableName()
                , this);
        if (hasChanged() && result && !silent) clearChanged();
        ReceiptDestinationParameterRepository.getCurrent().itemChanged(result ? this : null, true);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("title", getTitle());
        cv.put("value", getValue());
        cv.put("name", getName());
        // "_id" is listed by getColumnNames for reading but is not put here.
        cv.put("receiptdestid", getReceiptDestinationId());

        return cv;
    }

    @Override public String[] getColumnNames() {
        return new String[] { "_id", "title", "value", "name", "receiptdestid"  };
    }

}
