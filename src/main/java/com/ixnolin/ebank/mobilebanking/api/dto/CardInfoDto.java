/*
 * A single-field bean whose accessors are spelled getPAN and setPAN; the raw number is returned
 * only by getPAN and never appears in toString.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

/**
 * Card part of a JSON request: the card number, under the key "pan". BatchBillPaymentRequestDto
 * builds on it.
 */
public class CardInfoDto {

    private String pan;

    public String getPAN() {
        return pan;
    }

    public void setPAN(String pan) {
        this.pan = pan;
    }

    /**
     * The card number is masked, as everywhere it is logged.
     */
    @Override
    public String toString() {
        return "CardInfoDto{" + "pan='" + LogProvider.maskPan(pan) + '\'' + '}';
    }
}
