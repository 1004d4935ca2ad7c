/*
 * Carries a cardless cash record: reference, title, trace number, receiver mobile number,
 * password, deposit number, amount, currency, status, two dates, a request id and a
 * requestForOwner flag. It also streams the OTP challenge fields inherited from
 * ServiceConstraintDto. write emits the superclass part first, then these fields, then the OTP
 * challenge flag and its three strings, and read must consume them in that same sequence. Strings
 * go out with null replaced by "", dates as epoch milliseconds with 0 standing for null, and
 * requestId as a long with null written as 0. toString hides the trace number and password through
 * LogProvider.fullMask and ends with the superclass text.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class CardlessCashResponseDto extends ServiceConstraintDto {

    private String referenceId;
    private String title;
    private String traceNumber;
    private String receiverMobileNumber;
    /**
     * Held as a plain string here and written to the stream like any other string field. Only
     * toString masks it.
     */
    private String password;
    private String depositNumber;
    private String amount;
    private String currency;
    private String status;
    private Date registrationDate;
    private Date expirationDate;
    /**
     * Boxed, so it may be null in memory. read always sets it to a Long, which is 0 when the
     * sender had null.
     */
    private Long requestId;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReceiverMobileNumber() {
        return receiverMobileNumber;
    }

    public void setReceiverMobileNumber(String receiverMobileNumber) {
        this.receiverMobileNumber = receiverMobileNumber;
    }

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * set Amount
     *
     * @param amount Amount
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * set Currency
     *
     * @param currency Currency
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTitle() {
        return title;
    }

    /**
     * set Title
     *
     * @param title Title
     */
    public void setTitle(String title) {
        this.title = title;
    }


    public String getStatus() {
        return status;
    }

    /**
     * set Status
     *
     * @param status Status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public Date getRegistrationDate() {
        return registrationDate;
    }

    /**
     * set RegistrationDate
     *
     * @param registrationDate RegistrationDate
     */
    public void setRegistrationDate(Date registrationDate) {
        this.registrationDate = registrationDate;
    }


    public Long getRequestId() {
        return requestId;
    }

    /**
     * set requestId
     *
     * @param requestId requestId
     */
    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }


    public void setRequestForOwner(boolean requestForOwner) {
        this.requestForOwner = requestForOwner;
    }

    public boolean isRequestForOwner() {
        return requestForOwner;
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        super.write(dataOutputStream);
        // The write order differs from the declaration order; for example, title comes second.
        // read follows this order, not the field list.
        Serializer.serialize((referenceId != null) ? referenceId : "", dataOutputStream);
        Serializer.serialize((title != null) ? title : "", dataOutputStream);
        Serializer.serialize((traceNumber != null) ? traceNumber : "", dataOutputStream);
        Serializer.serialize((receiverMobileNumber != null) ? receiverMobileNumber : "", dataOutputStream);
        Serializer.serialize((password != null) ? password : "", dataOutputStream);
        Serializer.serialize((depositNumber != null) ? depositNumber : "", dataOutputStream);
        Serializer.serialize((amount != null) ? amount : "", dataOutputStream);
        Serializer.serialize((currency != null) ? currency : "", dataOutputStream);
        Serializer.serialize((status != null) ? status : "", dataOutputStream);
        // Dates go out as epoch milliseconds, with null written as 0L. read maps 0 back to null,
        // so a date at exactly the epoch is also lost.
        dataOutputStream.writeLong((registrationDate != null) ? registrationDate.getTime() : 0L);
        dataOutputStream.writeLong((expirationDate != null) ? expirationDate.getTime() : 0L);
        // A null requestId is written as 0L, the same bytes as a real id of 0.
        dataOutputStream.writeLong((requestId != null) ? requestId.longValue() : 0L);
        dataOutputStream.writeBoolean(requestForOwner);
        // These inherited OTP challenge values are written by this class after its own fields, so
        // for this type they sit at the end of the stream.
        dataOutputStream.writeBoolean(otpChallengeConstraint);
        Serializer.serialize((otpChallengeParam1 != null) ? otpChallengeParam1 : "", dataOutputStream);
        Serializer.serialize((otpChallengeParam2 != null) ? otpChallengeParam2 : "", dataOutputStream);
        Serializer.serialize((otpChallengeIdentifier != null) ? otpChallengeIdentifier : "", dataOutputStream);
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);
        referenceId = (String) Serializer.deserialize(dataInputStream);
        title = (String) Serializer.deserialize(dataInputStream);
        traceNumber = (String) Serializer.deserialize(dataInputStream);
        receiverMobileNumber = (String) Serializer.deserialize(dataInputStream);
        password = (String) Serializer.deserialize(dataInputStream);
        depositNumber = (String) Serializer.deserialize(dataInputStream);
        amount = (String) Serializer.deserialize(dataInputStream);
        currency = (String) Serializer.deserialize(dataInputStream);
        status = (String) Serializer.deserialize(dataInputStream);
        long tmptime = dataInputStream.readLong();
        registrationDate = (tmptime != 0L) ? new Date(tmptime) : null;
        tmptime = dataInputStream.readLong();
        expirationDate = (tmptime != 0L) ? new Date(tmptime) : null;
        // Always wrapped, so a null requestId on the sending side becomes Long 0 here.
        requestId = new Long(dataInputStream.readLong());
        requestForOwner = dataInputStream.readBoolean();
        // Read right after requestForOwner to match the position of the OTP flag in write. The
        // three OTP strings follow in the same order they were written.
        otpChallengeConstraint = dataInputStream.readBoolean();
        otpChallengeParam1 = (String) Serializer.deserialize(dataInputStream);
        otpChallengeParam2 = (String) Serializer.deserialize(dataInputStream);
        otpChallengeIdentifier = (String) Serializer.deserialize(dataInputStream);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CardlessCashResponseDto{").append('\n');
        sb.append("\t referenceId='").append(referenceId).append('\'').append(',').append('\n');
        // Both traceNumber and password pass through LogProvider.fullMask, so neither raw value
        // appears in this text.
        sb.append("\t traceNumber='").append(LogProvider.fullMask(traceNumber)).append('\'').append(',').append('\n');
        sb.append("\t password='").append(LogProvider.fullMask(password)).append('\'').append(',').append('\n');
        sb.append("\t receiverMobileNumber='").append(receiverMobileNumber).append('\'').append(',').append('\n');
        sb.append("\t depositNumber='").append(depositNumber).append('\'').append(',').append('\n');
        sb.append("\t expirationDate='").append(expirationDate).append('\'').append(',').append('\n');
        sb.append("\t amount='").append(amount).append('\'').append(',').append('\n');
        sb.append("\t currency='").append(currency).append('\'').append(',').append('\n');
        sb.append("\t title='").append(title).append('\'').append(',').append('\n');
        sb.append("\t status='").append(status).append('\'').append(',').append('\n');
        sb.append("\t registrationDate='").append(registrationDate).append('\'').append(',').append('\n');
        sb.append("\t requestId='").append(requestId).append('\'').append(',').append('\n');
        sb.append("\t requestForOwner='").append(requestForOwner).append('\'').append(',').append('\n');
        // Appends the superclass's own toString inside this object's braces, after every field
        // above.
        sb.append("\t ").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    /**
     * getSerialVersionId method
     *
     * @return short
     */
    @Override
    public short getSerialVersionId() {
        return 98;
    }
}
