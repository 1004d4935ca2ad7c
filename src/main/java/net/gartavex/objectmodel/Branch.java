/*
 * Represents one branch with its location and contact data as a database entity. Instances come
 * from a Cursor row, from a map DTO, or empty and filled through setters. They leave as
 * ContentValues, a column list, a small JSON object or a literal INSERT statement. The string
 * constants are the column names shared by all these paths, and saveChanges writes the entity back
 * and then tells the branch repository whether it worked.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.BranchOnMapInfoDto;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Branch extends Entity {

    private static final Logger logger = LoggerFactory.getLogger(Branch.class);

    /**
     * Prefix for getInsertSQL; its column order must match the order in which values are appended
     * there.
     */
    public static String insertStatement = "INSERT INTO branchlocations (code, name, latitude, longitude, address, telnumber, faxnumber) VALUES (";

    public static final String _ID = "_id";
    public static final String NAME = "name";
    public static final String CODE = "code";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ADDRESS = "address";
    public static final String TEL_NUMBER = "telnumber";
    public static final String FAX_NUMBER = "faxnumber";
    /**
     * The Cursor constructor and getContentValues use this column, but the INSERT statement and
     * the JSON leave it out.
     */
    public static final String IS_CURRENCY_BRANCH = "iscurrencybranch";

    private String _Name = "";
    private String _Code = "";
    private double _latitude;
    private double _longitude;
    private String _Address = "";
    private String _TelNumber = "";
    private String _FaxNumber = "";
    private boolean _isCurrencyBranch;

    public Branch() {
    }

    /**
     * The row must contain every column read below. The currency flag is stored as an integer, and
     * any non-zero value reads as true.
     */
    public Branch(Cursor reader) {
        super(reader);
        _Name = reader.getString(reader.getColumnIndex(NAME));
        _Code = reader.getString(reader.getColumnIndex(CODE));
        _latitude = reader.getDouble(reader.getColumnIndex(LATITUDE));
        _longitude = reader.getDouble(reader.getColumnIndex(LONGITUDE));
        _Address = reader.getString(reader.getColumnIndex(ADDRESS));
        _TelNumber = reader.getString(reader.getColumnIndex(TEL_NUMBER));
        _FaxNumber = reader.getString(reader.getColumnIndex(FAX_NUMBER));
        _isCurrencyBranch = reader.getInt(reader.getColumnIndex(IS_CURRENCY_BRANCH)) != 0;
    }

    /**
     * Coordinates arrive as text: "35.7" parses to 35.7, while null or non-numeric text makes
     * Double.parseDouble throw. The DTO has no currency flag, so it is set to false.
     */
    public Branch(BranchOnMapInfoDto branchDto) {
        _Name = branchDto.getName();
        _Code = branchDto.getCode();
        _latitude = Double.parseDouble(branchDto.getLatitude());
        _longitude = Double.parseDouble(branchDto.getLongitude());
        _Address = branchDto.getAddress();
        _TelNumber = branchDto.getTelNumber();
        _FaxNumber = branchDto.getFaxNumber();
        _isCurrencyBranch = false;
    }

    public String getName() {
        return _Name;
    }

    public String getCode() {
        return _Code;
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    public String getAddress() {
        return _Address;
    }

    public String getTelNumber() {
        return _TelNumber;
    }

    public String getFaxNumber() {
        return _FaxNumber;
    }

    public boolean isCurrencyBranch() {
        return _isCurrencyBranch;
    }

    /**
     * Unlike BranchInfo, these setters do not mark the entity as changed.
     */
    public void setName(String value) {
        _Name = value;
    }

    public void setCode(String value) {
        _Code = value;
    }

    public void setlatitude(double value) {
        _latitude = value;
    }

    public void setlongitude(double value) {
        _longitude = value;
    }

    public void setAddress(String value) {
        _Address = value;
    }

    public void setTelNumber(String value){
        _TelNumber = value;
    }

    public void setFaxNumber(String value){
        _FaxNumber = value;
    }

    /**
     * Updates the row in the CARD database. The changed flag is cleared only when the update
     * succeeded, and the repository receives this entity on success or null on failure.
     */
    @Override
    public void saveChanges() {
        boolean result = DataContext.getCurrent().update(DataContext.DBType.CARD, BranchRepository.getCurrent().getTableName(), this);
        if (hasChanged() && result)
            clearChanged();
        BranchRepository.getCurrent().itemChanged(result ? this : null, true);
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
        ContentValues branchValues = new ContentValues();
        branchValues.put(NAME, this._Name);
        branchValues.put(CODE, this._Code);
        branchValues.put(LATITUDE, this._latitude);
        branchValues.put(LONGITUDE, this._longitude);
        branchValues.put(ADDRESS, this._Address);
        branchValues.put(TEL_NUMBER, this._TelNumber);
        branchValues.put(FAX_NUMBER, this._FaxNumber);
        branchValues.put(IS_CURRENCY_BRANCH, this._isCurrencyBranch);

        return branchValues;
    }

    /**
     * Starts with _ID, which getContentValues leaves out.
     */
    @Override
    public String[] getColumnNames() {
        String[] columnNames = new String[] {_ID, CODE, NAME,
                LATITUDE, LONGITUDE, ADDRESS, TEL_NUMBER, FAX_NUMBER, IS_CURRENCY_BRANCH};
        return columnNames;
    }

    /**
     * Writes only the name, the code and the three contact fields; coordinates and the currency
     * flag are left out.
     */
    public JSONObject serialize() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", this.getName());
            jsonObject.put("code", this.getCode());
            jsonObject.put("address", this.getAddress());
            jsonObject.put("telnumber", this.getTelNumber());
            jsonObject.put("faxnumber", this.getFaxNumber());
        } catch (JSONException e) {
            logger.error("Branch exception occurred JSONObject serializing:", e);
        }
        return jsonObject;
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the statement by concatenation: text values are quoted and escaped, and coordinates
     * are appended bare as Double.toString text. For example, code 12 and name St. Mary's give
     * VALUES ('12', 'St. Mary''s', and so on. StringBuilder writes a null text field as the word
     * null inside the quotes.
     */
    public String getInsertSQL() {
        StringBuilder insertSB = new StringBuilder(insertStatement);
        insertSB.append("'")
                .append(escapeSql(this._Code))
                .append("'")
                .append(", ")
                .append("'")
                .append(escapeSql(this._Name))
                .append("'")
                .append(", ")
                .append(this._latitude)
                .append(", ")
                .append(this._longitude)
                .append(", ")
                .append("'")
                .append(escapeSql(this._Address))
                .append("'")
                .append(", ")
                .append("'")
                .append(escapeSql(this._TelNumber))
                .append("'")
                .append(", ")
                .append("'")
                .append(escapeSql(this._FaxNumber))
                .append("'")
                .append(")");
        return insertSB.toString();
    }
}
