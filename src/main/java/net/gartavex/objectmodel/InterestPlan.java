/*
 * Represents one interest plan row, built either from a database cursor or from a deposit interest
 * DTO received from the service. It writes itself back through getContentValues and the matching
 * column list. saveChanges updates the row through DataContext and then reports to
 * InterestPlanRepository, passing null when the update failed. The name and code setters mark the
 * entity changed only when the value actually differs.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.DepositWithGroupInterestDto;

import java.util.Calendar;
import java.util.Date;

import net.gartavex.Registry;
import net.gartavex.Validator;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;
import net.gartavex.exchange.interop.TextAdaptor;

public final class InterestPlan extends Entity {
	private String _Name = "";
	private String _Code = "";
	private double _Rate = 0.0;
	private String _Description;
	private Currency _Currency;
	private Date _UpdatedAt;
	private String _Group;

	public InterestPlan() {
		super();
	}

	public InterestPlan(Cursor reader, CurrencyRepository currencys) {
		super(reader);
		_Name = reader.getString(reader.getColumnIndex("name"));
		_Code = reader.getString(reader.getColumnIndex("code"));
		_Rate = reader.getDouble(reader.getColumnIndex("rate"));
		_Description = reader.getString(reader.getColumnIndex("description"));
		_Currency = currencys.get(reader.getInt(reader.getColumnIndex("currencyid")));
		// updatedat is stored as text holding epoch milliseconds, and getContentValues writes it
		// the same way, so a stored "1000" reads back as a Date one second after the epoch.
		_UpdatedAt = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("updatedat"))));
		_Group = reader.getString(reader.getColumnIndex("groups"));
	}

	public InterestPlan(DepositWithGroupInterestDto dto, CurrencyRepository currencys) {
		_Currency = currencys.get(dto.getCurrency());
		// If the DTO's currency is not found in the repository, the application currency from the
		// registry is used instead.
		if(_Currency == null)
			_Currency = currencys.get(Registry.getCurrent().getValue("applicationcurrency"));
		_Code = String.valueOf(dto.getCode());
		_Description = Validator.isNullOrEmpty(dto.getDescription()) ? "" : TextAdaptor.unShape(dto.getDescription());
		_Name = Validator.isNullOrEmpty(dto.getTitle()) ? "" : TextAdaptor.unShape(dto.getTitle());
		_Rate = dto.getRate();
		// A plan built from the service is stamped with the current local time when it is created.
		_UpdatedAt = Calendar.getInstance().getTime();
		_Group = Validator.isNullOrEmpty(dto.getGroup()) ? "" :dto.getGroup();
	}

	public String getName() {
		return _Name;
	}

	public void setName(String value) {
		// Comparing before assigning means that setting the same name again does not mark the
		// entity changed.
		if(!_Name.equals(value)){
			_Name = value;
			setChanged();
		}
	}

	public String getCode() {
		return _Code;
	}

	public void setCode(String value) {
		if(!_Code.equals(value)){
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
	
	public String getGroup() {
		return _Group;
	}

	public void setGroup(String group) {
		_Group = group;
	}

	@Override
	public void saveChanges() {
		boolean result = DataContext.getCurrent().update(null, InterestPlanRepository.getCurrent().getTableName(), this);
		// The changed flag is cleared only when the update succeeded, so a failed save leaves it
		// set.
		if (hasChanged())
			if (result)
				clearChanged();
		InterestPlanRepository.getCurrent().itemChanged(result ? this : null, true);
	}
	
	@Override
	public void saveChanges(boolean notifyEntityObservers,boolean notifyRepositoryObservers) {
	}

	@Override
	public String toString() {
		return _Code;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("name", _Name);
		values.put("code", _Code);
		values.put("rate",_Rate);
		values.put("description",_Description);
		// The currency must be set here, because its id is read directly.
		values.put("currencyid",_Currency.getId());
		values.put("updatedat",String.valueOf(_UpdatedAt.getTime()));
		values.put("groups", _Group);
		return values;
	}

	@Override
	public String[] getColumnNames() {
		String[] columns = { "_id", "name", "code", "rate", "description", "currencyid", "updatedat", "groups" };
		return columns;
	}
}
