/*
 * Carries a commission's deposit number, currency and amount as a binary record: two serialized
 * strings followed by an eight-byte double.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CommissionResultInfoDto extends BaseDto {
    private String commissionDepositNumber;
    private String commissionCurrency;
    /**
     * Boxed so it can be null in memory, but the wire form has no null. write sends null as 0.0,
     * and read always assigns a non-null value, so a null amount comes back as 0.0.
     */
    private Double commissionAmount;

    public String getCommissionDepositNumber() {
        return commissionDepositNumber;
    }

    public void setCommissionDepositNumber(String commissionDepositNumber) {
        this.commissionDepositNumber = commissionDepositNumber;
    }

    public String getCommissionCurrency() {
        return commissionCurrency;
    }

    public void setCommissionCurrency(String commissionCurrency) {
        this.commissionCurrency = commissionCurrency;
    }

    public Double getCommissionAmount() {
        return commissionAmount;
    }

    public void setCommissionAmount(Double commissionAmount) {
        this.commissionAmount = commissionAmount;
    }


    /**
     * Writes only this class's three fields, with no parent fields before them, and read must
     * consume them in the same order.
     */
    public void write(DataOutputStream out) throws IOException {
        Serializer.serialize(commissionDepositNumber != null ? commissionDepositNumber : "", out);
        Serializer.serialize(commissionCurrency != null ? commissionCurrency : "", out);
        out.writeDouble(commissionAmount != null ? commissionAmount : 0);
    }

    public void read(DataInputStream in) throws IOException {
        commissionDepositNumber = (String) Serializer.deserialize(in);
        commissionCurrency = (String) Serializer.deserialize(in);
        commissionAmount = in.readDouble();
    }

    @Override
    public String toString() {
        // Unlike the other DTOs here, the text spans several lines, with a newline and a tab
        // before each field.
        return "CommissionResultInfoDto{\n" +
                "\t commissionDepositNumber='" + commissionDepositNumber + '\'' +
                ",\n\t commissionCurrency='" + commissionCurrency + '\'' +
                ",\n\t commissionAmount='" + commissionAmount + '\'' +
                '}';
    }

    @Override
    public short getSerialVersionId() {
        return 115;
    }
}
