/*
 * Carries a kartabl item's request id, id, status, description and expiration date, plus the OTP
 * challenge fields inherited from ServiceConstraintDto, over the tagged binary wire. write and
 * read call the superclass first and then walk the same field order, so both must change together.
 * Unlike most DTOs here, status and description pass through as null, while the other strings
 * become empty and the request id becomes 0.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Reply to a kartabl action and to its approval: the request id the approval sends back, and the
 * item's new status, description and expiration date. The OTP challenge fields come last, as in
 * TopUpByDepositDto.
 */
public class KartablGeneralDto extends ServiceConstraintDto {

    private Long requestId;
    private String kartablId;
    private String status;
    private String description;
    private Date expirationDate;

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public String getKartablId() {
        return kartablId;
    }

    public void setKartablId(String kartablId) {
        this.kartablId = kartablId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Status and description keep a null, which the caller reads as "unchanged"; a null date goes
     * out as 0 and reads back as null.
     */
    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // Eight raw bytes with no tag; a null id arrives as 0, not null, after a read.
        out.writeLong(requestId != null ? requestId : 0);
        Serializer.serialize(kartablId != null ? kartablId : "", out);
        // Written through its tag, so a null becomes the single NULL tag byte and the reader gets
        // null from that byte.
        Serializer.serialize(status, out);
        Serializer.serialize(description, out);
        out.writeLong(expirationDate != null ? expirationDate.getTime() : 0);
        // The OTP fields come after this class's own fields, so their position depends on every
        // field above staying in place.
        out.writeBoolean(otpChallengeConstraint);
        Serializer.serialize(otpChallengeParam1 != null ? otpChallengeParam1 : "", out);
        Serializer.serialize(otpChallengeParam2 != null ? otpChallengeParam2 : "", out);
        Serializer.serialize(otpChallengeIdentifier != null ? otpChallengeIdentifier : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        requestId = new Long(in.readLong());
        kartablId = (String) Serializer.deserialize(in);
        status = (String) Serializer.deserialize(in);
        description = (String) Serializer.deserialize(in);
        // Only a positive time sets the date; 0 and any time before the epoch both leave
        // expirationDate as it was, which on a new object is null.
        long time = in.readLong();
        if (time > 0)
            expirationDate = new Date(time);
        otpChallengeConstraint = in.readBoolean();
        otpChallengeParam1 = (String) Serializer.deserialize(in);
        otpChallengeParam2 = (String) Serializer.deserialize(in);
        otpChallengeIdentifier = (String) Serializer.deserialize(in);
    }

    @Override
    public short getSerialVersionId() {
        // Serial id written ahead of the body; the reader's finder maps it back to this class.
        return 105;
    }

    @Override
    public String toString() {
        // Multi-line form, with the superclass's text last, inside the closing brace.
        return "KartablGeneralDto{" +
                "\n\t requestId='" + requestId + '\'' +
                ",\n\t kartablId='" + kartablId + '\'' +
                ",\n\t status='" + status + '\'' +
                ",\n\t description='" + description + '\'' +
                ",\n\t expirationDate='" + expirationDate + '\'' +
                ",\n\t " + super.toString() + "}";
    }
}
