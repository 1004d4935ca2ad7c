/*
 * Holds flags saying whether OTP, a second password or a ticket is required for a service, plus
 * OTP challenge data, and moves them over a binary stream. write and read call the parent first
 * and then handle exactly the three private flags in the same order, so both methods must change
 * together. The challenge fields are neither written nor read here; TopUpByDepositDto appends them
 * itself after its own data. toString gives no class name or braces, and TopUpByDepositDto embeds
 * it inside its own string.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ServiceConstraintDto extends GeneralDto {

    private boolean otpConstraint;
    private boolean secondPasswordConstraint;
    private boolean ticketConstraint;
    /**
     * Protected, unlike the three flags above, so subclasses can read and write these challenge
     * fields directly in their own read and write.
     */
    protected boolean otpChallengeConstraint;
    protected String otpChallengeParam1;
    protected String otpChallengeParam2;
    protected String otpChallengeIdentifier;

    public boolean isOtpConstraint() {
        return otpConstraint;
    }

    public void setOtpConstraint(boolean otpConstraint) {
        this.otpConstraint = otpConstraint;
    }

    public boolean isSecondPasswordConstraint() {
        return secondPasswordConstraint;
    }

    public void setSecondPasswordConstraint(boolean secondPasswordConstraint) {
        this.secondPasswordConstraint = secondPasswordConstraint;
    }

    public boolean isTicketConstraint() {
        return ticketConstraint;
    }

    public void setTicketConstraint(boolean ticketConstraint) {
        this.ticketConstraint = ticketConstraint;
    }

    public String getOtpChallengeParam1() {
        return otpChallengeParam1;
    }

    public void setOtpChallengeParam1(String otpChallengeParam) {
        this.otpChallengeParam1 = otpChallengeParam;
    }

    public boolean isOtpChallengeConstraint() {
        return otpChallengeConstraint;
    }

    public void setOtpChallengeConstraint(boolean otpChallengeConstraint) {
        this.otpChallengeConstraint = otpChallengeConstraint;
    }

    public String getOtpChallengeParam2() {
        return otpChallengeParam2;
    }

    public void setOtpChallengeParam2(String otpChallengeParam2) {
        this.otpChallengeParam2 = otpChallengeParam2;
    }

    public String getOtpChallengeIdentifier() {
        return otpChallengeIdentifier;
    }

    public void setOtpChallengeIdentifier(String otpChallengeIdentifier) {
        this.otpChallengeIdentifier = otpChallengeIdentifier;
    }

    @Override
    public String toString() {
        // The challenge params and identifier pass through LogProvider.fullMask only when
        // non-null; a null prints as the word null and is never handed to the masker.
        return "otpConstraint='" + otpConstraint + '\'' +
                ",\n\t secondPasswordConstraint='" + secondPasswordConstraint + '\'' +
                ",\n\t ticketConstraint='" + ticketConstraint + '\'' +
                ",\n\t otpChallengeConstraint='" + otpChallengeConstraint + '\'' +
                ",\n\t otpChallengeParam1='" + (otpChallengeParam1 == null ? null : LogProvider.fullMask(otpChallengeParam1)) + '\'' +
                ",\n\t otpChallengeParam2='" + (otpChallengeParam2 == null ? null : LogProvider.fullMask(otpChallengeParam2)) + '\'' +
                ",\n\t otpChallengeIdentifier='" + (otpChallengeIdentifier != null ? LogProvider.fullMask(otpChallengeIdentifier) : null) + '\'';
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // Sent after the parent's data as otp, second password, ticket, one byte each; read must
        // consume them in this same order.
        out.writeBoolean(otpConstraint);
        out.writeBoolean(secondPasswordConstraint);
        out.writeBoolean(ticketConstraint);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        otpConstraint = in.readBoolean();
        secondPasswordConstraint = in.readBoolean();
        ticketConstraint = in.readBoolean();
    }


    /**
     * Constant id 44, distinct from the ids the other DTOs here return.
     */
    @Override
    public short getSerialVersionId() {
        return 44;
    }
}
