/*
 * Holds a batch of bill payment entries together with verification settings (a verification flag,
 * an email, a phone number and an expiration timeout) on top of the fields inherited from
 * CardInfoDto. It adds no serialization code of its own.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

public class BatchBillPaymentRequestDto extends CardInfoDto {

    /**
     * Stored and returned by reference, so later changes a caller makes to the array are visible
     * here.
     */
    private BatchBillPaymentInfoDto[] batchBillPaymentInfoDTOs;
    /**
     * Boxed, like the timeout below, so null stays distinct from false or zero.
     */
    private Boolean requireVerification;
    private String email;
    private String phoneNumber;
    private Long verificationExpirationTimeOut;

    public BatchBillPaymentInfoDto[] getBatchBillPaymentInfoDTOs() {
        return batchBillPaymentInfoDTOs;
    }

    public void setBatchBillPaymentInfoDTOs(BatchBillPaymentInfoDto[] batchBillPaymentInfoDTOs) {
        this.batchBillPaymentInfoDTOs = batchBillPaymentInfoDTOs;
    }

    public Boolean getRequireVerification() {
        return requireVerification;
    }

    public void setRequireVerification(Boolean requireVerification) {
        this.requireVerification = requireVerification;
    }

    public Long getVerificationExpirationTimeOut() {
        return verificationExpirationTimeOut;
    }

    public void setVerificationExpirationTimeOut(Long verificationExpirationTimeOut) {
        this.verificationExpirationTimeOut = verificationExpirationTimeOut;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
