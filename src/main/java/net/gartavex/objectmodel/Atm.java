/*
 * Stores one ATM position as latitude and longitude. The position is filled from a database row or
 * from a map DTO whose coordinates arrive as strings, and it is saved to the AtmRepository table
 * through DataContext. Two ATMs are equal when both coordinates match exactly, and getInsertSQL
 * builds a literal INSERT statement from the same two values.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.AtmOnMapInfoDto;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public final class Atm extends Entity {
    static final String _ID = "_id";
    public static String insertStatement = "INSERT INTO atmlocations (latitude, longitude) VALUES (";
    static final String LATITUDE = "latitude";
    static final String LONGITUDE = "longitude";
    private double _latitude;
    private double _longitude;

    public Atm() {
    }

    public Atm(Cursor reader) {
        super(reader);
        _latitude = reader.getDouble(reader.getColumnIndex(LATITUDE));
        _longitude = reader.getDouble(reader.getColumnIndex(LONGITUDE));
    }

    public Atm(AtmOnMapInfoDto dto) {
        // Coordinates arrive as text; Double.parseDouble throws NumberFormatException if either
        // one is not numeric.
        _latitude = Double.parseDouble(dto.getLatitude());
        _longitude = Double.parseDouble(dto.getLongitude());
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    @Override
    public void saveChanges() {
        boolean result = DataContext.getCurrent().update(null, AtmRepository.getCurrent().getTableName(), this);
        // Clears the changed flag only after a successful write, and always notifies the
        // repository, passing null if the write failed.
        if (hasChanged() && result) {
            clearChanged();
        }
        AtmRepository.getCurrent().itemChanged(!result ? null : this, true);
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {

    }


    @Override
    public String toString() {
        // The two numbers are joined with no separator, so latitude 1.5 and longitude 2.0 give
        // "1.52.0".
        return Double.toString(_latitude) + Double.toString(_longitude);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(LATITUDE, _latitude);
        values.put(LONGITUDE, _longitude);
        return values;
    }

    @Override
    public String[] getColumnNames() {
        String[] columns = new String[]{
                _ID,
                LATITUDE,
                LONGITUDE
        };
        return columns;

    }

    @Override
    public boolean equals(Object o) {
        // Compares with ==, so only exactly equal doubles match, for example 35.7 and 35.7000001
        // are different ATMs.
        return (o instanceof Atm)
                && (((Atm) o).getLatitude() == getLatitude())
                && (((Atm) o).getLongitude() == getLongitude());
    }


    /**
     * Appends the raw coordinates to the fixed prefix, so latitude 1.5 and longitude 2.0 give
     * INSERT INTO atmlocations (latitude, longitude) VALUES (1.5, 2.0).
     */
    public String getInsertSQL() {
        StringBuilder values = new StringBuilder(insertStatement);
        values.append(_latitude);
        values.append(", ");
        values.append(_longitude);
        values.append(")");
        return values.toString();
    }
}
