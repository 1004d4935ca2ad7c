/*
 * Holds seven string values as a plain bean with getters and setters and no stream reading or
 * writing of its own. Its only logic is toString, which builds log text where six of the fields go
 * through LogProvider.fullMask and destinationName is shown as stored.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

public class AchApproveDto {
    private String secondPassword;
    private String ticket;
    private String otpSync;
    private String otpPassword;
    private String otpChallenge;
    private String destinationName;
    private String otpChallengeIdentifier;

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

    public String getOtpSync() {
        return otpSync;
    }

    public void setOtpSync(String otpSync) {
        this.otpSync = otpSync;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getOtpPassword() {
        return otpPassword;
    }

    public void setOtpPassword(String otpPassword) {
        this.otpPassword = otpPassword;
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

    @Override
    public String toString() {
        // Each sensitive field is checked for null first, so LogProvider.fullMask only ever
        // receives a non-null value, and a missing field prints as the text null between quotes,
        // for example secondPassword='null'. The otpChallengeIdentifier test is written the other
        // way round but has the same effect. destinationName skips fullMask, so any new sensitive
        // field added here needs its own null-guarded fullMask call.
        return "AchApproveDto{" +
                "secondPassword='" + (secondPassword == null ? null : LogProvider.fullMask(secondPassword)) + '\'' +
                ", ticket='" + (ticket == null ? null : LogProvider.fullMask(ticket)) + '\'' +
                ", otpPassword='" + (otpPassword == null ? null : LogProvider.fullMask(otpPassword)) + '\'' +
                ", otpSync='" + (otpSync == null ? null : LogProvider.fullMask(otpSync)) + '\'' +
                ", otpChallenge='" + (otpChallenge == null ? null : LogProvider.fullMask(otpChallenge))+'\'' +
                ", otpChallengeIdentifier='" + (otpChallengeIdentifier != null?LogProvider.fullMask(otpChallengeIdentifier):null ) +'\'' +
                ", destinationName='" + destinationName + '\'' +
        '}';
    }
}
