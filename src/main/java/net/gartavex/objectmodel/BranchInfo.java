/*
 * Holds a branch's name, code and contact details as a database entity, without coordinates. It is
 * filled from a Cursor row, or from a DTO whose name and address pass through TextAdaptor.unShape.
 * It maps back to ContentValues and column names for storage, and saveChanges writes it and
 * notifies the branch info repository.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.BranchDto;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
import net.gartavex.exchange.interop.TextAdaptor;

public final class BranchInfo extends Entity {
    private String _Name = "";
    private String _Code = "";
    private String _Address = "";
    private String _TelNumber = "";
    private String _FaxNumber = "";

    public BranchInfo() {
    }

    /**
     * Column names are literals here and must match getColumnNames and getContentValues.
     */
    public BranchInfo(Cursor reader) {
        super(reader);
        _Name = reader.getString(reader.getColumnIndex("name"));
        _Code = reader.getString(reader.getColumnIndex("code"));
        _Address = reader.getString(reader.getColumnIndex("address"));
        _TelNumber = reader.getString(reader.getColumnIndex("telnumber"));
        _FaxNumber = reader.getString(reader.getColumnIndex("faxnumber"));
    }

    public BranchInfo(BranchDto branchDto) {
        _Name = TextAdaptor.unShape(branchDto.getName());
        _Code = branchDto.getBranchCode();
        _Address = TextAdaptor.unShape(branchDto.getAddress());
        _FaxNumber = branchDto.getFaxNumber();
        _TelNumber = branchDto.getPhoneNumber();
    }

    public String getName() {
        return _Name;
    }

    /**
     * Setting an equal value does nothing. Only name and code mark the entity as changed; the
     * other setters just assign.
     */
    public void setName(String value) {
        if (_Name.equals(value))
            return;
        _Name = value;
        setChanged();
    }

    public String getCode() {
        return _Code;
    }

    public void setCode(String value) {
        if (_Code.equals(value))
            return;
        _Code = value;
        setChanged();
    }

    public String getAddress() {
        return _Address;
    }

    public void setAddress(String value) {
        _Address = value;
    }

    public String getTelNumber() {
        return _TelNumber;
    }

    public void setTelNumber(String value) {
        _TelNumber = value;
    }

    public String getFaxNumber() {
        return _FaxNumber;
    }

    public void setFaxNumber(String value) {
        _FaxNumber = value;
    }

    /**
     * Passes null as the database type, unlike Branch. The changed flag is cleared only on a
     * successful update, and the repository receives this entity or null.
     */
    @Override
    public void saveChanges() {
        boolean result = DataContext.getCurrent().update(null, BranchInfoRepository.getCurrent().getTableName(), this);
        if (hasChanged() && result)
            clearChanged();
        BranchInfoRepository.getCurrent().itemChanged(result ? this : null, true);
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {

    }

    @Override
    public String toString() {
        return this._Code;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues branchInfoValues = new ContentValues();
        branchInfoValues.put("name", this._Name);
        branchInfoValues.put("code", this._Code);
        branchInfoValues.put("address", this._Address);
        branchInfoValues.put("telnumber", this._TelNumber);
        branchInfoValues.put("faxnumber", this._FaxNumber);

        return branchInfoValues;
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {"_id", "name", "code", "address", "telnumber", "faxnumber"};
    }
}
