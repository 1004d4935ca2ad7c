/*
 * Serializes an interest plan as four strings followed by a raw double, and reads it back the same
 * way. The subclass appends its own field after these, so a field added here moves the subclass's
 * field on the stream; both classes must keep reading and writing in step with super.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Interest plan of one deposit type: currency, code, title, description and the yearly rate.
 * DepositWithGroupInterestDto adds the group after these fields.
 */
public class DepositInterestDto extends BaseDto {

    private String currency;
    private String code;
    private String title;
    private String description;
    /**
     * A primitive double, so it is 0.0, not null, when never set.
     */
    private double rate;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // Null strings go out as empty ones, so the value count stays fixed at five.
        Serializer.serialize(currency != null ? currency : "", out);
        Serializer.serialize(code != null ? code : "", out);
        Serializer.serialize(title != null ? title : "", out);
        Serializer.serialize(description != null ? description : "", out);
        // Written raw with no null check needed; for example 18.5 is sent as its eight-byte
        // double.
        out.writeDouble(rate);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        // Same order as write: currency, code, title, description, rate.
        currency = (String) Serializer.deserialize(in);
        code = (String) Serializer.deserialize(in);
        title = (String) Serializer.deserialize(in);
        description = (String) Serializer.deserialize(in);
        rate = in.readDouble();
    }

    @Override
    public short getSerialVersionId() {
        // Fixed id of this class in serialized form; the subclass overrides it with its own.
        return 1;
    }

    @Override
    public String toString() {
        return "DepositInterestDto{" +
                "currency='" + currency + '\'' +
                ", code='" + code + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", rate=" + rate +
                '}';
    }
}
