/*
 * Carries the filters for a bill search between Android components as a Parcelable. Builder sets
 * the dates, description, action type, amount range, pay id and page info; the three hints can
 * only be set afterwards through setters. writeToParcel and the Parcel constructor encode each
 * null as a sentinel: -1 for the dates and an empty string for everything else. Both must handle
 * the fields in exactly the same order.
 */
package net.gartavex.objectmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import net.gartavex.helpers.PageInfo;

public class BillSearchParameters implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates the array.
     */
    public static final Creator<BillSearchParameters> CREATOR = new Creator<BillSearchParameters>() {
        @Override
        public BillSearchParameters createFromParcel(Parcel source) {
            return new BillSearchParameters(source);
        }

        @Override
        public BillSearchParameters[] newArray(int size) {
            return new BillSearchParameters[size];
        }
    };

    private Long fromDate;
    private Long toDate;
    private String description;
    private ActionType actionType;
    private BigDecimal minimumAmount;
    private BigDecimal maximumAmount;
    private String payId;
    private PageInfo pageInfo;
    private String dateHint;
    private String amountHint;
    private String otherHint;
    /**
     * Only Builder creates instances through this constructor.
     */
    private BillSearchParameters(){

    }

    /**
     * Reverses writeToParcel field by field in the same order. A date that really was -1 comes
     * back as null, and an empty description, pay id or hint also becomes null.
     */
    private BillSearchParameters(Parcel in) {
        this.fromDate = in.readLong();
        if(this.fromDate == -1)  this.fromDate = null;
        this.toDate = in.readLong();
        if(this.toDate == -1)  this.toDate = null;
        this.description = in.readString();
        if(this.description.equals("")) this.description = null;
        // A null action type was written as an empty string. What comes back for it depends on
        // getActionTypeByName.
        this.actionType = ActionType.getActionTypeByName(in.readString());
        // An empty string makes BigDecimal throw NumberFormatException, which turns back into
        // null. For example, "12.50" reads back as 12.50.
        try {
            this.minimumAmount = new BigDecimal(in.readString());
        }
        catch (NumberFormatException e){
            this.minimumAmount = null;
        }
        try {
            this.maximumAmount = new BigDecimal(in.readString());
        }
        catch (NumberFormatException e){
            this.maximumAmount = null;
        }
        this.payId = in.readString();
        if(this.payId.equals(""))  this.payId = null;
        this.pageInfo = PageInfo.getPageInfoByName(in.readString());
        this.dateHint = in.readString();
        if(this.dateHint.equals(""))  this.dateHint = null;
        this.amountHint = in.readString();
        if(this.amountHint.equals(""))  this.amountHint = null;
        this.otherHint = in.readString();
        if(this.otherHint.equals(""))  this.otherHint = null;
    }

    public Long getFromDate() {
        return fromDate;
    }

    public Long getToDate() {
        return toDate;
    }

    public String getDescription() {
        return description;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public BigDecimal getMinimumAmount() {
        return minimumAmount;
    }

    public BigDecimal getMaximumAmount() {
        return maximumAmount;
    }

    public String getPayId() {
        return payId;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Returns the enum constant's name, which is the text the Parcel carries and what
     * getActionTypeByName receives when reading.
     */
    public String getActionTypeName(){
        return actionType == null ? null : actionType.name();
    }

    public String getPageInfoName(){
        return pageInfo == null ? null : pageInfo.name();
    }


    public String getDateHint() {
        return dateHint;
    }

    public void setDateHint(String dateHint) {
        this.dateHint = dateHint;
    }

    public String getAmountHint() {
        return amountHint;
    }

    public void setAmountHint(String amountHint) {
        this.amountHint = amountHint;
    }

    public String getOtherHint() {
        return otherHint;
    }

    public void setOtherHint(String otherHint) {
        this.otherHint = otherHint;
    }

    /**
     * No file descriptors are written, so there are no content flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 stands for a null date.
        dest.writeLong(this.fromDate == null ? -1 : this.fromDate);
        dest.writeLong(this.toDate == null ? -1 : this.toDate);
        dest.writeString(this.description == null ? "" :this.description);
        dest.writeString(this.actionType == null ? "" : getActionTypeName());
        // BigDecimal travels as its toString text, so the scale survives; for example, 12.50 stays
        // 12.50 rather than 12.5.
        dest.writeString(this.minimumAmount == null ? "" : this.minimumAmount.toString());
        dest.writeString(this.maximumAmount == null ? "" : this.maximumAmount.toString());
        dest.writeString(this.payId == null ? "" : this.payId);
        dest.writeString(this.pageInfo == null ? "" : getPageInfoName());
        dest.writeString(this.dateHint == null ? "" : this.dateHint);
        dest.writeString(this.amountHint == null ? "" : this.amountHint);
        dest.writeString(this.otherHint == null ? "" : this.otherHint);
    }
    /**
     * Has no hint fields. Hints set after build still travel in the Parcel.
     */
    public static class Builder {
        private Long fromDate;
        private Long toDate;
        private String description;
        private ActionType actionType;
        private BigDecimal minimumAmount;
        private BigDecimal maximumAmount;
        private String payId;
        private PageInfo pageInfo;

        public Builder() {
        }

        public Builder setFromDate(long fromDate) {
            this.fromDate = fromDate;
            return this;
        }

        /**
         * Parses decimal text: "123" stores 123, while null or non-numeric text such as "abc"
         * clears the date to null instead of throwing.
         */
        public Builder setFromDate(String fromDate) {
            try {
                this.fromDate = Long.parseLong(fromDate);
            }
            catch (NumberFormatException e){
                this.fromDate = null;
            }
            return this;
        }

        public Builder setToDate(long toDate) {
            this.toDate = toDate;
            return this;
        }

        public Builder setToDate(String toDate) {
            try {
                this.toDate = Long.parseLong(toDate);
            }
            catch (NumberFormatException e){
                this.toDate = null;
            }
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setMinimumAmount(BigDecimal minimumAmount) {
            this.minimumAmount = minimumAmount;
            return this;
        }

        public Builder setMaximumAmount(BigDecimal maximumAmount) {
            this.maximumAmount = maximumAmount;
            return this;
        }

        public Builder setPayId(String payId) {
            this.payId = payId;
            return this;
        }

        public Builder setPageInfo(PageInfo pageInfo) {
            this.pageInfo = pageInfo;
            return this;
        }

        /**
         * Copies the current values into a new instance, so changing the Builder afterwards does
         * not affect instances already built.
         */
        public BillSearchParameters build(){
            BillSearchParameters billSearchParameters = new BillSearchParameters();
            billSearchParameters.fromDate = this.fromDate;
            billSearchParameters.toDate = this.toDate;
            billSearchParameters.description = this.description;
            billSearchParameters.actionType = this.actionType;
            billSearchParameters.minimumAmount = this.minimumAmount;
            billSearchParameters.maximumAmount = this.maximumAmount;
            billSearchParameters.payId = this.payId;
            billSearchParameters.pageInfo = this.pageInfo;
            return billSearchParameters;
        }
    }
}
