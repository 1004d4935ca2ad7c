/*
 * Plain holder for a ticket, several one-time-password fields and a second password, with getters
 * and setters only. Unlike the other classes here, it has no binary read or write and extends no
 * DTO base.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

public class ConstraintRequestDto {

    private String ticket;
    private String otp;
    private String otpSync;
    private String otpChallenge;
    private String otpChallengeIdentifier;
    private String secondPassword;

    public String getSecondPassword() {
        return secondPassword;
    }

    public void setSecondPassword(String secondPassword) {
        this.secondPassword = secondPassword;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    /**
     * Returns null when otpSync was never set. The exact value "OtpSync<null" is
     * returned as the text "null", not as a null reference.
     */
    public String getOtpSync() {
        if ("OtpSync<null".equals(otpSync))
            return "null";
        else
            return otpSync;
    }

    /**
     * Stores the value as given. The marker translation happens only in getOtpSync, so the field
     * itself still holds the marker text.
     */
    public void setOtpSync(String otpSync) {
        this.otpSync = otpSync;
    }

    public String getOtpChallenge() {
        return otpChallenge;
    }

    public void setOtpChallenge(String otpChallenge) {
        this.otpChallenge = otpChallenge;
    }

    public String getOtpChallengeIdentifier() {
        return otpChallengeIdentifier;
    }

    public void setOtpChallengeIdentifier(String otpChallengeIdentifier) {
        this.otpChallengeIdentifier = otpChallengeIdentifier;
    }
}
