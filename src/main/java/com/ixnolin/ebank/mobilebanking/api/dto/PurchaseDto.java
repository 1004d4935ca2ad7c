/*
 * Records a purchase: merchant name, price, request id and two switch-response strings. write
 * appends these after the GeneralDto part in the order price, merchant name, switchResponseRRN,
 * trnxTrace, request id, which differs from the field declaration order. read follows that same
 * stream order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PurchaseDto extends GeneralDto {

    private String merchantName;
    private Double price;
    private Long requestId;
    private String switchResponseRRN;
    private String trnxTrace;

    public Long getRequestId() {
        return requestId;
    }

    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    public String getSwitchResponseRRN() {
        return switchResponseRRN;
    }

    public void setSwitchResponseRRN(String switchResponseRRN) {
        this.switchResponseRRN = switchResponseRRN;
    }

    public String getTrnxTrace() {
        return trnxTrace;
    }

    public void setTrnxTrace(String trnxTrace) {
        this.trnxTrace = trnxTrace;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // A null price is written as 0.0 and a null requestId as 0, so after read they come back
        // as 0.0 and 0L rather than null.
        out.writeDouble(price != null ? price : 0);
        // Null strings become empty strings, so the reader cannot tell null from empty.
        String s = merchantName != null ? merchantName : "";
        Serializer.serialize(s, out);
        s = switchResponseRRN != null ? switchResponseRRN : "";
        Serializer.serialize(s, out);
        s = trnxTrace != null ? trnxTrace : "";
        Serializer.serialize(s, out);
        out.writeLong(requestId != null ? requestId : 0);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        // Price is read first because write emits it first; the declaration order of the fields
        // has no bearing on the stream.
        price = in.readDouble();
        merchantName = (String) Serializer.deserialize(in);
        switchResponseRRN = (String) Serializer.deserialize(in);
        trnxTrace = (String) Serializer.deserialize(in);
        requestId = in.readLong();
    }

    @Override
    public String toString() {
        return "PurchaseDto{" +
                "merchantName='" + merchantName + '\'' +
                ", price=" + price +
                ", requestId=" + requestId +
                ", switchResponseRRN='" + switchResponseRRN + '\'' +
                ", trnxTrace='" + trnxTrace + '\'' +
                '}';
    }

    @Override
    public short getSerialVersionId() {
        return 36;
    }
}
