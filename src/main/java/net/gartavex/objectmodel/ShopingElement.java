/*
 * Persists one titled value of a ShopingProfile as a row of the shopingelements table. It is built
 * from a database cursor when the repository loads, or from a PaymentParameterDto when server data
 * arrives. getContentValues and getColumnNames give DataContext the columns to write and select,
 * and saveChanges writes the row and reports it to ShopingElementRepository.
 */
package net.gartavex.objectmodel;

import com.ixnolin.ebank.mobilebanking.api.dto.PaymentParameterDto;

import net.gartavex.Validator;
import net.gartavex.data.Entity;
import net.gartavex.exchange.interop.TextAdaptor;

public final class ShopingElement extends Entity {

	public ShopingElement() {}

	public ShopingElement(android.database.Cursor reader) {
		super(reader);

		// Resolving the profile by id loads ShopingProfileRepository if it is not yet loaded, so
		// reading elements also reads every profile.
		_shopingProfile = ShopingProfileRepository.getCurrent().get(reader.getInt(reader.getColumnIndex("shopingprofileid")));
		_title = reader.getString(reader.getColumnIndex("title"));
                foreignTitle = reader.getString(reader.getColumnIndex("foreign_title"));
		_value = reader.getString(reader.getColumnIndex("value"));

	}

	private ShopingProfile _shopingProfile;

	public ShopingProfile getShopingProfile() { return _shopingProfile; }

	public void setShopingProfile(ShopingProfile value) {
		_shopingProfile = value;
	}

	public ShopingElement(PaymentParameterDto dto, ShopingProfile shopingProfile) {
		setShopingProfile(shopingProfile);
		// Both titles pass through TextAdaptor.unShape before they are stored; the value is kept
		// as received.
		setTitle(TextAdaptor.unShape(dto.getTitle()));
		setForeignTitle(TextAdaptor.unShape(dto.getForeignTitle()));
		setValue(dto.getValue());
	}

	private String _title = Validator.getNullValue(String.class);

	public String getTitle() { return _title; }

	public void setTitle(String value) { _title = value; }

	private String foreignTitle = Validator.getNullValue(String.class);

	public String getForeignTitle() { return foreignTitle; }

	public void setForeignTitle(String foreignTitle) { this.foreignTitle = foreignTitle; }

	private String _value = Validator.getNullValue(String.class);

	public String getValue() { return _value; }

	public void setValue(String value) { _value = value; }

	@Override
	public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
		boolean result = net.gartavex.data.DataContext.getCurrent().update(null, ShopingElementRepository.getCurrent().getTableName(), this);
		// The changed flag is cleared only after a successful update and only when entity
		// observers are not to be told, so with notifyEntityObservers true it stays set.
		if (hasChanged() && result && !notifyEntityObservers) clearChanged();
		// The repository hears of every save, and receives null in place of this element when the
		// update failed.
		ShopingElementRepository.getCurrent().itemChanged(!result ? null : this, true);
	}

	@Override
	public android.content.ContentValues getContentValues() {
		android.content.ContentValues contentValues = new android.content.ContentValues();

		// With no profile, Validator's placeholder id is written, so the column is never left out.
		contentValues.put("shopingprofileid", _shopingProfile == null ? net.gartavex.Validator.getNullOrUninitiatedEntityId() : _shopingProfile.getId());
		contentValues.put("title", _title);
                contentValues.put("foreign_title", foreignTitle);
		contentValues.put("value", _value);

		return contentValues;
	}

	@Override
	public String[] getColumnNames() {
		String[] columnNames = new String[] {
			"_id", "shopingprofileid", "title", "foreign_title", "value"
		};

		return columnNames;
	}

}
