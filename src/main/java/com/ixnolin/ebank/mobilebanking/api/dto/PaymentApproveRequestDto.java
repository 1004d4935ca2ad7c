/*
 * Adds a deposit number to the inherited constraint request and gives it a toString that masks
 * credentials for logging.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

public class PaymentApproveRequestDto extends ConstraintRequestDto {

    private String depositNumber;

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String paymentDepositNumber) {
        this.depositNumber = paymentDepositNumber;
    }

    @Override
    public String toString() {
        // When non-null, each inherited credential (second password, ticket, OTP, OTP sync) goes
        // through LogProvider.fullMask; otherwise it prints as null. Only depositNumber prints as
        // stored.
        return "PaymentApproveRequestDto{" +
                "secondPassword='" + (getSecondPassword() == null ? null : LogProvider.fullMask(getSecondPassword())) + '\'' +
                ", ticket='" + (getTicket() == null ? null : LogProvider.fullMask(getTicket())) + '\'' +
                ", otpPassword='" + (getOtp() == null ? null : LogProvider.fullMask(getOtp())) + '\'' +
                ", otpSync='" + (getOtpSync() != null ? LogProvider.fullMask(getOtpSync()) : null) + '\'' +
                ", depositNumber='" + depositNumber + '\'' +
                '}';
    }
}
