/*
 * Describes one input field of a payment profile: its server id, English and Persian names and
 * allowed value length. It persists the field as a row of the repository's table through
 * DataContext. It can be built from a database cursor row or from a server InputParametersDto, and
 * saveChanges() writes it back and tells PaymentElementRepository. The entered value lives only in
 * memory: it is neither read from nor written to the table, and validate() checks it against the
 * stored length bounds.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.InputParametersDto;

import net.gartavex.Validator;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
import net.gartavex.exchange.interop.TextAdaptor;

public final class PaymentElement extends Entity {
    private PaymentProfile _paymentProfile;
    /**
     * These fields start at Validator's null value for their type until a constructor or setter
     * fills them.
     */
    private String _serverSideId = Validator.<String>getNullValue(String.class);
    private String _englishName = Validator.<String>getNullValue(String.class);
    private String _persianName = Validator.<String>getNullValue(String.class);
    private Short _valueMaxSize = Validator.<Short>getNullValue(Short.class);
    private Short _valueMinSize = Validator.<Short>getNullValue(Short.class);
    /**
     * In memory only; getContentValues() and getColumnNames() leave it out, so it is lost when the
     * element is reloaded.
     */
    private String _value;

    public String getServerSideId() {
        return _serverSideId;
    }

    public void setServerSideId(final String value) {
        _serverSideId = value;
    }

    public String getEnglishName() {
        return _englishName;
    }

    public void setEnglishName(final String value) {
        _englishName = value;
    }

    public String getPersianName() {
        return _persianName;
    }

    public void setPersianName(final String value) {
        _persianName = value;
    }

    public Short getValueMaxSize() {
        return _valueMaxSize;
    }

    public void setValueMaxSize(final Short value) {
        _valueMaxSize = value;
    }

    public Short getValueMinSize() {
        return _valueMinSize;
    }

    public void setValueMinSize(final Short value) {
        _valueMinSize = value;
    }

    public PaymentProfile getPaymentProfile() {
        return _paymentProfile;
    }

    public void setPaymentProfile(final PaymentProfile value) {
        _paymentProfile = value;
    }

    //region New
    public PaymentElement() {

    }

    /**
     * Reads a row selected with getColumnNames(); the stored profile id is resolved to an object
     * through PaymentProfileRepository.
     */
    public PaymentElement(final Cursor reader)
    {
        super(reader);
        setPaymentProfile(PaymentProfileRepository.getCurrent().get((reader.getInt(reader.getColumnIndex("paymentprofileid")))));
        setServerSideId(reader.getString(reader.getColumnIndex("serversideid")));
        setEnglishName(reader.getString(reader.getColumnIndex("englishname")));
        setPersianName(reader.getString(reader.getColumnIndex("persianname")));
        setValueMaxSize(reader.getShort(reader.getColumnIndex("valuemaxsize")));
        setValueMinSize(reader.getShort(reader.getColumnIndex("valueminsize")));
    }

    public PaymentElement(final InputParametersDto inputParametersDto, final PaymentProfile paymentProfile) {
        setPaymentProfile(paymentProfile);
        setServerSideId(inputParametersDto.getId());
        // Only the Persian title goes through TextAdaptor.unShape; the English title is kept as
        // received.
        setPersianName(TextAdaptor.unShape(inputParametersDto.getTitle()));
        setEnglishName(inputParametersDto.getForeignTitle());
        setValueMaxSize(inputParametersDto.getMaxValueLength());
        setValueMinSize(inputParametersDto.getMinValueLength());
    }
    //endregion
    public void saveChanges(final boolean flush, final boolean force)
    {
        // The change mark is cleared only when there were changes, the update succeeded and flush
        // is false. The repository is then told about this element on success, or given null on
        // failure.
        final boolean updated = DataContext.getCurrent().update(null, PaymentElementRepository.getCurrent().getTableName(), this);

        if ((hasChanged() && updated) && !flush) {
            clearChanged();
        }
        PaymentElementRepository.getCurrent().itemChanged(updated ? this : null, true);
    }

    public ContentValues getContentValues()
    {
        final ContentValues values = new ContentValues();

        // With no profile, the column gets Validator's placeholder id instead of a real profile
        // id.
        values.put("paymentprofileid", _paymentProfile == null ? Validator.getNullOrUninitiatedEntityId() : _paymentProfile.getId());
        values.put("serversideid", _serverSideId);
        values.put("englishname", _englishName);
        values.put("persianname", _persianName);
        values.put("valuemaxsize", _valueMaxSize);
        values.put("valueminsize", _valueMinSize);

        return values;
    }

    public String[] getColumnNames()
    {
        // "_id" is listed first for selects but is not among the values written by
        // getContentValues().
        final String[] names = {
                "_id",
                "paymentprofileid",
                "serversideid",
                "englishname",
                "persianname",
                "valuemaxsize",
                "valueminsize" };

        return names;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(final String value) {
        this._value = value;
    }

    public boolean validate() {
        // Both bounds are inclusive: with min 4 and max 10, "12345" (length 5) passes, "123"
        // fails, and a 10-character value still passes.
        return (_valueMinSize <= _value.length() && _value.length() <= _valueMaxSize);
    }
}
