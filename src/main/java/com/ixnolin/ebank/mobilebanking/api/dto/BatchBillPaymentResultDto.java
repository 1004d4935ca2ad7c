/*
 * Records the result of paying one bill within a batch: bill and payment ids, whether it finished
 * completely, a problem type, and optionally the card payment details. write sends the three
 * strings and the flag in a fixed order, then a presence boolean before the nested
 * CardBillPaymentDto, and read consumes exactly that sequence. The nested object is written and
 * read through its own write and read, not through the Serializer array helpers. Neither method
 * calls the superclass write or read.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BatchBillPaymentResultDto extends GeneralDto {
    private String billId;
    private String payId;
    private CardBillPaymentDto billPaymentDTO;
    private boolean doneCompletely;
    private String problemType;

    /**
     * Fixed type identifier; each numbered DTO in this set returns a different value.
     */
    public short getSerialVersionId() {
        return 117;
    }

    /**
     * @return Returns the billId.
     */
    public String getBillId() {
        return billId;
    }

    /**
     * @param billId The billId to set.
     */
    public void setBillId(String billId) {
        this.billId = billId;
    }

    /**
     * @return Returns the payId.
     */
    public String getPayId() {
        return payId;
    }

    /**
     * @param payId The payId to set.
     */
    public void setPayId(String payId) {
        this.payId = payId;
    }

    /**
     * @return Returns the billPaymentDTO.
     */
    public CardBillPaymentDto getBillPaymentDTO() {
        return billPaymentDTO;
    }

    /**
     * @param billPaymentDTO The billPaymentDTO to set.
     */
    public void setBillPaymentDTO(CardBillPaymentDto billPaymentDTO) {
        this.billPaymentDTO = billPaymentDTO;
    }

    /**
     * @return Returns the doneCompletely.
     */
    public boolean isDoneCompletely() {
        return doneCompletely;
    }

    /**
     * @param doneCompletely The doneCompletely to set.
     */
    public void setDoneCompletely(boolean doneCompletely) {
        this.doneCompletely = doneCompletely;
    }

    /**
     * @return Returns the problemType.
     */
    public String getProblemType() {
        return problemType;
    }

    /**
     * @param problemType The problemType to set.
     */
    public void setProblemType(String problemType) {
        this.problemType = problemType;
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        // Null ids and a null problem type are written as empty strings.
        Serializer.serialize(billId != null ? billId : "", dataOutputStream);
        Serializer.serialize(payId != null ? payId : "", dataOutputStream);
        dataOutputStream.writeBoolean(doneCompletely);
        Serializer.serialize(problemType != null ? problemType : "", dataOutputStream);
        // The presence flag tells read whether nested payment data follows; without it the reader
        // could not know where this element ends.
        dataOutputStream.writeBoolean(billPaymentDTO != null);
        if (billPaymentDTO != null) {
            billPaymentDTO.write(dataOutputStream);
        }
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        billId = (String) Serializer.deserialize(dataInputStream);
        payId = (String) Serializer.deserialize(dataInputStream);
        doneCompletely = dataInputStream.readBoolean();
        problemType = (String) Serializer.deserialize(dataInputStream);
        // When false, billPaymentDTO is left as it was, null on a fresh instance.
        boolean hasReadBillPaymentDTO = dataInputStream.readBoolean();
        if (hasReadBillPaymentDTO) {
            // A new instance replaces any existing reference before its fields are read.
            billPaymentDTO = new CardBillPaymentDto();
            billPaymentDTO.read(dataInputStream);
        }
    }

    @Override
    public String toString() {
        // Includes the nested payment's own toString, or "null" when there is none.
        return (new StringBuffer()).append("BatchBillPaymentResultDto{billId='").append(billId).append('\'')
                .append(", payId='").append(payId).append('\'').append(", doneCompletely=").append(doneCompletely)
                .append(" ,billPaymentDTO=")
                .append((billPaymentDTO == null) ? null : billPaymentDTO.toString())
                .append(", problemType='").append(problemType).append('\'').append('}')
                .toString();
    }
}
