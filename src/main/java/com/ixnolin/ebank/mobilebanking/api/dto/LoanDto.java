/*
 * Holds the summary of one loan plus its instalment rows and serializes it positionally. write
 * emits the GeneralDto part, then each scalar and string in a fixed order, then an int count
 * followed by the LoanRowDto elements, and read pulls the values back in exactly that order. The
 * stream has no field tags, so the sequence shared by write and read is the whole format, and it
 * differs from the order in which the fields are declared. Amounts appear in two forms: doubles
 * for amount, penalty and totalMaturedUnpaidAmount, and strings for totalPaidAmount and
 * totalUnpaidAmount.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class LoanDto extends GeneralDto {

    private String loanNumber;
    private String automaticPaymentAccountNumber;
    private double amount;
    private int delayForFirstUnpaid;
    private int countOfPaid;
    private int countOfMaturedUnpaid;
    private int countOfImmatureUnpaid;
    private double penalty;
    private double totalMaturedUnpaidAmount;
    private String status;
    private boolean isMine;
    private String loanListStatus;
    private boolean isPayable;
    private String currency;
    private String totalPaidAmount;
    private String totalUnpaidAmount;
    private LoanRowDto[] loanRows;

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

    public int getCountOfPaid() {
        return countOfPaid;
    }

    public void setCountOfPaid(int countOfPaid) {
        this.countOfPaid = countOfPaid;
    }

    public int getCountOfMaturedUnpaid() {
        return countOfMaturedUnpaid;
    }

    public void setCountOfMaturedUnpaid(int countOfMaturedUnpaid) {
        this.countOfMaturedUnpaid = countOfMaturedUnpaid;
    }

    public int getCountOfImmatureUnpaid() {
        return countOfImmatureUnpaid;
    }

    public void setCountOfImmatureUnpaid(int countOfImmatureUnpaid) {
        this.countOfImmatureUnpaid = countOfImmatureUnpaid;
    }

    public int getDelayForFirstUnpaid() {
        return delayForFirstUnpaid;
    }

    public void setDelayForFirstUnpaid(int delayForFirstUnpaid) {
        this.delayForFirstUnpaid = delayForFirstUnpaid;
    }

    public double getPenalty() {
        return penalty;
    }

    public void setPenalty(double penalty) {
        this.penalty = penalty;
    }

    public double getTotalMaturedUnpaidAmount() {
        return totalMaturedUnpaidAmount;
    }

    public void setTotalMaturedUnpaidAmount(double totalMaturedUnpaidAmount) {
        this.totalMaturedUnpaidAmount = totalMaturedUnpaidAmount;
    }

    public void setAutomaticPaymentAccountNumber(String automaticPaymentAccountNumber) {
        this.automaticPaymentAccountNumber = automaticPaymentAccountNumber;
    }

    public String getAutomaticPaymentAccountNumber() {
        return automaticPaymentAccountNumber;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean mine) {
        isMine = mine;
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

    public void setLoanListStatus(String loanListStatus) {
        this.loanListStatus = loanListStatus;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public LoanRowDto[] getLoanRows() {
        return loanRows;
    }

    public void setLoanRows(LoanRowDto[] loanRows) {
        this.loanRows = loanRows;
    }

    public String getTotalPaidAmount() {
        return totalPaidAmount;
    }

    public void setTotalPaidAmount(String totalPaidAmount) {
        this.totalPaidAmount = totalPaidAmount;
    }

    public String getTotalUnpaidAmount() {
        return totalUnpaidAmount;
    }

    public void setTotalUnpaidAmount(String totalUnpaidAmount) {
        this.totalUnpaidAmount = totalUnpaidAmount;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field, with the rows rendered through
        // GeneralDto.arrayToString.
        return new StringBuffer().append("LoanDto{").append("loanNumber='").append(loanNumber).append('\'').append(", amount=")
                .append(amount).append(", countOfPaid=").append(countOfPaid).append(", countOfMaturedUnpaid=")
                .append(countOfMaturedUnpaid).append(", countOfImmatureUnpaid=").append(countOfImmatureUnpaid)
                .append(", delayForFirstUnpaid=").append(delayForFirstUnpaid).append(", penalty=").append(penalty)
                .append(", totalMaturedUnpaidAmount=").append(totalMaturedUnpaidAmount).append(", status='").append(status)
                .append('\'').append(", automaticPaymentAccountNumber=").append(automaticPaymentAccountNumber)
                .append(", isMine=").append(isMine).append(", loanListStatus=").append(loanListStatus)
                .append(", isPayable=").append(isPayable).append(", currency=").append(currency)
                .append(", totalPaidAmount='").append(totalPaidAmount).append('\'').append(", totalUnpaidAmount='").append(totalUnpaidAmount).append('\'')
                .append(", loanRows=").append(GeneralDto.arrayToString(loanRows))
                .append('}').toString();
    }

    /**
     * The order below must match read line for line. Adding, removing or moving a write without
     * the same change in read shifts every later value, for example a double being read where an
     * int was written.
     */
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // Null strings are sent as the empty string so Serializer always receives a String; status
        // is the only string in this method passed without that substitution.
        Serializer.serialize((loanNumber != null) ? loanNumber : "", out);
        out.writeDouble(amount);
        Serializer.serialize(status, out);
        out.writeInt(countOfPaid);
        out.writeInt(countOfMaturedUnpaid);
        out.writeInt(countOfImmatureUnpaid);
        // delayForFirstUnpaid is written after the three counts even though it is declared before
        // them; read follows this stream order, not the field order.
        out.writeInt(delayForFirstUnpaid);
        out.writeDouble(penalty);
        out.writeDouble(totalMaturedUnpaidAmount);
        Serializer.serialize((automaticPaymentAccountNumber != null) ? automaticPaymentAccountNumber : "", out);
        out.writeBoolean(isMine);
        out.writeBoolean(isPayable);
        Serializer.serialize((loanListStatus != null) ? loanListStatus : "", out);
        Serializer.serialize((currency != null) ? currency : "", out);
        Serializer.serialize((totalPaidAmount != null) ? totalPaidAmount : "", out);
        Serializer.serialize((totalUnpaidAmount != null) ? totalUnpaidAmount : "", out);
        int length;
        // A null loanRows array and an empty one both produce a count of 0 with no elements, so
        // the receiver cannot tell them apart.
        if (loanRows != null && loanRows.length > 0) {
            length = loanRows.length;
            out.writeInt(length);
            LoanRowDto loanRowDto;
            for (int i = 0; i < length; i++) {
                loanRowDto = loanRows[i];
                // Each row inherits this DTO's length-prefix flag before being handed to
                // writeElementOfArray with the same flag; rows must be non-null because the flag
                // is set on each one.
                loanRowDto.setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, loanRowDto, isWritingTheLengthOfArrayElement());
            }
        } else {
            out.writeInt(0);
        }
    }

    /**
     * Reads the fields in the exact order write produced them, starting with the GeneralDto part
     * through super.read; each string is whatever Serializer.deserialize returns, cast to String.
     */
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        loanNumber = (String) Serializer.deserialize(in);
        amount = in.readDouble();
        status = (String) Serializer.deserialize(in);
        countOfPaid = in.readInt();
        countOfMaturedUnpaid = in.readInt();
        countOfImmatureUnpaid = in.readInt();
        delayForFirstUnpaid = in.readInt();
        penalty = in.readDouble();
        totalMaturedUnpaidAmount = in.readDouble();
        automaticPaymentAccountNumber = (String) Serializer.deserialize(in);
        isMine = in.readBoolean();
        isPayable = in.readBoolean();
        loanListStatus = (String) Serializer.deserialize(in);
        currency = (String) Serializer.deserialize(in);
        totalPaidAmount = (String) Serializer.deserialize(in);
        totalUnpaidAmount = (String) Serializer.deserialize(in);
        int length = in.readInt();
        // A count of 0 or less leaves loanRows untouched, so on a fresh object it stays null. For
        // example, a loan written with no rows reads back with getLoanRows() returning null,
        // whereas the list DTOs always build an array. Negative counts are not rejected here.
        if (length > 0) {
            // Rows are collected in a Vector and then copied into an array sized by the number
            // actually read, which equals length when the loop completes.
            Vector elements = new Vector();
            LoanRowDto loanRowDto;
            for (int i = 0; i < length; i++) {
                loanRowDto = new LoanRowDto();
                Serializer.readElementOfArray(in, loanRowDto);
                elements.addElement(loanRowDto);
            }
            loanRows = new LoanRowDto[elements.size()];
            elements.copyInto(loanRows);
        }
    }

    /**
     * Constant identifying this type to the serialization layer; other DTOs return different
     * values, such as 96 for LoanRowDto.
     */
    public short getSerialVersionId() {
        return 25;
    }
}
