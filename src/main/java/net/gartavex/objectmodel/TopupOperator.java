/*
 * Persists a top-up operator's title and foreign title, and keeps its charges and phone prefixes
 * in memory. An operator built from a DTO starts with no charges or prefixes. addCharges and
 * addPrefix then create child rows stamped with the operator's getId(), register them in their
 * repositories and replace the local lists. An operator read from a cursor instead collects its
 * children from the two repositories by the row's _id, which loads those repositories on first
 * use.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.TopupChargesDto;
import com.ixnolin.ebank.mobilebanking.api.dto.TopupInfoDto;

import java.util.ArrayList;

import net.gartavex.Validator;
import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public class TopupOperator extends Entity {
	private String operatorTitle;
	private String operatorForeignTitle;
	private ArrayList<TopupCharges> charges;
	private ArrayList<String> operatorPrefix;

	@Override
	public String[] getColumnNames() {
		return new String[] { "_id", "title", "foreigntitle" };
	}

	/**
	 * getId() must already hold the operator's final id, since each charge keeps the value read
	 * here. Calling this again replaces the local list but adds further rows to the repository.
	 */
	public void addCharges(ArrayList<TopupChargesDto> list) {
		charges = new ArrayList<TopupCharges>();
		for (TopupChargesDto item : list) {
			TopupCharges topupCharges = new TopupCharges(item, getId());
			TopupChargesRepository.getCurrent().add(topupCharges);
			charges.add(topupCharges);
		}
	}

	/**
	 * Only the prefix strings are kept locally, while the repository receives TopupOperatorPrefix
	 * objects.
	 */
	public void addPrefix(ArrayList<String> list) {
		operatorPrefix = new ArrayList<String>();
		for (String item : list) {
			TopupOperatorPrefix topupOperatorPrefix = new TopupOperatorPrefix(
					item, getId());
			TopupOperatorPrefixRepository.getCurrent().add(topupOperatorPrefix);
			operatorPrefix.add(item);
		}
	}

	public TopupOperator() {

	}

	public TopupOperator(Cursor reader) {
		super(reader);
		operatorTitle = reader.getString(reader.getColumnIndex("title"));
		operatorForeignTitle = reader.getString(reader
				.getColumnIndex("foreigntitle"));
		charges = TopupChargesRepository.getCurrent().getCharges(
				reader.getInt(reader.getColumnIndex("_id")));
		operatorPrefix = TopupOperatorPrefixRepository.getCurrent().getPrefix(
				reader.getInt(reader.getColumnIndex("_id")));
	}

	public TopupOperator(TopupInfoDto dto) {
		operatorTitle = dto.getTitle();
		operatorForeignTitle = dto.getForeignTitle();
	}

	/**
	 * Null titles are lazily replaced by Validator.getNullValue, so getContentValues never writes
	 * a Java null.
	 */
	public String getOperatorTitle() {
		if (operatorTitle == null) {
			operatorTitle = Validator.getNullValue(String.class);
		}
		return operatorTitle;
	}

	public String getOperatorForeignTitle() {
		if (operatorForeignTitle == null) {
			operatorForeignTitle = Validator.getNullValue(String.class);
		}
		return operatorForeignTitle;
	}

	public ArrayList<TopupCharges> getCharges() {
		return charges;
	}

	public ArrayList<String> getOperatorPrefix() {
		return operatorPrefix;
	}


	@Override
	public void saveChanges() {
		saveChanges(false, true);
	}

	/**
	 * Repository observers are told only when notifyRepositoryObservers is true, with null if the
	 * update failed.
	 */
	@Override
	public void saveChanges(boolean notifyEntityObservers,
			boolean notifyRepositoryObservers) {
		boolean result = DataContext.getCurrent().update(null,
				TopupOperatorRepository.getCurrent().getTableName(), this);
		if (hasChanged() && result && !notifyEntityObservers) {
			clearChanged();
		}
		if (notifyRepositoryObservers) {
			TopupOperatorRepository.getCurrent().itemChanged(
					result ? this : null, true);
		}

	}

	@Override
	public ContentValues getContentValues() {
		ContentValues result = new ContentValues();
		result.put("title", getOperatorTitle());
		result.put("foreigntitle", getOperatorForeignTitle());
		return result;
	}

}
