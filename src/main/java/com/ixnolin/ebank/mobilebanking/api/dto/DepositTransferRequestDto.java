/*
 * Plain request holder for a deposit-to-deposit transfer: source and destination deposit, an
 * additional document, a pay id and the amount, on top of what ConstraintRequestDto carries.
 * Unlike DepositTransferDto it has no stream read or write of its own. It keeps the amount as a
 * BigDecimal rather than a Double.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import java.math.BigDecimal;

public class DepositTransferRequestDto extends ConstraintRequestDto {
    private String sourceDeposit;
    private String destinationDeposit;
    private String additionalDocument;
    private String payId;

    private BigDecimal amount;

    public String getAdditionalDocument() {
        return additionalDocument;
    }

    public void setAdditionalDocument(String additionalDocument) {
        this.additionalDocument = additionalDocument;
    }

    public String getDestinationDeposit() {
        return destinationDeposit;
    }

    public void setDestinationDeposit(String destinationDeposit) {
        this.destinationDeposit = destinationDeposit;
    }

    public String getSourceDeposit() {
        return sourceDeposit;
    }

    public void setSourceDeposit(String sourceDeposit) {
        this.sourceDeposit = sourceDeposit;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
