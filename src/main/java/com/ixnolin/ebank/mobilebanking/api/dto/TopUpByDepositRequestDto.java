/*
 * Bean for topping up a phone from a deposit: the source deposit, the phone number and the amount,
 * sent as JSON keys by field name.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import java.math.BigDecimal;

/**
 * JSON parameter of DEPOSITTOPUP.
 */
public class TopUpByDepositRequestDto {

    private String sourceDeposit;
    private String phoneNumber;
    /**
     * Sent as an exact decimal number, not as text.
     */
    private BigDecimal amount;

    public String getSourceDeposit() {
        return sourceDeposit;
    }

    public void setSourceDeposit(String sourceDeposit) {
        this.sourceDeposit = sourceDeposit;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
