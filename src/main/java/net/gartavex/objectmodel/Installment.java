/*
 * Holds one loan installment, built either from a stored row or from a LoanRowDto, and persisted
 * through getContentValues. Its three amounts share one currency. The setters only assign and
 * never mark the entity changed. saveChanges writes the row and notifies the installment
 * repository only when asked to.
 */
package net.gartavex.objectmodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnolin.ebank.mobilebanking.api.dto.LoanRowDto;

import java.math.BigDecimal;
import java.util.Date;

import net.gartavex.data.DataContext;
import net.gartavex.data.Entity;

public class Installment extends Entity {
    private String loanNumber;
    private PayStatus payStatus;
    private Amount penaltyAmount;
    private Amount unpaidAmount;
    private Amount payedAmount;
    private int delayDay;
    private Date payDate;


    public Installment(Cursor reader) {
        super(reader);

        loanNumber = reader.getString(reader.getColumnIndex("loanNumber"));
        // Restores the status from the text that getContentValues writes with toString, so
        // PayStatus.getPayStatus must accept that text.
        payStatus = PayStatus.getPayStatus(reader.getString(reader.getColumnIndex("payStatus")));
        // All three amounts use the same currencyId column; BigDecimal parsing throws
        // NumberFormatException on non-numeric text.
        penaltyAmount = new Amount(new BigDecimal(
                reader.getString(reader.getColumnIndex("penaltyAmount"))),
                reader.getInt(reader.getColumnIndex("currencyId")));
        unpaidAmount = new Amount(new BigDecimal(
                reader.getString(reader.getColumnIndex("unpaidAmount"))),
                reader.getInt(reader.getColumnIndex("currencyId")));
        payedAmount = new Amount(new BigDecimal(
                reader.getString(reader.getColumnIndex("payedAmount"))),
                reader.getInt(reader.getColumnIndex("currencyId")));
        delayDay = reader.getInt(reader.getColumnIndex("delayDay"));
        // The date is read back from millisecond text.
        payDate = new Date(Long.parseLong(reader.getString(reader.getColumnIndex("payDate"))));
    }

    /**
     * The loan number comes from the caller rather than the DTO. payDate is taken as given, and
     * getContentValues calls getTime on it, so it must not be null when saving.
     */
    public Installment(LoanRowDto loanRowDto, String loanNumber, Currency currency) {
        this.loanNumber = loanNumber;
        this.payStatus = PayStatus.getPayStatus(loanRowDto.getPayStatus());
        this.penaltyAmount = new Amount(new BigDecimal(loanRowDto.getPenaltyAmount()), currency);
        this.unpaidAmount = new Amount(new BigDecimal(loanRowDto.getUnpaidAmount()), currency);
        this.payedAmount = new Amount(new BigDecimal(loanRowDto.getPayedAmount()), currency);
        this.delayDay = loanRowDto.getDelayDay();
        this.payDate = loanRowDto.getPayDate();

    }

    /**
     * Leaves every field null, and getContentValues dereferences payStatus, the amounts and
     * payDate.
     */
    public Installment() {

    }

    @Override
    public void saveChanges(boolean notifyEntityObservers, boolean notifyRepositoryObservers) {
        boolean result =
                DataContext.getCurrent().update(null
                        ,InstallmentRepository.getCurrent().getTableName(), this);

        // The change flag is cleared only after a successful update when entity observers are not
        // to be notified.
        if (hasChanged() && result && !notifyEntityObservers)
            clearChanged();
        // The repository hears about the save only on request, and it receives null in place of
        // the item when the update failed.
        if (notifyRepositoryObservers)
            InstallmentRepository.getCurrent().itemChanged(!result ? null : this, true);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("loanNumber", loanNumber);
        values.put("payStatus", payStatus.toString());
        values.put("penaltyAmount", String.valueOf(penaltyAmount.getValue()));
        values.put("unpaidAmount", String.valueOf(unpaidAmount.getValue()));
        values.put("payedAmount", String.valueOf(payedAmount.getValue()));
        // The currency is taken from the paid amount, since all three amounts share it.
        values.put("currencyid", payedAmount.getCurrency().getId());
        values.put("delayDay", delayDay);
        values.put("payDate", String.valueOf(payDate.getTime()));
        return values;
    }

    @Override
    public String[] getColumnNames() {
        // _id first, followed by the columns that the cursor constructor reads.
        return new String[]{
                "_id",
                "loanNumber",
                "payStatus",
                "penaltyAmount",
                "unpaidAmount",
                "payedAmount",
                "currencyId",
                "delayDay",
                "payDate",
        };
    }

    public String getLoanNumber() {
        return loanNumber;
    }

    public void setLoanNumber(String loanNumber) {
        this.loanNumber = loanNumber;
    }

    public PayStatus getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(PayStatus payStatus) {
        this.payStatus = payStatus;
    }

    public Amount getPenaltyAmount() {
        return penaltyAmount;
    }

    public void setPenaltyAmount(Amount penaltyAmount) {
        this.penaltyAmount = penaltyAmount;
    }

    public Amount getUnpaidAmount() {
        return unpaidAmount;
    }

    public void setUnpaidAmount(Amount unpaidAmount) {
        this.unpaidAmount = unpaidAmount;
    }

    public Amount getPayedAmount() {
        return payedAmount;
    }

    public void setPayedAmount(Amount payedAmount) {
        this.payedAmount = payedAmount;
    }

    public int getDelayDay() {
        return delayDay;
    }

    public void setDelayDay(int delayDay) {
        this.delayDay = delayDay;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }
}
