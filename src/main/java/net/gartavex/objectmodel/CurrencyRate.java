/*
 * Records one buy and sell price pair for a currency, together with the time it was set, in the
 * currencyrates table. A rate is built either from a cursor, finding its currency by stored id, or
 * from a server DTO, finding it by code and stamping the current time. Prices are stored as
 * BigDecimal text, and the time as epoch milliseconds in text. The update time is also the date
 * used for sorting. Saving works like Currency: update the row, clear the changed mark on success,
 * and report to the rate repository.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.CurrencyRateDto;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import net.gartavex.Validator;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
import net.gartavex.data.SortableByDate;

public final class CurrencyRate extends Entity implements SortableByDate {

    /**
     * Prices and time start at Validator's null value for their class rather than Java null.
     */
    private BigDecimal _ShopingPrice = Validator.getNullValue(BigDecimal.class);
    private BigDecimal _SellingPrice = Validator.getNullValue(BigDecimal.class);
    private Date _UpdatedAt = Validator.getNullValue(Date.class);

    private Currency _Currency;

    public CurrencyRate() {
    }

    public CurrencyRate(Cursor reader, CurrencyRepository currencys) {
        super(reader);
        // The currency is resolved through the given repository by the stored id, so currencies
        // must be loaded first.
        _Currency = (Currency) currencys.get(reader.getInt(reader.getColumnIndex("currencyid")));
        _ShopingPrice = new BigDecimal(reader.getString(reader.getColumnIndex("shopingprice")));
        _SellingPrice = new BigDecimal(reader.getString(reader.getColumnIndex("sellingprice")));
        // The time is read back from the epoch-millisecond string that getContentValues writes.
        _UpdatedAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("updatedat"))));
    }

    public Currency getCurrency() {
        return _Currency;
    }

    public void setCurrency(Currency value) {
        _Currency = value;
    }

    public CurrencyRate(CurrencyRateDto dto, CurrencyRepository currencys) {
        _Currency = currencys.get(dto.getCode());
        _ShopingPrice = new BigDecimal(dto.getBuyPrice());
        _SellingPrice = new BigDecimal(dto.getSellPrice());
        // A server rate takes the moment it is built as its time, not any time from the DTO.
        _UpdatedAt = Calendar.getInstance().getTime();
    }

    public BigDecimal getShopingPrice() {
        return _ShopingPrice;
    }

    /**
     * The setters here do not mark the entity changed.
     */
    public void setShopingPrice(BigDecimal value) {
        _ShopingPrice = value;
    }

    public BigDecimal getSellingPrice() {
        return _SellingPrice;
    }

    public void setSellingPrice(BigDecimal value) {
        _SellingPrice = value;
    }

    public Date getUpdatedAt() {
        return _UpdatedAt;
    }

    public void setUpdatedAt(Date value) {
        _UpdatedAt = value;
    }

    @Override
    public void saveChanges() {


        boolean success = DataContext.getCurrent().update(null, CurrencyRateRepository.getCurrent().getTableName(), this);
        if (hasChanged() && success) {
            clearChanged();
        }
        CurrencyRateRepository.getCurrent().itemChanged(success ? this : null, true);


    }

    @Override
    public void saveChanges(boolean notify, boolean notifyEx) {

    }

    @Override
    public String toString() {
        return _Currency.getName();
    }


    @Override
    public ContentValues getContentValues() {
        ContentValues result = new ContentValues();

        // Only the currency id is stored, and the cursor constructor uses it to look the currency
        // up again.
        result.put("currencyid", _Currency.getId());
        result.put("shopingprice", String.valueOf(_ShopingPrice));
        result.put("sellingprice", String.valueOf(_SellingPrice));
        result.put("updatedat", String.valueOf(_UpdatedAt.getTime()));

        return result;
    }

    @Override
    public String[] getColumnNames() {
        return new String[] {"_id",
                             "currencyid",
                             "shopingprice",
                             "sellingprice",
                             "updatedat" };
    }


    @Override
    public Date getSortableDate() {
        return _UpdatedAt;
    }
}
