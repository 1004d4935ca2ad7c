/*
 * Represents one instalment row of a loan and reads and writes it as a flat sequence: four
 * strings, the delay in days as an int, then the pay date as epoch milliseconds. Its write and
 * read do not call the superclass methods, so its part of the stream starts directly with
 * payStatus.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class LoanRowDto extends BaseDto {
    private String payStatus;
    private String penaltyAmount;
    private String unpaidAmount;
    private String payedAmount;
    private int delayDay;
    private Date payDate;

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPenaltyAmount() {
        return penaltyAmount;
    }

    public void setPenaltyAmount(String penaltyAmount) {
        this.penaltyAmount = penaltyAmount;
    }

    public String getUnpaidAmount() {
        return unpaidAmount;
    }

    public void setUnpaidAmount(String unpaidAmount) {
        this.unpaidAmount = unpaidAmount;
    }

    public String getPayedAmount() {
        return payedAmount;
    }

    public void setPayedAmount(String payedAmount) {
        this.payedAmount = payedAmount;
    }

    public int getDelayDay() {
        return delayDay;
    }

    public void setDelayDay(int delayDay) {
        this.delayDay = delayDay;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public void write(DataOutputStream out) throws IOException {
        // Null strings go out as the empty string so Serializer always gets a String.
        Serializer.serialize((payStatus != null) ? payStatus : "", out);
        Serializer.serialize((penaltyAmount != null) ? penaltyAmount : "", out);
        Serializer.serialize((unpaidAmount != null) ? unpaidAmount : "", out);
        Serializer.serialize((payedAmount != null) ? payedAmount : "", out);
        out.writeInt(delayDay);
        // A missing date is sent as 0 milliseconds.
        out.writeLong((payDate != null) ? payDate.getTime() : 0);
    }

    public void read(DataInputStream in) throws IOException {
        payStatus = (String) Serializer.deserialize(in);
        penaltyAmount = (String) Serializer.deserialize(in);
        unpaidAmount = (String) Serializer.deserialize(in);
        payedAmount = (String) Serializer.deserialize(in);
        delayDay = in.readInt();
        long payDateLong = in.readLong();
        // Only positive values restore a date. A value of 0 means absent, and any time before the
        // epoch (negative milliseconds) is also dropped. In both cases payDate keeps its previous
        // value, which is null on a freshly constructed row such as those LoanDto.read creates.
        if (payDateLong > 0)
            payDate = new Date(payDateLong);
    }

    @Override
    public String toString() {
        return new StringBuffer().append("LoanRowDto{").append("payStatus='").append(payStatus).append('\'')
                .append(", penaltyAmount=").append(penaltyAmount).append(", unpaidAmount=").append(unpaidAmount)
                .append(", payedAmount=").append(payedAmount).append(", delayDay=").append(delayDay)
                .append(", payDate=").append(payDate).append('}').toString();
    }

    /**
     * Type constant handed to the serialization layer. LoanDto reads rows into new LoanRowDto
     * instances purely by position, so this class's write and read must stay in step.
     */
    public short getSerialVersionId() {
        return 96;
    }
}
