/*
 * Adds a card number, request id and user id to the common response header, each sent as an 8-byte
 * long after the GeneralDto fields. toString passes the card number through LogProvider.maskPan
 * before printing it.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HotCardDto extends GeneralDto {
    /**
     * Stored as a Long, so any leading zeros of a card number are not kept.
     */
    private Long cardNumber;
    private Long requestId;
    private Long userId;

    public Long getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(Long cardNumber) {
        this.cardNumber = cardNumber;
    }

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // The card number goes through LogProvider.maskPan before it is logged; a null becomes
        // the text "null" first.
        buffer.append("HotCardDto{").append('\n')
                .append(", cardNumber=").append(LogProvider.maskPan(String.valueOf(cardNumber))).append('\n')
                .append(", requestId=").append(requestId).append('\n')
                .append(", userId=").append(userId)
                .append('}');
        return buffer.toString();
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        // After read, all three fields are non-null. A null that write sent as 0 comes back as
        // Long 0.
        cardNumber = new Long(in.readLong());
        requestId = new Long(in.readLong());
        userId = new Long(in.readLong());
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // Nulls become 0 so each long slot is always written and the stream stays aligned.
        out.writeLong(cardNumber != null ? cardNumber : 0);
        out.writeLong(requestId != null ? requestId : 0);
        out.writeLong(userId != null ? userId : 0);
    }

    @Override
    public short getSerialVersionId() {
        return 23;
    }
}
