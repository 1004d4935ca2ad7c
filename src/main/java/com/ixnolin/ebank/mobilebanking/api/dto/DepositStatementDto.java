/*
 * Holds one statement line with two balances, a transaction time and text fields, plus its own
 * binary encoding and a toString that hides both balances. write emits two doubles, a long time
 * and then the strings. It writes description, note and id only when the inherited
 * isWritingTheLengthOfArrayElement flag is true. read always consumes all four strings. Containers
 * such as DepositStatementsDto set that flag on each element before writing it.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class DepositStatementDto extends BaseDto {
    private Double balance;
    private Double availableBalance;
    private Date transactionDate;
    private String description;
    private String note;
    private String id;
    private String payId;

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(Double availableBalance) {
        this.availableBalance = availableBalance;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Both balance fields are replaced by a fixed placeholder, so their values never appear in the
     * output.
     */
    public String toString() {
        return "DepositStatementDto{" +
                "balance='" + "ENCODED\n" + '\'' +
                ", availableBalance='" + "ENCODED\n" + '\'' +
                ", transactionDate='" + transactionDate + "\n" +
                "', description='" + description + '\'' +
                ", note='" + note + '\'' +
                ", id='" + id + '\'' +
                ", pay id='" + payId + '\'' +
                '}';
    }

    public void write(DataOutputStream out) throws IOException {
        // Null Doubles are written as 0, so a null balance reads back as 0.0.
        out.writeDouble(this.balance != null ? this.balance : 0);
        out.writeDouble(this.availableBalance != null ? this.availableBalance : 0);
        // A null date is encoded as 0 epoch millis, and read turns only a positive value back into
        // a Date.
        out.writeLong(transactionDate != null ? transactionDate.getTime() : 0);
        // The enclosing container sets this flag before the call. When it is false the three
        // strings are skipped and payId follows the time directly.
        if (this.isWritingTheLengthOfArrayElement()) {
            Serializer.serialize(this.description != null ? this.description : "", out);
            Serializer.serialize(this.note != null ? this.note : "", out);
            Serializer.serialize(this.id != null ? this.id : "", out);
        }
        Serializer.serialize(this.payId != null ? this.payId : "", out);
    }

    public void read(DataInputStream in) throws IOException {
        // Fields are read in the exact order write emits them, and read does not consult the flag.
        balance = new Double(in.readDouble());
        availableBalance = new Double(in.readDouble());
        long time = in.readLong();
        // Zero, as written for a null date, leaves transactionDate null.
        if (time > 0)
            this.transactionDate = new Date(time);
        description = (String) Serializer.deserialize(in);
        note = (String) Serializer.deserialize(in);
        id = (String) Serializer.deserialize(in);
        payId = (String) Serializer.deserialize(in);
    }

    public short getSerialVersionId() {
        return 20;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }
}
