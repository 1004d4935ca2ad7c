/*
 * Bean with one key, referenceId, naming the cardless cash request whose message is sent again.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

/**
 * JSON parameter of RESENDCARDLESSCASHMMESSAGE.
 */
public class ResendCardlessCashMessageRequestDto {

    private String referenceId;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }
}
