/*
 * Wraps one amount string for the tagged binary wire: write sends it as a single tagged string,
 * and read takes it back.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One charge amount an operator offers, as the text of a decimal.
 */
public class TopupChargesDto extends BaseDto {

    private String amount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // A null amount is sent as an empty string, so it is never null after a read.
        Serializer.serialize(amount != null ? amount : "", out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        amount = (String) Serializer.deserialize(in);
    }

    @Override
    public short getSerialVersionId() {
        // Serial id the reader's finder maps back to this class.
        return 72;
    }

    @Override
    public String toString() {
        return "TopupChargesDto{" +
                "amount='" + amount + '\'' +
                '}';
    }
}
