/*
 * Splits a 26-character bill barcode into a billing id from the first 13 characters and a payment
 * id from the last 13. Both parts are passed through StringHelper.trimLeft with '0'.
 */
package net.gartavex.objectmodel.billing;

import net.gartavex.StringHelper;

public class Barcode {

	private String _BillingId;
	private String _PaymentId;
	
	public static Barcode create(String value) {
		// Any other length yields null; a null value throws.
		if (value.length() != 26)
			return null;
		
		Barcode result = new Barcode();
		result.setBillingId(value.substring(0, 13));
		result.setPaymentId(value.substring(13));
		return result;
	}
	
	public String getBillingId() {
		return this._BillingId;
	}
	
	public void setBillingId(String value) {
		this._BillingId = StringHelper.trimLeft(value, '0');
	}
	
	public String getPaymentId() {
		return this._PaymentId;
	}
	
	public void setPaymentId(String value) {
		this._PaymentId = StringHelper.trimLeft(value, '0');
	}
	
}
