/*
 * Holds the transfer limits for one transfer type: minimum and maximum per transfer, the amount
 * still allowed today and this month, and when the limits were taken. An instance is built from a
 * TransferConstraintDto after a network reply, from the '#'-joined registry string that
 * TransferConstraints.persist writes, or with only the type set when nothing is stored.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;

import com.ixnolin.ebank.mobilebanking.api.dto.TransferConstraintDto;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import net.gartavex.StringHelper;
import net.gartavex.Validator;
import net.gartavex.data.Entity;

public final class TransactionConstraints extends Entity {

    public TransactionConstraints(TransferType transferType) {setTransferType(transferType);}

    /**
     * Fields are read by position. Index 0 holds the type name and is skipped because the type
     * comes as an argument. Example: "ACH#10#5000#2000#9000#123" gives min 10, max 5000, day 2000,
     * month 9000 and updatedAt 123 ms. Fewer than six parts throw ArrayIndexOutOfBoundsException,
     * and a non-numeric part throws NumberFormatException.
     */
    public TransactionConstraints(String data, TransferType transferType) {
        String[] list = StringHelper.split(data, "#");
        setTransferType(transferType);
        setTransferMinAmount(new BigDecimal(list[1]));
        setTransferMaxAmount(new BigDecimal(list[2]));
        setMaxAmountParJour(new BigDecimal(list[3]));
        setMaxAmountParMois(new BigDecimal(list[4]));
        setUpdatedAt(new Date(Long.parseLong(list[5])));
    }

    /**
     * The daily and monthly fields take the DTO's remaining amounts, and updatedAt is the moment
     * of construction.
     */
    public TransactionConstraints(TransferConstraintDto dto, TransferType transferType) {
        setTransferType(transferType);
        setTransferMinAmount(new BigDecimal(dto.getMinTransferAmount()));
        setTransferMaxAmount(new BigDecimal(dto.getMaxTransferAmount()));
        setMaxAmountParJour(new BigDecimal(dto.getRemainingToday()));
        setMaxAmountParMois(new BigDecimal(dto.getRemainingThisMonth()));
        setUpdatedAt(Calendar.getInstance().getTime());
    }

    private TransferType _transferType = TransferType.NON;

    public TransferType getTransferType() {
        return _transferType;
    }

    public void setTransferType(TransferType value) {
        this._transferType = value;
    }

    private BigDecimal _transferMinAmount = (BigDecimal) Validator.getNullValue(BigDecimal.class);

    public BigDecimal getTransferMinAmount() {
        return _transferMinAmount;
    }

    public void setTransferMinAmount(BigDecimal value) {
        this._transferMinAmount = value;
    }

    private BigDecimal _transferMaxAmount = (BigDecimal) Validator.getNullValue(BigDecimal.class);

    public BigDecimal getTransferMaxAmount() {
        return _transferMaxAmount;
    }

    public void setTransferMaxAmount(BigDecimal value) {
        this._transferMaxAmount = value;
    }

    private BigDecimal _maxAmountParJour = (BigDecimal) Validator.getNullValue(BigDecimal.class);

    public BigDecimal getMaxAmountParJour() {
        return _maxAmountParJour;
    }

    public void setMaxAmountParJour(BigDecimal value) {
        this._maxAmountParJour = value;
    }

    private BigDecimal _maxAmountParMois = (BigDecimal) Validator.getNullValue(BigDecimal.class);

    public BigDecimal getMaxAmountParMois() {
        return _maxAmountParMois;
    }

    public void setMaxAmountParMois(BigDecimal value) {
        this._maxAmountParMois = value;
    }

    private Date _updatedAt = (Date) Validator.getNullValue(Date.class);

    public Date getUpdatedAt() {
        return _updatedAt;
    }

    public void setUpdatedAt(Date value) {
        this._updatedAt = value;
    }

    /**
     * Reports no columns; in this package the values are stored as a registry string instead.
     */
    @Override
    public String[] getColumnNames() {
        return new String[0];
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {

    }
}
