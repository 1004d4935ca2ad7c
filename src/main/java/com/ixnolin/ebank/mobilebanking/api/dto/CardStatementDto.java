/*
 * One card statement line (amount, balance, transaction date, statement number) streamed without
 * superclass fields. The two amounts and the date are always written; the statement number follows
 * only when the length-writing flag is set, while read always expects it after the date.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class CardStatementDto extends BaseDto {
    private Double amount;
    private Double balance;
    private Date transactionDate;
    private String statementNumber;


    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getStatementNumber() {
        return statementNumber;
    }

    public void setStatementNumber(String statementNumber) {
        this.statementNumber = statementNumber;
    }

    @Override
    public String toString() {

        // Both amounts are replaced by ENCODED; date and statement number are printed as they are.
        return (new StringBuffer()).append("CardStatementDto{").append("amount=").append("ENCODED").append('\n')
                .append(", balance=").append("ENCODED").append('\n')
                .append(", transactionDate=").append(transactionDate).append('\n')
                .append(", statementNumber=").append(statementNumber).append('}')
                .toString();

    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        // Null amounts are sent as 0, indistinguishable from a real zero, and come back as 0.0.
        dataOutputStream.writeDouble(amount != null ? amount : 0);
        dataOutputStream.writeDouble(balance != null ? balance : 0);
        // A null date becomes 0 milliseconds.
        dataOutputStream.writeLong(transactionDate != null ? transactionDate.getTime() : 0);
        // A stream meant for read must be written with this flag set, because read takes the
        // statement number unconditionally.
        if (isWritingTheLengthOfArrayElement()) {
            Serializer.serialize(statementNumber != null ? statementNumber : "", dataOutputStream);
        }
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        amount = dataInputStream.readDouble();
        balance = dataInputStream.readDouble();
        long l = dataInputStream.readLong();
        // Zero keeps transactionDate unchanged, null on a fresh instance; negative values still
        // become a Date.
        if (l != 0) {
            transactionDate = new Date(l);
        }
        statementNumber = (String) Serializer.deserialize(dataInputStream);

    }

    @Override
    public short getSerialVersionId() {
        return 10;
    }
}
