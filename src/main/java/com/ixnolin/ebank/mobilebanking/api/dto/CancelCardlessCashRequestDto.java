/*
 * A one-field bean holding the reference id, with no stream read or write methods of its own.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

/**
 * JSON parameter of CANCELCARDLESSCASH.
 */
public class CancelCardlessCashRequestDto {

    private String referenceId;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }
}
