/*
 * Describes a transfer between two deposits: user and request ids, source and destination, amount,
 * owner name, referral number, currency and an optional commission result. It also carries OTP
 * challenge fields inherited from ServiceConstraintDto. write emits the parent's fields, then
 * these fields in declaration order, then a presence boolean with the commission object, then the
 * four OTP values. read consumes exactly the same sequence. Nulls are written as 0, false or an
 * empty string, so null numbers come back as zero.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DepositTransferDto extends ServiceConstraintDto {
    private Long userId;
    private Long requestId;
    private String sourceDeposit;
    private String destinationDeposit;
    private Double amount;
    private String destinationDepositOwner;
    private String referralNumber;
    private String currency;
    private CommissionResultInfoDto commissionResultInfo;

    public String getSourceDeposit() {
        return sourceDeposit;
    }

    public void setSourceDeposit(String sourceDeposit) {
        this.sourceDeposit = sourceDeposit;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public String getDestinationDeposit() {
        return destinationDeposit;
    }

    public void setDestinationDeposit(String destinationDeposit) {
        this.destinationDeposit = destinationDeposit;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getDestinationDepositOwner() {
        return destinationDepositOwner;
    }

    public void setDestinationDepositOwner(String destinationDepositOwner) {
        this.destinationDepositOwner = destinationDepositOwner;
    }

    public String getReferralNumber() {
        return referralNumber;
    }

    public void setReferralNumber(String referralNumber) {
        this.referralNumber = referralNumber;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCommissionResultInfoDto(CommissionResultInfoDto commissionResultInfo) {
        this.commissionResultInfo = commissionResultInfo;
    }

    public CommissionResultInfoDto getCommissionResultInfo() {
        return commissionResultInfo;
    }

    /**
     * Prints one field per tab-indented line. Commission info is included only when present, and
     * the parent's toString is appended last.
     */
    public String toString() {
        return "DepositTransferDto{" +
                "\n\t userId='" + userId + '\'' +
                ",\n\t requestId='" + requestId + '\'' +
                ",\n\t sourceDeposit='" + sourceDeposit + '\'' +
                ",\n\t destinationDeposit='" + destinationDeposit + '\'' +
                ",\n\t amount='" + amount + '\'' +
                ",\n\t destinationDepositOwner='" + destinationDepositOwner + '\'' +
                ",\n\t referralNumber='" + referralNumber + '\'' +
                ",\n\t currency='" + currency + '\'' +
                (commissionResultInfo != null ? ",\n\t commissionResultInfo='" + commissionResultInfo.toString() + '\'' : "") +
                ",\n\t " + super.toString() +
                '}';
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // Null ids are written as 0, so a missing userId or requestId reads back as 0L.
        out.writeLong(this.userId != null ? this.userId : 0);
        out.writeLong(this.requestId != null ? this.requestId : 0);
        Serializer.serialize(this.sourceDeposit != null ? this.sourceDeposit : "", out);
        Serializer.serialize(this.destinationDeposit != null ? this.destinationDeposit : "", out);
        // A null amount is written as 0.0 and reads back as 0.0.
        out.writeDouble(this.amount != null ? this.amount : 0);
        Serializer.serialize(this.destinationDepositOwner != null ? this.destinationDepositOwner : "", out);
        Serializer.serialize(this.referralNumber != null ? this.referralNumber : "", out);
        Serializer.serialize(this.currency != null ? this.currency : "", out);
        // A boolean marker precedes the optional commission object. True means its own write
        // follows. False means nothing follows, and read leaves the field untouched.
        if (commissionResultInfo != null) {
            out.writeBoolean(true);
            commissionResultInfo.write(out);
        } else
            out.writeBoolean(false);
        // The OTP fields belong to the parent class but are written here after the commission
        // block. read must consume them at the same point, after super.read and all the transfer
        // fields.
        out.writeBoolean(otpChallengeConstraint);
        Serializer.serialize(otpChallengeParam1 != null ? otpChallengeParam1 : "", out);
        Serializer.serialize(otpChallengeParam2 != null ? otpChallengeParam2 : "", out);
        Serializer.serialize(otpChallengeIdentifier != null ? otpChallengeIdentifier : "", out);
    }

    public void read(DataInputStream in) throws IOException {
        super.read(in);
        // Each step mirrors the matching step in write, and reordering either side shifts every
        // later field.
        this.userId = new Long(in.readLong());
        this.requestId = new Long(in.readLong());
        this.sourceDeposit = (String) Serializer.deserialize(in);
        this.destinationDeposit = (String) Serializer.deserialize(in);
        this.amount = new Double(in.readDouble());
        this.destinationDepositOwner = (String) Serializer.deserialize(in);
        this.referralNumber = (String) Serializer.deserialize(in);
        this.currency = (String) Serializer.deserialize(in);
        // Only a true marker creates a CommissionResultInfoDto and lets it read its own fields.
        // Otherwise the field keeps its current value, which is null on a fresh object.
        if (in.readBoolean()) {
            this.commissionResultInfo = new CommissionResultInfoDto();
            this.commissionResultInfo.read(in);
        }
        this.otpChallengeConstraint = in.readBoolean();
        this.otpChallengeParam1 = (String) Serializer.deserialize(in);
        this.otpChallengeParam2 = (String) Serializer.deserialize(in);
        this.otpChallengeIdentifier = (String) Serializer.deserialize(in);
    }

    public short getSerialVersionId() {
        return 3;
    }
}
