/*
 * Represents a periodic request on a deposit, either a statement or a balance report, with a
 * duration kind and length plus the server's id for it. Instances come from a database cursor,
 * which resolves the deposit through a given deposit repository, or from a server request DTO,
 * whose strings are mapped onto the enums. getContentValues and getColumnNames describe the same
 * stored columns. The checking and deleting flags live only in memory and are not written to the
 * database.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.PeriodicRequestDto;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

/**
 * statements object model class, every statement has type, durationType, durationLength
 */
public final class Periodic extends Entity {

    private Deposit _Deposit;
    private PeriodicType _Type;
    private DurationType _DurationType;

    private int _DurationSize;
    private String _PeriodicId;

    public Periodic() {
        super();
    }

    public Periodic(Cursor reader, DepositRepository depositRepository) {
        super(reader);

        // The deposit is resolved by its integer id from the repository passed in, so that
        // repository must already hold the deposits before periodic rows are read.
        _Deposit = depositRepository.get(reader.getInt(reader.getColumnIndex("depositid")));
        // valueOf needs the stored text to equal a constant's name exactly; any other text throws
        // IllegalArgumentException.
        _Type = PeriodicType.valueOf(reader.getString(reader.getColumnIndex("type")));
        _DurationType = DurationType.valueOf(reader.getString(reader.getColumnIndex("durationtype")));
        _DurationSize = reader.getInt(reader.getColumnIndex("durationsize"));
        _PeriodicId = reader.getString(reader.getColumnIndex("periodicid"));
    }

    public Deposit getDeposit() {
        return _Deposit;
    }

    public void setDeposit(Deposit value) {
        _Deposit = value;
    }

    public PeriodicType getType() {
        return _Type;
    }

    public void setType(PeriodicType type) {
        this._Type = type;
    }

    public DurationType getDurationType() {
        return _DurationType;
    }

    public void setDurationType(DurationType durationType) {
        this._DurationType = durationType;
    }

    public int getDurationSize() {
        return _DurationSize;
    }

    public void setDurationSize(int durationSize) {
        this._DurationSize = durationSize;
    }

    public String getPeriodicId() {
        return _PeriodicId;
    }

    public void setPeriodicId(String periodicId) {
        this._PeriodicId = periodicId;
    }

    /**
     * Not part of getContentValues, so this flag is false again whenever the object is rebuilt
     * from the database.
     */
    private boolean isChecking;

    public void setChecking(boolean checking) {
        isChecking = checking;
    }


    public boolean isChecking() {
        return isChecking;
    }

    private boolean isDeleting;

    public void setDeleting(boolean deleting) {
        isDeleting = deleting;
    }

    public boolean isDeleting() {
        return isDeleting;
    }


    /**
     * saves entity changes on underline sql db<br />
     *
     * @param removeEntityChanged
     *         if true the changed state of the entity is kept
     */
    @Override
    public void saveChanges(boolean removeEntityChanged, boolean addHistory) {
        boolean result = DataContext.getCurrent().update(null, PeriodicRepository.getCurrent().getTableName(), this);

        // change state of entity
        if (hasChanged() && result && !removeEntityChanged)
            clearChanged();

        // The repository receives the item when the update succeeded and null when it failed.
        PeriodicRepository.getCurrent().itemChanged(result ? this : null, true);
    }


    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Periodic)) {
            return false;
        }

        Periodic periodic = (Periodic) o;

        // Equality uses deposit number, duration size, type and duration type only; database id
        // and periodicId are ignored, so a stored row and one built from a DTO can compare equal.
        // Both objects need a deposit with a number.
        if (this.getDeposit().getNumber().equals(periodic.getDeposit().getNumber()) &&
                this.getDurationSize() == periodic.getDurationSize() &&
                this.getType().equals(periodic.getType()) &&
                this.getDurationType().equals(periodic.getDurationType())
                )
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Uses only duration size, which equal objects always share, so it agrees with equals;
        // objects differing only in deposit or type get the same hash.
        return this.getDurationSize();
    }

    @Override
    public String toString() {
        return String.valueOf(_Type);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("depositid", _Deposit.getId());
        contentValues.put("type", _Type.toString());
        contentValues.put("durationtype", _DurationType.toString());
        contentValues.put("durationsize", _DurationSize);
        contentValues.put("periodicid", _PeriodicId);
        return contentValues;
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"_id", "depositid", "type", "durationtype", "durationsize", "periodicid"};
    }

    public Periodic(PeriodicRequestDto requestDto) {
        // The deposit comes from the shared deposit repository, unlike the cursor constructor,
        // which uses the one passed in.
        this.setDeposit(DepositRepository.getCurrent().get(requestDto.getDepositNumber()));
        // Comparison happens after upper-casing, so "bill_service" also maps to a statement; any
        // other request type becomes a balance report.
        if (requestDto.getRequestType().toUpperCase().equals("BILL_SERVICE")) this.setType(PeriodicType.PeriodicalStatement);
        else this.setType(PeriodicType.PeriodicalBalance);
        // "DAILY" and "WEEKLY" in any case map to their enums; any other text, including unknown
        // values, becomes Monthly.
        if (requestDto.getDurationType().toUpperCase().equals("DAILY")) this.setDurationType(DurationType.Daily);
        else if (requestDto.getDurationType().toUpperCase().equals("WEEKLY")) this.setDurationType(DurationType.Weekly);
        else this.setDurationType(DurationType.Monthly);
        // shortValue keeps only the low 16 bits, so a length of 70000 becomes 4464, while lengths
        // from -32768 to 32767 pass unchanged.
        this.setDurationSize(requestDto.getDurationLength().shortValue());
        // The numeric server id is kept as decimal text, for example 42 becomes "42".
        this.setPeriodicId(Long.toString(requestDto.getId().longValue()));
    }

}
