/*
 * Holds one loan plan and moves it between three forms. It can be read from a database row through
 * a Cursor or built from a server LoanInfoDto, and getContentValues() turns it into values for
 * writing back under the column names the Cursor constructor reads.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.LoanInfoDto;

import java.util.Calendar;
import java.util.Date;

import net.gartavex.Registry;
import net.gartavex.Validator;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
import net.gartavex.exchange.interop.TextAdaptor;

public final class LoanPlan extends Entity {
    private String _Name = "";
    private String _Code = "";
    private double _Rate;
    private String _Description = "";
    private Currency _Currency;
    private Date _UpdatedAt;

    public LoanPlan() {
    }

    public LoanPlan(Cursor reader, CurrencyRepository currencys) {
        super(reader);
        _Name = reader.getString(reader.getColumnIndex("name"));
        _Code = reader.getString(reader.getColumnIndex("code"));
        _Rate = reader.getDouble(reader.getColumnIndex("rate"));
        _Description = reader.getString(reader.getColumnIndex("description"));
        _Currency = currencys.get(reader.getInt(reader.getColumnIndex("currencyid")));
        // updatedat is stored as a string of epoch milliseconds written by getContentValues().
        _UpdatedAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("updatedat"))));
    }

    public LoanPlan(LoanInfoDto dto, CurrencyRepository currencys) {
        // The currency comes from the registry's application currency, not from the DTO, so every
        // plan built from the server shares it.
        _Currency = currencys.get(Registry.getCurrent().getValue("applicationcurrency"));
        _Code = String.valueOf(dto.getCode());
        // A null or empty description or title becomes "."; otherwise the text passes through
        // TextAdaptor.unShape.
        _Description = Validator.isNullOrEmpty(dto.getDescription()) ? "." : TextAdaptor.unShape(dto.getDescription());
        _Name = Validator.isNullOrEmpty(dto.getTitle()) ? "." : TextAdaptor.unShape(dto.getTitle());
        _Rate = dto.getRate();
        _UpdatedAt = Calendar.getInstance().getTime();
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        // Name and code raise the changed flag only when the new value differs; the other setters
        // never raise it.
        if (!_Name.equals(value)) {
            _Name = value;
            setChanged();
        }
    }

    public String getCode() {
        return _Code;
    }

    public void setCode(String value) {
        if (!_Code.equals(value)) {
            _Code = value;
            setChanged();
        }
    }

    public double getRate() {
        return _Rate;
    }

    public void setRate(double value) {
        _Rate = value;
    }

    public String getDescription() {
        return _Description;
    }

    public void setDescription(String value) {
        _Description = value;
    }

    public Currency getCurrency() {
        return _Currency;
    }

    public void setCurrency(Currency value) {
        _Currency = value;
    }

    public Date getUpdatedAt() {
        return _UpdatedAt;
    }

    public void setUpdatedAt(Date value) {
        _UpdatedAt = value;
    }

    @Override
    public void saveChanges() {
        // The changed flag is cleared only if the row update succeeded. The repository receives
        // this plan on success and null on failure.
        boolean result = DataContext.getCurrent().update(null, LoanPlanRepository.getCurrent().getTableName(), this);
        if (hasChanged() && result) {
            clearChanged();
        }
        LoanPlanRepository.getCurrent().itemChanged(!result ? null : this, true);
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
    }

    @Override
    public String toString() {
        return _Code;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("name", _Name);
        cv.put("code", _Code);
        cv.put("rate", _Rate);
        cv.put("description", _Description);
        // _Currency and _UpdatedAt must be non-null. Both data constructors set them, but the
        // empty constructor does not.
        cv.put("currencyid", _Currency.getId());
        cv.put("updatedat", String.valueOf(_UpdatedAt.getTime()));
        return cv;
    }

    @Override
    public String[] getColumnNames() {
        return new String[]{"_id", "name", "code", "rate", "description", "currencyid", "updatedat"};
    }
}
