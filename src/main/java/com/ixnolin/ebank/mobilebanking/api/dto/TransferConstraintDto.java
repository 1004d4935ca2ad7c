/*
 * Holds the transfer limits for one service: the minimum and maximum amount, and what remains for
 * today and for this month. It is encoded as a fixed sequence of primitives after the GeneralDto
 * fields. The write and read methods list the same fields in the same order, so any change to one
 * must be mirrored in the other.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TransferConstraintDto extends GeneralDto {

    private double minTransferAmount;
    private double maxTransferAmount;
    private double remainingToday;
    private double remainingThisMonth;

    // kept only so the serialized layout stays compatible with older servers
    private double forBackwardCompatibility1;
    /**
     * These slots have no accessors, so write sends 0.0 unless read has filled them. Whatever was
     * read is written back unchanged.
     */
    private double forBackwardCompatibility2;
    private double forBackwardCompatibility3;

    /**
     * This field is written last, after the three padding doubles. Moving it in one method but not
     * the other would shift every following read.
     */
    private long serviceId;

    public double getRemainingToday() {
        return remainingToday;
    }

    public void setRemainingToday(double remainingToday) {
        this.remainingToday = remainingToday;
    }

    public double getRemainingThisMonth() {
        return remainingThisMonth;
    }

    public void setRemainingThisMonth(double remainingThisMonth) {
        this.remainingThisMonth = remainingThisMonth;
    }

    public double getMaxTransferAmount() {
        return maxTransferAmount;
    }

    public void setMaxTransferAmount(double maxTransferAmount) {
        this.maxTransferAmount = maxTransferAmount;
    }

    public double getMinTransferAmount() {
        return minTransferAmount;
    }

    public void setMinTransferAmount(double minTransferAmount) {
        this.minTransferAmount = minTransferAmount;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public String toString() {
        // The maximum amount is labelled maxTransferAmountToOtherDeposit here, not by its field
        // name.
        return "TransferConstraintDto{" +
                "serviceId=" + serviceId +
                ", minTransferAmount=" + minTransferAmount +
                ", maxTransferAmountToOtherDeposit=" + maxTransferAmount +
                ", remainingToday=" + remainingToday +
                ", remainingThisMonth=" + remainingThisMonth +
                '}';
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        // The body adds seven doubles and one long to the superclass bytes: 7 × 8 + 8 = 64 bytes.
        super.write(dataOutputStream);
        dataOutputStream.writeDouble(minTransferAmount);
        dataOutputStream.writeDouble(maxTransferAmount);
        dataOutputStream.writeDouble(remainingToday);
        dataOutputStream.writeDouble(remainingThisMonth);

        dataOutputStream.writeDouble(forBackwardCompatibility1);
        dataOutputStream.writeDouble(forBackwardCompatibility2);
        dataOutputStream.writeDouble(forBackwardCompatibility3);

        dataOutputStream.writeLong(serviceId);
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);
        // The reads follow exactly the same sequence as write: four limit values, three padding
        // values, then the service id.
        minTransferAmount = dataInputStream.readDouble();
        maxTransferAmount = dataInputStream.readDouble();
        remainingToday = dataInputStream.readDouble();
        remainingThisMonth = dataInputStream.readDouble();

        forBackwardCompatibility1 = dataInputStream.readDouble();
        forBackwardCompatibility2 = dataInputStream.readDouble();
        forBackwardCompatibility3 = dataInputStream.readDouble();

        serviceId = dataInputStream.readLong();
    }

    @Override
    public short getSerialVersionId() {
        return 35;
    }
}
