/*
 * Plain bean that Gson turns into the request's JSON parameter, with phoneNumber as its only key;
 * it has no binary form.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

/**
 * JSON parameter of PREVIEWHB: the phone number whose bills are listed.
 */
public class HotBillingPreviewsRequestDto {

    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
