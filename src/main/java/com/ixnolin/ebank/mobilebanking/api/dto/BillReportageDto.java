/*
 * Holds one bill report entry (title, sub company code, reference number, amount, type, pay date,
 * paid flag, currency) and streams it in binary form. write first delegates to GeneralDto.write,
 * then sends paid, five strings, the pay date as epoch milliseconds and finally currency; read
 * consumes the same sequence after GeneralDto.read. Adding or reordering a field means changing
 * both methods together. Amount is carried as a string, not a number.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class BillReportageDto extends GeneralDto {
    private String title;
    private String subCompanyCode;
    private String referenceNumber;
    private String amount;
    private String type;
    private Date payDate;
    private boolean paid;
    private String currency;

    /**
     * Fixed type identifier returned for this class.
     */
    @Override
    public short getSerialVersionId() {
        return 75;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubCompanyCode() {
        return subCompanyCode;
    }

    public void setSubCompanyCode(String subCompanyCode) {
        this.subCompanyCode = subCompanyCode;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        // Superclass fields come first on the wire; read calls super.read at the same point for
        // the same reason.
        super.write(dataOutputStream);
        // paid is sent ahead of the strings even though it is declared later; read relies on this
        // order.
        dataOutputStream.writeBoolean(paid);

        // Each null string is sent as an empty string.
        Serializer.serialize(title != null ? title : "", dataOutputStream);
        Serializer.serialize(subCompanyCode != null ? subCompanyCode : "", dataOutputStream);
        Serializer.serialize(referenceNumber != null ? referenceNumber : "", dataOutputStream);
        Serializer.serialize(amount != null ? amount : "", dataOutputStream);
        Serializer.serialize(type != null ? type : "", dataOutputStream);
        // A null date is written as 0 milliseconds.
        dataOutputStream.writeLong(payDate != null ? payDate.getTime() : 0);
        Serializer.serialize(currency != null ? currency : "", dataOutputStream);
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);
        paid = dataInputStream.readBoolean();

        title = (String) Serializer.deserialize(dataInputStream);
        subCompanyCode = (String) Serializer.deserialize(dataInputStream);
        referenceNumber = (String) Serializer.deserialize(dataInputStream);
        amount = (String) Serializer.deserialize(dataInputStream);
        type = (String) Serializer.deserialize(dataInputStream);
        long l = dataInputStream.readLong();
        // Any non-zero value, negatives included, becomes a Date; 0 leaves payDate as it was, null
        // on a fresh object.
        if (l != 0) this.payDate = new Date(l);
        currency = (String) Serializer.deserialize(dataInputStream);

    }

    @Override
    public String toString() {
        // Multi-line dump with each field on a tab-indented line; paid prints as true or false.
        return
                "\nBillReportDto{\n\ttitle='" + title + '\'' +
                        "\n\tsubCompanyCode='" + subCompanyCode + '\'' +
                        "\n\treferenceNumber='" + referenceNumber + '\'' +
                        "\n\tamount='" + amount + '\'' +
                        "\n\ttype='" + type + '\'' +
                        "\n\tpayDate='" + payDate + '\'' +
                        "\n\tcurrency='" + currency + '\'' +
                        "\n\tpaid='" + paid + '\'';

    }
}
