/*
 * Holds an IBAN transfer: request and reference ids, destination IBAN, source deposit, amount,
 * status, currency, an optional nested IbanInfoDto, and the OTP challenge fields it inherits from
 * ServiceConstraintDto. write sends the superclass part and then these fields in a fixed order,
 * and read takes in exactly that order, so any new field must be added at the same position in
 * both methods. A boolean presence flag frames the nested IbanInfoDto, which also takes this
 * object's array-length flag.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IbanTransferDto extends ServiceConstraintDto {
    /**
     * Boxed so that it can be unset in memory, but on the wire a null becomes 0, and read always
     * produces a non-null Long.
     */
    private Long requestId;
    private String referenceId;
    private String destinationIbanNumber;
    private String sourceDeposit;
    private String status;
    /**
     * Stored as a plain long; no unit or scale is applied to it here.
     */
    private long amount;
    private String currency;
    private IbanInfoDto ibanInfoDto;

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getDestinationIbanNumber() {
        return destinationIbanNumber;
    }

    public void setDestinationIbanNumber(String destinationIbanNumber) {
        this.destinationIbanNumber = destinationIbanNumber;
    }

    public String getSourceDeposit() {
        return sourceDeposit;
    }

    public void setSourceDeposit(String sourceDeposit) {
        this.sourceDeposit = sourceDeposit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public IbanInfoDto getIbanInfoDto() {
        return ibanInfoDto;
    }

    public void setIbanInfoDto(IbanInfoDto ibanInfoDto) {
        this.ibanInfoDto = ibanInfoDto;
    }

    public void write(DataOutputStream dataOutputStream) throws IOException {
        super.write(dataOutputStream);
        // Example: a null requestId is written as 0L, so after read getRequestId() returns 0, not
        // null.
        dataOutputStream.writeLong(requestId != null ? requestId.longValue() : 0L);
        Serializer.serialize(referenceId != null ? referenceId : "", dataOutputStream);
        Serializer.serialize(destinationIbanNumber != null ? destinationIbanNumber : "", dataOutputStream);
        Serializer.serialize(sourceDeposit != null ? sourceDeposit : "", dataOutputStream);
        // On the wire, amount sits between sourceDeposit and status rather than in field
        // declaration order, and read must follow this sequence.
        dataOutputStream.writeLong(amount);
        Serializer.serialize(status != null ? status : "", dataOutputStream);
        Serializer.serialize(currency != null ? currency : "", dataOutputStream);
        // A boolean marker comes before the nested object so that read knows whether an
        // IbanInfoDto body follows; when it is false, nothing more is written for it.
        if (ibanInfoDto != null) {
            dataOutputStream.writeBoolean(true);
            // The length flag is passed on so that arrays inside the nested object are written in
            // the same mode as this one.
            ibanInfoDto.setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
            ibanInfoDto.write(dataOutputStream);
        } else {
            dataOutputStream.writeBoolean(false);
        }
        // The OTP challenge fields come last, after the nested object, and null strings go out as
        // empty strings.
        dataOutputStream.writeBoolean(otpChallengeConstraint);
        Serializer.serialize(otpChallengeParam1 != null ? otpChallengeParam1 : "", dataOutputStream);
        Serializer.serialize(otpChallengeParam2 != null ? otpChallengeParam2 : "", dataOutputStream);
        Serializer.serialize(otpChallengeIdentifier != null ? otpChallengeIdentifier : "", dataOutputStream);
    }

    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);
        // new Long wraps the raw value, so a 0 read here cannot be told apart from an id that was
        // unset when written.
        requestId = new Long(dataInputStream.readLong());
        referenceId = (String) Serializer.deserialize(dataInputStream);
        destinationIbanNumber = (String) Serializer.deserialize(dataInputStream);
        sourceDeposit = (String) Serializer.deserialize(dataInputStream);
        amount = dataInputStream.readLong();
        status = (String) Serializer.deserialize(dataInputStream);
        currency = (String) Serializer.deserialize(dataInputStream);
        boolean hasIban = dataInputStream.readBoolean();
        if (hasIban) {
            // A new IbanInfoDto is created only when the marker is true; otherwise the field keeps
            // its current value.
            ibanInfoDto = new IbanInfoDto();
            ibanInfoDto.read(dataInputStream);
        }
        otpChallengeConstraint = dataInputStream.readBoolean();
        otpChallengeParam1 = (String) Serializer.deserialize(dataInputStream);
        otpChallengeParam2 = (String) Serializer.deserialize(dataInputStream);
        otpChallengeIdentifier = (String) Serializer.deserialize(dataInputStream);
    }

    public short getSerialVersionId() {
        return 43;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("IbanTransferDto");
        sb.append("{\n\t requestId='").append(requestId).append('\'');
        sb.append(",\n\t referenceId='").append(referenceId).append('\'');
        sb.append(",\n\t amount='").append(amount).append('\'');
        sb.append(",\n\t destinationIbanNumber='").append(destinationIbanNumber).append('\'');
        sb.append(",\n\t sourceDeposit='").append(sourceDeposit).append('\'');
        sb.append(",\n\t status='").append(status).append('\'');
        sb.append(",\n\t currency='").append(currency).append('\'');
        sb.append(",\n\t ibanInfoDto='").append(ibanInfoDto).append('\'');
        // The superclass description is appended inside the braces, after this class's own fields.
        sb.append(",\n\t ").append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}
