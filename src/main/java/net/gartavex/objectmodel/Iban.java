/*
 * Represents a saved IBAN entry as an Entity stored in the ibans table, holding a number, a name,
 * an IBAN, a removed flag and a card flag. The cursor constructor and getContentValues read and
 * write the same columns. The public setters call setChanged only when a value really changes.
 * saveChanges writes the row, clears that mark on success and then tells IbanRepository.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import net.gartavex.Validator;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public final class Iban extends Entity {
    /**
     * The setters for number and name call equals on the current value, so these fields must hold
     * a non-null value by then; setIBAN alone compares null-safely.
     */
    private String _number = (String) Validator.getNullValue(String.class),
            _name = (String) Validator.getNullValue(String.class),
            _IBAN = (String) Validator.getNullValue(String.class);

    private boolean _isRemoved, isCard;

    public Iban(){}

    /**
     * Fields are assigned directly rather than through the setters, so a freshly loaded entity is
     * not marked changed; integer columns are read as true when non-zero.
     */
    public Iban(Cursor reader){
        super(reader);
        _number = reader.getString(reader.getColumnIndex("number"));
        _name = reader.getString(reader.getColumnIndex("name"));
        _IBAN = reader.getString(reader.getColumnIndex("iban"));
        _isRemoved = reader.getInt(reader.getColumnIndex("isremoved")) != 0;
        isCard = reader.getInt(reader.getColumnIndex("isCard")) != 0;
    }




    @Override
    public void saveChanges() {
        // The changed mark is cleared only when the update succeeds; IbanRepository.itemChanged
        // receives this entity on success and null on failure.
        boolean result = DataContext.getCurrent().update(null, IbanRepository.getCurrent().getTableName(), this);
        if(hasChanged() && result) clearChanged();
        IbanRepository.getCurrent().itemChanged(result ? this : null, true);
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {

    }

    @Override
    public ContentValues getContentValues() {
        ContentValues result = new ContentValues();
        result.put("number", _number);
        result.put("name", _name);
        result.put("iban", _IBAN);
        result.put("isremoved", _isRemoved);
        result.put("isCard", isCard);
        return result;
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"_id", "number", "name", "iban", "isremoved", "isCard"};
    }



    /**
     * Goes through the setters, so a new entity is marked changed. setRemoved(false) records
     * nothing on a new object, whose flag is already false, and isCard is set through the private
     * setter, which records no change.
     */
    public static Iban New(String number, String ibanNumber, String name, boolean isCard){
        Iban result = new Iban();
        result.setNumber(number);
        result.setIBAN(ibanNumber);
        result.setName(name);
        result.setRemoved(false);
        result.setIsCard(isCard);
        return result;
    }




    public String getNumber() {
        return _number;
    }

    public void setNumber(String value) {
        // Null values are ignored, and an equal value records no change.
        if(value != null && !_number.equals(value)) {
            _number = value;
            setChanged();
        }
    }

    public String getName(){
        return _name;
    }

    public void setName(String value){
        if(value != null && !_name.equals(value)){
            _name = value;
            setChanged();
        }
    }

    public String getIBAN() {
        return _IBAN;
    }

    public void setIBAN(String value){
        if(_IBAN == null ? value != null : !_IBAN.equals(value)){
            _IBAN = value;
            setChanged();
        }
    }

    public boolean isRemoved() {
        return _isRemoved;
    }

    public void setRemoved(boolean value) {
        if(_isRemoved != value) {
            _isRemoved = value;
            setChanged();
        }
    }

    public boolean isCard() {
        return isCard;
    }

    private void setIsCard(boolean isCard) {
        this.isCard = isCard;
    }

    @Override
    public String toString() {
        return "Iban{" +
                "number='" + _number + '\'' + ",\n" +
                "name='" + _name + '\'' + ",\n" +
                "IBAN='" + _IBAN + '\'' + ",\n" +
                "isCard=" + isCard +
                '}';
    }
}
