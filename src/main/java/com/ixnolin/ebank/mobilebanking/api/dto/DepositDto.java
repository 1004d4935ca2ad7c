/*
 * Describes one deposit: its number, group, currency, IBAN, status, cheque flag, string balances,
 * nickname, and the booleans userAsset, canBeSource and canBeDestination. write always sends
 * number, group and currency, and sends the remaining ten fields only when
 * isWritingTheLengthOfArrayElement is true. read always consumes all thirteen, so it stays aligned
 * only with streams written with the flag set. The byte constants name status values and the int
 * constants name group values, but neither field is checked against them.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Balances here are kept and serialized as strings, unlike the Double amounts of
 * DepositBalanceDto, so no number conversion happens during serialization.
 */
public class DepositDto extends BaseDto {

    //status of the deposit

    public static final byte CLOSE = 0;
    /**
     * These status codes fit the byte status field. setStatus accepts any byte, so values outside
     * this set also pass through write and read unchanged.
     */
    public static final byte OPEN = 1;
    public static final byte NEGATIVE_BLOCK = 2;
    public static final byte POSITIVE_BLOCK = 3;
    public static final byte BLOCK = 4;
    public static final byte RESTING = 5;
    public static final byte OLD = 6;
    public static final byte OPENING = 7;
    public static final byte UNKNOWN = 8;

    /**
     * Group type of the deposit
     */
    public static final int SHORT_ACCOUNT = 8;

    /**
     * These group codes are compared with group, which write sends as an int with null mapped to
     * 0. A missing group therefore reads back as the same value as JARI.
     */
    public static final int OTHERS = 3;
    public static final int JARI = 0;
    public static final int EDARE_SHODE = 4;
    public static final int PASANDAZ = 7;
    public static final int SPECIAL_LONG_ACCOUNT = 2;
    public static final int LONG_ACCOUNT = 9;
    public static final int ANDOKHTE_ACCOUNT = 5;
    public static final int SPECIAL_SHORT_ACCOUNT = 6;

    /**
     * this is number for a <code>Deposit</code>
     */
    private String number;

    /**
     * this it the group number of the deposit
     */
    private Integer group;

    /**
     * currency of the deposit
     */
    private String currency;

    /**
     * the iban of this Deposit
     */
    private String ibanNumber;

    /**
     * the status of the deposit
     */
    private byte status;

    /**
     * whether cheque is a withdrawal method of this deposit
     */
    private boolean isChequeAsWithdrawalMethod;

    /**
     * this is balance of this <code>Deposit</code>
     */
    private String balance;

    /**
     * available balance of the <code>Deposit</code>
     */
    private String availableBalance;

    /**
     * This is the blocked amount of the <code>Deposit</code>
     */
    private String blockBalance;

    /**
     * This is the user defined name for the deposit
     */
    private String nikeName;

    private boolean userAsset;

    private boolean canBeSource;

    private boolean canBeDestination;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Integer getGroup() {
        return group;
    }

    public void setGroup(Integer group) {
        this.group = group;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getIbanNumber() {
        return ibanNumber;
    }

    public void setIbanNumber(String ibanNumber) {
        this.ibanNumber = ibanNumber;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public boolean isChequeAsWithdrawalMethod() {
        return isChequeAsWithdrawalMethod;
    }

    public void setChequeAsWithdrawalMethod(boolean chequeAsWithdrawalMethod) {
        isChequeAsWithdrawalMethod = chequeAsWithdrawalMethod;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public String getBlockBalance() {
        return blockBalance;
    }

    public void setBlockBalance(String blockBalance) {
        this.blockBalance = blockBalance;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public boolean isUserAsset() {
        return userAsset;
    }

    public void setUserAsset(boolean userAsset) {
        this.userAsset = userAsset;
    }

    /**
     * The getter has neither an is nor a get prefix, so JavaBeans-style introspection will not
     * report canBeSource or canBeDestination as properties.
     */
    public boolean canBeSource() {
        return canBeSource;
    }

    public void setCanBeSource(boolean canBeSource) {
        this.canBeSource = canBeSource;
    }

    public boolean canBeDestination() {
        return canBeDestination;
    }

    public void setCanBeDestination(boolean canBeDestination) {
        this.canBeDestination = canBeDestination;
    }

    @Override
    public String toString() {
        // Balances are printed as the stored strings. toString does not mask them the way
        // DepositBalanceDto does.
        return new StringBuffer().append("DepositDto{").append("number='").append(number).append('\'').append(", group=").append(group).append(", currency=").append(currency).append(", ibanNumber=").append(ibanNumber).append(", status=").append(status).append(", isChequeAsWithdrawalMethod=").append(isChequeAsWithdrawalMethod).append(", balance=").append(balance).append(", availableBalance=").append(availableBalance).append(", blockBalance=").append(blockBalance).append(", nikeName=").append(nikeName).append(", userAsset=").append(userAsset).append(", canBeSource='").append(canBeSource).append('\'').append(", canBeSource='").append(canBeDestination).append('\'').append('}').toString();
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // This fixed head of number, group and currency is present in both layouts; everything in
        // the branch below is optional on the write side.
        Serializer.serialize(number != null ? number : "", out);
        // A null group is sent as 0, and read always wraps the value in an Integer, so after a
        // round trip group is never null.
        out.writeInt(group != null ? group.intValue() : 0);
        Serializer.serialize(currency != null ? currency : "", out);
        // The tail is written only with the flag set. read has no matching check, so a stream
        // written without the flag would leave read consuming bytes that belong to whatever
        // follows.
        if (isWritingTheLengthOfArrayElement()) {
            Serializer.serialize(ibanNumber != null ? ibanNumber : "", out);
            // status goes out as one raw byte and is taken back with readByte, so any value from
            // -128 to 127 survives as is.
            out.writeByte(status);
            out.writeBoolean(isChequeAsWithdrawalMethod);
            Serializer.serialize(balance != null ? balance : "", out);
            Serializer.serialize(availableBalance != null ? availableBalance : "", out);
            Serializer.serialize(blockBalance != null ? blockBalance : "", out);
            Serializer.serialize(nikeName != null ? nikeName : "", out);
            out.writeBoolean(userAsset);
            out.writeBoolean(canBeSource);
            out.writeBoolean(canBeDestination);
        }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        number = (String) Serializer.deserialize(in);
        group = new Integer(in.readInt());
        currency = (String) Serializer.deserialize(in);
        // From here read assumes the flagged layout: ten fields in exactly the order of the write
        // branch, starting with the IBAN string and ending with canBeDestination.
        ibanNumber = (String) Serializer.deserialize(in);
        status = in.readByte();
        isChequeAsWithdrawalMethod = in.readBoolean();
        balance = (String) Serializer.deserialize(in);
        availableBalance = (String) Serializer.deserialize(in);
        blockBalance = (String) Serializer.deserialize(in);
        nikeName = (String) Serializer.deserialize(in);
        userAsset = in.readBoolean();
        canBeSource = in.readBoolean();
        canBeDestination = in.readBoolean();
    }

    @Override
    public short getSerialVersionId() {
        return 18;
    }
}
