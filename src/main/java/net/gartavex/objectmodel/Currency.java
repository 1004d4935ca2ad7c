/*
 * Holds one currency row of a local table. The cursor constructor reads name, code, description
 * and two flags, and getContentValues writes the same columns back. Setters of stored fields mark
 * the entity changed only when the value really differs. saveChanges updates the row through the
 * shared DataContext, clears the changed mark on success, and reports to the currency repository.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public final class Currency extends Entity {
    /**
     * Name and code start as empty strings, so their setters can call equals on the current value.
     */
    private String _name = "";
    private String _code = "";
    /**
     * Supported defaults to true and is neither read from nor written to the table, so every load
     * starts it at true.
     */
    private boolean _isSupported = true;
    private String _description;
    private boolean _isPreferred;

    /**
     * Stored in the fromserver column, and set for each currency named in a server rate response.
     */
    private boolean fromServer;

    public Currency() {
    }

    public Currency(Cursor reader) {
        super(reader);
        _name = reader.getString(reader.getColumnIndex("name"));
        _code = reader.getString(reader.getColumnIndex("code"));
        _description = reader.getString(reader.getColumnIndex("description"));
        // Booleans are stored as integers, and any nonzero value reads as true.
        _isPreferred = (reader.getInt(reader.getColumnIndex("ispreferred")) != 0);
        fromServer = (reader.getInt(reader.getColumnIndex("fromserver")) != 0);

    }

    public String getName() {
        return _name;
    }

    public void setName(String value) {
        if (!_name.equals(value)) {
            _name = value;
            setChanged();
        }

    }

    public String getCode() {
        return _code;
    }

    public void setCode(String value) {
        if (!_code.equals(value)) {
            _code = value;
            setChanged();
        }
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String value) {
        if (!_description.equals(value)) {
            _description = value;
            setChanged();
        }
    }


    public boolean isPreferred() {
        return _isPreferred;
    }

    public void setPreferred(boolean value) {
        if (_isPreferred != value) {
            _isPreferred = value;
            setChanged();
        }
    }

    public boolean isSupported() {
        return _isSupported;
    }

    /**
     * Unlike the other setters, this one does not mark the entity changed.
     */
    public void setSupported(boolean value) {
        _isSupported = value;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean value) {
        if (fromServer != value) {
            fromServer = value;
            setChanged();
        }
    }

    @Override
    public void saveChanges() {
        // The update runs even when nothing changed. Clearing the changed mark needs both a change
        // and a successful update.
        boolean success = DataContext.getCurrent().update(null, CurrencyRepository.getCurrent().getTableName(), this);
        if (hasChanged() && success) {
            clearChanged();
        }

        // The repository receives this item on success and null on failure.
        CurrencyRepository.getCurrent().itemChanged(success ? this : null, true);
    }

    @Override
    public void saveChanges(boolean notify, boolean notifyEx) {

    }

    @Override
    public String toString() {
        // The code serves as the display text.
        return _code;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues result = new ContentValues();

        result.put("name", _name);
        result.put("code", _code);
        result.put("description", _description);
        result.put("ispreferred", _isPreferred);
        result.put("fromserver", fromServer);

        return result;
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {"_id",
                             "name",
                             "code",
                             "description",
                             "ispreferred",
                             "fromserver"
        };
    }

}
