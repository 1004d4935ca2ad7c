/*
 * Carries the summary of one loan (number, amount, status, payable flag, list status, detail flag
 * and currency) and converts it to and from a binary form. write always emits the first three
 * fields and adds the other four only when this object's length flag is set; read consumes all
 * seven in order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BaseLoanDto extends BaseDto {

    private String loanNumber;
    /**
     * Primitive, so the amount is written as it is, 0.0 when it was never set.
     */
    private double amount;
    private String status;
    /**
     * Exposed through isPayable and setPayable rather than accessors named after the field.
     */
    private boolean isPayable;
    private String loanListStatus;
    private boolean detailAvailable;
    private String currency;

    public String getLoanNumber() {
        return loanNumber;
    }

    public void setLoanNumber(String loanNumber) {
        this.loanNumber = loanNumber;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isPayable() {
        return isPayable;
    }

    public void setPayable(boolean payable) {
        isPayable = payable;
    }

    public String getLoanListStatus() {
        return loanListStatus;
    }

    public void setLoanListStatus(String status) {
        // Sets loanListStatus, not status, despite the parameter name.
        this.loanListStatus = status;
    }

    public boolean isDetailAvailable() {
        return detailAvailable;
    }

    public void setDetailAvailable(boolean detailAvailable) {
        this.detailAvailable = detailAvailable;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
	public String toString() {
        return "BaseLoanDto{" +
                "loanNumber='" + loanNumber + '\'' +
                ", amount=" + amount +
                ", status='" + status + '\'' +
                ", isPayable='" + isPayable + '\'' +
                ", loanListStatus='" + loanListStatus + '\'' +
                ", detailAvailable='" + detailAvailable + '\'' +
                ", currency='" + currency + '\'' +
        		'}';
    }

    @Override
	public void write(DataOutputStream outputStream) throws IOException {
        // A null loan number is written as an empty string.
        Serializer.serialize(loanNumber != null ? loanNumber : "", outputStream);
        outputStream.writeDouble(amount);
        Serializer.serialize(status, outputStream);
        // With the flag clear, the output ends after status; for example, a loan written with the
        // flag false takes up only the number, the 8-byte amount and the status.
        if (isWritingTheLengthOfArrayElement()) {
            outputStream.writeBoolean(isPayable);
            Serializer.serialize(loanListStatus != null ? loanListStatus : "", outputStream);
            outputStream.writeBoolean(isDetailAvailable());
            Serializer.serialize(currency != null ? currency : "", outputStream);
        }
    }

    @Override
	public void read(DataInputStream inputStream) throws IOException {
        // Reads the seven fields in the order write places them when the flag is set.
        this.loanNumber = (String) Serializer.deserialize(inputStream);
        this.amount = inputStream.readDouble();
        this.status = (String) Serializer.deserialize(inputStream);
        this.isPayable = inputStream.readBoolean();
        this.loanListStatus = (String) Serializer.deserialize(inputStream);
        this.detailAvailable = inputStream.readBoolean();
        this.currency = (String) Serializer.deserialize(inputStream);
    }

    @Override
	public short getSerialVersionId() {
        // Fixed type id 24.
        return 24;
    }
}
