/*
 * Holds one cardless cash report record: identifiers, receiver mobile number, title, status,
 * amounts and currency kept as strings, two dates and a requestForOwner flag. It extends BaseDto,
 * and its write and read begin directly with referenceId without calling the superclass. The
 * stream for this type therefore holds only the fields listed in those two methods. Strings are
 * written with null replaced by "", dates as epoch milliseconds with 0 standing for null, and the
 * flag as one byte. read mirrors write field for field. traceNumber is written before
 * depositNumber, although the fields are declared the other way round.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class CardlessCashReportDto extends BaseDto {

    private String referenceId;
    private String depositNumber;
    private String traceNumber;
    private Date registrationDate;
    private Date expirationDate;
    private String receiverMobileNumber;
    private String title;
    private String status;
    /**
     * amount and withdrawalAmount are kept and streamed as text, and this class does no numeric
     * parsing or rounding on them.
     */
    private String amount;
    private String withdrawalAmount;
    private String currency;

    /**
     * Primitive flag: it defaults to false, is never null and is written on every call to write.
     */
    private boolean requestForOwner;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getTraceNumber() {
        return traceNumber;
    }

    public void setTraceNumber(String traceNumber) {
        this.traceNumber = traceNumber;
    }

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public String getReceiverMobileNumber() {
        return receiverMobileNumber;
    }

    public void setReceiverMobileNumber(String receiverMobileNumber) {
        this.receiverMobileNumber = receiverMobileNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getWithdrawalAmount() {
        return withdrawalAmount;
    }

    public void setWithdrawalAmount(String withdrawalAmount) {
        this.withdrawalAmount = withdrawalAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Date getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(Date registrationDate) {
        this.registrationDate = registrationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setRequestForOwner(boolean requestForOwner) {
        this.requestForOwner = requestForOwner;
    }

    public boolean isRequestForOwner() {
        return requestForOwner;
    }

    /**
     * Prints the fields in write order, followed by the dates through Date.toString and the flag.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CardlessCashReportDto{");
        sb.append("referenceId='").append(referenceId).append('\'');
        sb.append(", traceNumber='").append(traceNumber).append('\'');
        sb.append(", depositNumber='").append(depositNumber).append('\'');
        sb.append(", receiverMobileNumber='").append(receiverMobileNumber).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", amount=").append(amount);
        sb.append(", withdrawalAmount=").append(withdrawalAmount);
        sb.append(", currency='").append(currency).append('\'');
        sb.append(", registrationDate=").append(registrationDate);
        sb.append(", expirationDate=").append(expirationDate);
        sb.append(", requestForOwner=").append(requestForOwner);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void write(DataOutputStream dos) throws IOException {
        // The order of these calls defines the wire layout. Any reordering or new field must be
        // mirrored at the same position in read.
        Serializer.serialize((referenceId != null) ? referenceId : "", dos);
        Serializer.serialize((traceNumber != null) ? traceNumber : "", dos);
        Serializer.serialize((depositNumber != null) ? depositNumber : "", dos);
        Serializer.serialize((receiverMobileNumber != null) ? receiverMobileNumber : "", dos);
        Serializer.serialize((title != null) ? title : "", dos);
        Serializer.serialize((status != null) ? status : "", dos);
        Serializer.serialize((amount != null) ? amount : "", dos);
        Serializer.serialize((withdrawalAmount != null) ? withdrawalAmount : "", dos);
        Serializer.serialize((currency != null) ? currency : "", dos);
        // getTime gives milliseconds since the epoch. A null date is written as 0L, which read
        // turns back into null.
        dos.writeLong((registrationDate != null) ? registrationDate.getTime() : 0L);
        dos.writeLong((expirationDate != null) ? expirationDate.getTime() : 0L);
        dos.writeBoolean(requestForOwner);
    }


    @Override
    public void read(DataInputStream dis) throws IOException {
        referenceId = (String) Serializer.deserialize(dis);
        traceNumber = (String) Serializer.deserialize(dis);
        depositNumber = (String) Serializer.deserialize(dis);
        receiverMobileNumber = (String) Serializer.deserialize(dis);
        title = (String) Serializer.deserialize(dis);
        status = (String) Serializer.deserialize(dis);
        amount = (String) Serializer.deserialize(dis);
        withdrawalAmount = (String) Serializer.deserialize(dis);
        currency = (String) Serializer.deserialize(dis);
        long tmptime = dis.readLong();
        // 0 is treated as "no date", so a Date at exactly epoch millisecond 0 also reads back as
        // null.
        registrationDate = (tmptime != 0L) ? new Date(tmptime) : null;
        tmptime = dis.readLong();
        expirationDate = (tmptime != 0L) ? new Date(tmptime) : null;
        // The flag is the last item in this type's layout, matching the final writeBoolean in
        // write.
        requestForOwner = dis.readBoolean();
    }

    /**
     * getSerialVersionId method
     *
     * @return short
     */
    @Override
    public short getSerialVersionId() {
        return 99;
    }
}
