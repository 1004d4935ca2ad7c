/*
 * Bean whose fields become the JSON keys of a cardless cash registration: title, receiver mobile
 * number, source deposit, amount and the owner flag.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import java.math.BigDecimal;

/**
 * JSON parameter of REGISTERCARDLESSCASH.
 */
public class RegisterCardlessCashRequestDto {

    private String title;
    private String receiverMobileNumber;
    private String depositNumber;
    /**
     * A BigDecimal, so the amount goes into the JSON as an exact decimal number rather than text.
     */
    private BigDecimal amount;
    /**
     * A primitive, so it is always sent; left unset it goes as false.
     */
    private boolean requestForOwner;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReceiverMobileNumber() {
        return receiverMobileNumber;
    }

    public void setReceiverMobileNumber(String receiverMobileNumber) {
        this.receiverMobileNumber = receiverMobileNumber;
    }

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public boolean isRequestForOwner() {
        return requestForOwner;
    }

    public void setRequestForOwner(boolean requestForOwner) {
        this.requestForOwner = requestForOwner;
    }
}
