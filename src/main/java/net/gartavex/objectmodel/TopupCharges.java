/*
 * Persists one top-up charge amount per row, linked to an operator through operatorid, in the
 * table named by TopupChargesRepository. Amounts are stored as strings and parsed back with new
 * BigDecimal, so the scale survives the round trip; for example, 10.50 stays 10.50.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.TopupChargesDto;

import java.math.BigDecimal;

import net.gartavex.Validator;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public class TopupCharges extends Entity {
	private BigDecimal amount;
	private int operatorId;

	@Override
	public String[] getColumnNames() {
		return new String[] { "_id", "amount", "operatorid" };
	}

	public TopupCharges(TopupChargesDto dto, int operatorId) {
		amount = new BigDecimal(dto.getAmount());
		this.operatorId = operatorId;
	}

	public TopupCharges(Cursor reader) {
		super(reader);
		amount = new BigDecimal(reader.getString(reader.getColumnIndex("amount")));
		operatorId = reader.getInt(reader.getColumnIndex("operatorid"));
	}

	/**
	 * Leaves amount null. The repository uses it only to read column names, and getContentValues
	 * needs amount to be set.
	 */
	public TopupCharges() {
	}

	

	public BigDecimal getAmount() {
		if (amount == null) {
			amount = Validator.getNullValue(BigDecimal.class);
		}
		return amount;
	}

	public int getOperatorId() {
		return operatorId;
	}

	@Override
	public void saveChanges() {
		saveChanges(false, true);
	}

	/**
	 * The change mark is cleared only after a successful update with entity observers off. The
	 * repository is told on every call, with null when the update failed, whatever
	 * notifyRepositoryObservers says.
	 */
	@Override
	public void saveChanges(boolean notifyEntityObservers,
			boolean notifyRepositoryObservers) {
		boolean result = DataContext.getCurrent().update(null,
				TopupChargesRepository.getCurrent().getTableName(), this);
		if (hasChanged() && result && !notifyEntityObservers) {
			clearChanged();
		}
		TopupChargesRepository.getCurrent().itemChanged(result ? this : null,
				true);

	}

	@Override
	public ContentValues getContentValues() {
		ContentValues result = new ContentValues();
		result.put("amount", amount.toString());
		result.put("operatorid", operatorId);
		return result;
	}
}
