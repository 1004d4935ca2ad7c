/*
 * Parcelable holder for a commission amount and the deposit number it relates to. Fields are
 * written and read in a fixed order: deposit number, currency code, then value as a double. A
 * missing amount is written as an empty currency and 0.0.
 */
package net.gartavex.objectmodel

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

class CommissionResultInfo() : Parcelable {
    var commissionAmount: Amount? = null
    var commissionDepositNumber: String = ""

    constructor(parcel: Parcel) : this() {
        this.commissionDepositNumber = parcel.readString()!!
        val currency = parcel.readString()
        val value = parcel.readDouble()
        // An empty currency or a zero value reads back as a null amount, so a real zero commission
        // also becomes null.
        if (currency != null && !currency.isEmpty() && value != 0.0) {
            this.commissionAmount = Amount(BigDecimal(value), currency)
        }
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(this.commissionDepositNumber)
        if (this.commissionAmount == null) {
            dest?.writeString("")
            dest?.writeDouble(0.0)
        } else {
            dest?.writeString(this.commissionAmount!!.currency.code)
            dest?.writeDouble(this.commissionAmount!!.value.toDouble())
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommissionResultInfo> {
        override fun createFromParcel(parcel: Parcel): CommissionResultInfo {
            return CommissionResultInfo(parcel)
        }

        override fun newArray(size: Int): Array<CommissionResultInfo?> {
            return arrayOfNulls(size)
        }
    }
}
