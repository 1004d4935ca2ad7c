/*
 * Holds a currency code with its buy and sell prices, written as a string followed by two doubles.
 * It extends BaseDto rather than GeneralDto, and neither write nor read calls a super method, so
 * the stream holds only these three fields.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CurrencyRateDto extends BaseDto {
    /**
     * currency code
     */
    private String code;
    /**
     * buy price of <code>Currency</code>
     */
    private double buyPrice;
    /**
     * sell price of <code>Currency</code>
     */
    private double sellPrice;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(double buyPrice) {
        this.buyPrice = buyPrice;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    @Override
    public String toString() {
        // Entries are appended with no separator between them. For example, code USD, buy 1.5 and
        // sell 2.0 give CurrencyRateDto{code='USD'buyPrice='1.5'sellPrice='2.0'}.
        return new StringBuffer().append("CurrencyRateDto{").append("code='").append(code).append('\'').append("buyPrice='").append(buyPrice).append('\'').append("sellPrice='").append(sellPrice).append('\'').append('}').toString();
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // A null code is written as the empty string. The two prices follow as 8-byte doubles in
        // buy-then-sell order, which read mirrors.
        Serializer.serialize(code != null ? code : "", out);
        out.writeDouble(buyPrice);
        out.writeDouble(sellPrice);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        code = (String) Serializer.deserialize(in);
        buyPrice = in.readDouble();
        sellPrice = in.readDouble();
    }

    @Override
    public short getSerialVersionId() {
        return 14;
    }
}
