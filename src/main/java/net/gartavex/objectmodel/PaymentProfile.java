/*
 * Describes one payment profile of a payment service: its server id, English and Persian names and
 * descriptions, and an optional fixed amount. It is loaded from a cursor row or built from a
 * server PaymentDetailDto and stored through DataContext by saveChanges(). getContentValues() and
 * getColumnNames() map it to columns, keeping the fixed amount as text in "fixedamount" with its
 * currency id in "currencyid". getPaymentElements() finds the profile's input fields by scanning
 * the cached PaymentElementRepository.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.PaymentDetailDto;

import java.math.BigDecimal;
import java.util.ArrayList;

import net.gartavex.Validator;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
import net.gartavex.exchange.interop.TextAdaptor;

public final class PaymentProfile extends Entity {
    private PaymentService _paymentService;
    private String _serverSideId = Validator.<String>getNullValue(String.class);
    private String _englishName = Validator.<String>getNullValue(String.class);
    private String _persianName = Validator.<String>getNullValue(String.class);
    private String _englishDescription = Validator.<String>getNullValue(String.class);
    private String _persianDescription = Validator.<String>getNullValue(String.class);
    /**
     * Defaults to an empty Amount; getContentValues() reads both its value and its currency, so it
     * must stay non-null.
     */
    private Amount _fixedAmount = new Amount();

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

    public String getEnglishDescription() {
        return _englishDescription;
    }

    public void setEnglishDescription(final String value) {
        _englishDescription = value;
    }

    public String getPersianDescription() {
        return _persianDescription;
    }

    public void setPersianDescription(final String value) {
        _persianDescription = value;
    }

    public Amount getFixedAmount() {
        return _fixedAmount;
    }

    public void setFixedAmount(final Amount value) {
        _fixedAmount = value;
    }

    public PaymentService getPaymentService() {
        return _paymentService;
    }

    public void setPaymentService(final PaymentService value) {
        _paymentService = value;
    }

    //region New
    public PaymentProfile() {
    }

    public PaymentProfile(final Cursor reader)
    {
        super(reader);
        // The stored service id is resolved to an object through PaymentServiceRepository.
        setPaymentService(PaymentServiceRepository.getCurrent().get((reader.getInt(reader.getColumnIndex("paymentserviceid")))));
        setServerSideId(reader.getString(reader.getColumnIndex("serversideid")));
        setEnglishName(reader.getString(reader.getColumnIndex("englishname")));
        setPersianName(reader.getString(reader.getColumnIndex("persianname")));
        setEnglishDescription(reader.getString(reader.getColumnIndex("englishdescription")));
        setPersianDescription(reader.getString(reader.getColumnIndex("persiandescription")));
        // The amount is read as a string and parsed with BigDecimal, which keeps its exact decimal
        // digits; the currency comes from its own column.
        setFixedAmount(new Amount(new BigDecimal(reader.getString(reader.getColumnIndex("fixedamount"))),
                reader.getInt(reader.getColumnIndex("currencyid"))));
    }

    public PaymentProfile(final PaymentDetailDto paymentDetailDto, final PaymentService paymentService) {
        setPaymentService(paymentService);
        setServerSideId(paymentDetailDto.getId());
        setPersianName(TextAdaptor.unShape(paymentDetailDto.getTitle()));
        setEnglishName(paymentDetailDto.getForeignTitle());
        // As with the title, only the Persian description is passed through TextAdaptor.unShape.
        setPersianDescription(TextAdaptor.unShape(paymentDetailDto.getDescription()));
        setEnglishDescription(paymentDetailDto.getForeignDescription());
        final BigDecimal defaultValue = Validator.<BigDecimal>getNullValue(BigDecimal.class);
        // A fix amount of 0 means there is no fixed amount and becomes Validator's null BigDecimal
        // value, while 5000 becomes BigDecimal 5000. The currency is kept either way.
        setFixedAmount(new Amount(
                ((paymentDetailDto.getFixAmount() != 0) ? new BigDecimal(paymentDetailDto.getFixAmount()) : defaultValue), paymentDetailDto.getCurrency()));
    }
    //endregion
    public void saveChanges(final boolean flush, final boolean force)
    {
        // Same contract as in PaymentElement: the change mark is cleared only for a successful,
        // non-flush save with changes, and the repository receives this profile or null.
        final boolean updated = DataContext.getCurrent().update(null, PaymentProfileRepository.getCurrent().getTableName(), this);

        if ((hasChanged() && updated) && !flush) {
            clearChanged();
        }
        PaymentProfileRepository.getCurrent().itemChanged(updated ? this : null, true);
    }

    public ContentValues getContentValues()
    {
        final ContentValues values = new ContentValues();

        // With no service set, the column gets Validator's placeholder id instead of a real
        // service id.
        values.put("paymentserviceid", _paymentService == null ? Validator.getNullOrUninitiatedEntityId() : _paymentService.getId());
        values.put("serversideid", _serverSideId);
        values.put("englishname", _englishName);
        values.put("persianname", _persianName);
        values.put("englishdescription", _englishDescription);
        values.put("persiandescription", _persianDescription);
        // Stored as text via String.valueOf so the decimal survives intact and the cursor
        // constructor can parse it back with BigDecimal.
        values.put("fixedamount", String.valueOf(_fixedAmount.getValue()));
        values.put("currencyid", _fixedAmount.getCurrency().getId());

        return values;
    }

    public String[] getColumnNames()
    {
        final String[] names = {
                "_id",
                "paymentserviceid",
                "serversideid",
                "englishname",
                "persianname",
                "englishdescription",
                "persiandescription",
                "fixedamount",
                "currencyid" };

        return names;
    }

    public ArrayList<PaymentElement> getPaymentElements()
    {
        final ArrayList<PaymentElement> output = new ArrayList<PaymentElement>();

        // Scans every cached element and matches on the profile's entity id. Each call returns a
        // new list in repository order, which is empty when nothing matches.
        for (final PaymentElement item : PaymentElementRepository.getCurrent())
        {
            if (item.getPaymentProfile().getId() == getId())
                output.add(item);
        }

        return output;
    }
}
