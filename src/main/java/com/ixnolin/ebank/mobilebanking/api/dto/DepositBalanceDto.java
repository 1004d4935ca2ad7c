/*
 * Reports one deposit's balance figures, currency, transaction date, the user's permission and the
 * deposit number, in a binary layout that preserves null amounts. write always emits the two
 * balances, the date, the permission and the number. It adds the blocked amount, three null
 * markers and the currency only when isWritingTheLengthOfArrayElement is true. read always
 * consumes the full layout, so it lines up only with streams written with that flag set.
 * DepositBalancesDto sets the flag on each element before writing it.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class DepositBalanceDto extends BaseDto {

    /**
     * this is balance of this <code>Deposit</code>
     */
    private Double balance;

    /**
     * available balance of the <code>Deposit</code>
     */
    private Double availableBalance;

    /**
     * This is the blocked amount of the <code>Deposit</code>
     */
    private Double blockedAmount;

    /**
     * currency of the amounts
     */
    private String currency;

    private Date transactionDate;

    /**
     * permission of the user on this <code>Deposit</code>
     */
    private Boolean permission;
    private String depositNumber;

    public Boolean getPermission() {
        return permission;
    }

    public void setPermission(Boolean permission) {
        this.permission = permission;
    }

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public Double getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(Double availableBalance) {
        this.availableBalance = availableBalance;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public Double getBlockedAmount() {
        return blockedAmount;
    }

    public void setBlockedAmount(Double blockedAmount) {
        this.blockedAmount = blockedAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        // The three amounts are never printed; each shows as ENCODED. Only currency, date,
        // permission and number appear with their values.
        return new StringBuffer().append("DepositBalanceDto{").append("\n  balance=ENCODED").append("\n, availableBalance=ENCODED").append("\n, blockedAmount=ENCODED").append("\n, currency").append(currency).append('\n').append(", transactionDate=").append(transactionDate).append('\n').append(", permission=").append(permission).append('\n').append(", depositNumber='").append(depositNumber).append('\'').append('}').toString();
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // A null Double is written as 0 here and marked later. For example, a null balance writes
        // 0.0 now and true at its marker, so read ends with null, not 0.0.
        out.writeDouble(balance != null ? balance : 0);
        out.writeDouble(availableBalance != null ? availableBalance : 0);
        // A null date is sent as 0 milliseconds, and read treats 0 as no date, so a Date exactly
        // at the epoch also comes back as null.
        out.writeLong(getTransactionDate() != null ? getTransactionDate().getTime() : 0);
        // A null permission goes out as false and reads back as Boolean.FALSE, so null and false
        // merge after a round trip.
        out.writeBoolean(permission == null ? false : permission);
        Serializer.serialize(depositNumber != null ? depositNumber : "", out);
        if (isWritingTheLengthOfArrayElement()) {
            // The blocked amount uses the same zero-plus-marker scheme as the balances but appears
            // only in the flagged layout.
            out.writeDouble(blockedAmount != null ? blockedAmount : 0);
            out.writeBoolean(balance == null);
            out.writeBoolean(availableBalance == null);
            out.writeBoolean(blockedAmount == null);
            Serializer.serialize(currency != null ? currency : "", out);
        }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        balance = new Double(in.readDouble());
        availableBalance = new Double(in.readDouble());
        // transactionDate is assigned only when time is non-zero, so on a reused object an earlier
        // date survives an incoming 0.
        long time = in.readLong();
        if (time != 0) {
            transactionDate = new Date(time);
        }
        permission = new Boolean(in.readBoolean());
        depositNumber = (String) Serializer.deserialize(in);
        // The three Double fields first receive the placeholder values written for nulls; the
        // markers below decide whether they stay.
        blockedAmount = new Double(in.readDouble());
        // Each marker undoes its placeholder when the writer had a null. The markers come in the
        // order write emitted them: balance, availableBalance, blockedAmount.
        if(in.readBoolean())
            balance = null;
        if(in.readBoolean())
            availableBalance = null;
        if(in.readBoolean())
            blockedAmount = null;
        currency = (String) Serializer.deserialize(in);
    }

    @Override
    public short getSerialVersionId() {
        return 16;
    }
}
