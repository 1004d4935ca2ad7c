/*
 * Describes a receipt destination: six strings, an operation date, a list of
 * ReceiptDestinationParameterDto entries and a pay id. After the GeneralDto part, write appends
 * the six strings, the date as epoch milliseconds, an int count with the parameters, and finally
 * payId; read consumes the same sequence. Each parameter is given this object's length-of-element
 * flag before it is written. Because payId follows the variable-length parameter list, a reader
 * must consume every parameter correctly before it can reach payId.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiptDestinationDto extends GeneralDto {

    private String type;
    private String destination;
    private String issuer;
    private String ownerName;
    private String operationStatus;
    /**
     * The amount is held and transmitted as a string, not as a number.
     */
    private String amount;
    private Date operationDate;
    private ReceiptDestinationParameterDto[] parameters;
    private String payId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOperationStatus() {
        return operationStatus;
    }

    public void setOperationStatus(String operationStatus) {
        this.operationStatus = operationStatus;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public ReceiptDestinationParameterDto[] getParameters() {
        return parameters;
    }

    public void setParameters(ReceiptDestinationParameterDto[] parameters) {
        this.parameters = parameters;
    }

    public Date getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(Date operationDate) {
        this.operationDate = operationDate;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // As with the other string fields, null is written as an empty string, so a reader cannot
        // tell null from empty.
        String s = type != null ? type : "";
        Serializer.serialize(s, out);
        s = destination != null ? destination : "";
        Serializer.serialize(s, out);
        s = issuer != null ? issuer : "";
        Serializer.serialize(s, out);
        s = ownerName != null ? ownerName : "";
        Serializer.serialize(s, out);
        s = operationStatus != null ? operationStatus : "";
        Serializer.serialize(s, out);
        s = amount != null ? amount : "";
        Serializer.serialize(s, out);
        // A null date is sent as 0 milliseconds; for example, a date of 1000 ms writes 1000, while
        // null writes 0.
        out.writeLong(operationDate != null ? operationDate.getTime() : 0);
        // Null parameter arrays and empty ones are both written as count 0.
        if ((parameters != null) && (parameters.length > 0)) {
            out.writeInt(parameters.length);
            for (int i = 0; i < parameters.length; ++i) {
                parameters[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, parameters[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            out.writeInt(0);
        }
        s = payId != null ? payId : "";
        Serializer.serialize(s, out);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        type = (String) Serializer.deserialize(in);
        destination = (String) Serializer.deserialize(in);
        issuer = (String) Serializer.deserialize(in);
        ownerName = (String) Serializer.deserialize(in);
        operationStatus = (String) Serializer.deserialize(in);
        amount = (String) Serializer.deserialize(in);
        long date = in.readLong();
        // Zero is treated as no date, so a null date and a Date at exactly epoch 0 both come back
        // with operationDate unset.
        if (date != 0) {
            operationDate = new Date(date);
        }
        int len = in.readInt();
        // A zero or negative count leaves parameters as it was, which is null on a new instance.
        if (len > 0) {
            List<ReceiptDestinationParameterDto> items = new ArrayList<ReceiptDestinationParameterDto>();
            for (int i = 0; i < len; i++) {
                ReceiptDestinationParameterDto item = new ReceiptDestinationParameterDto();
                Serializer.readElementOfArray(in, item);
                items.add(item);
            }
            parameters = items.toArray(new ReceiptDestinationParameterDto[items.size()]);
        }
        // payId is read last, matching its position at the end of write.
        payId = (String) Serializer.deserialize(in);
    }

    @Override
    public String toString() {
        return "ReceiptDestinationParameterDto{" +
                "\n  type='" + type + '\'' +
                "\n,  destination='" + destination + '\'' +
                "\n,  issuer='" + issuer + '\'' +
                "\n,  ownerName='" + ownerName + '\'' +
                "\n,  operationStatus='" + operationStatus + '\'' +
                "\n,  amount='" + amount + '\'' +
                "\n,  operationDate='" + operationDate + '\'' +
                "\n,  parameters='" + (parameters == null ? null : arrayToString(parameters)) + '\'' +
                "\n,  pay id='" + payId + '\'' +
                ",}";
    }

    @Override
    public short getSerialVersionId() {
        return 66;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }
}
