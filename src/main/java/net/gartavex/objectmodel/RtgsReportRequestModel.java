/*
 * Mutable filter bean with no defaults: every field starts null, which means no filter. The dates
 * are boxed Long rather than long so that null can mean an open bound instead of 0.
 */
package net.gartavex.objectmodel;

/**
 * The filters of one RTGS report search. Every filter is optional; RequestFactory.filterRtgsList
 * leaves a null bank or status out of the request.
 */
public class RtgsReportRequestModel {

    /**
     * Stored as given; nothing is trimmed or checked here.
     */
    private String depositNumber;
    /**
     * The chosen bank as a BankModel, code and name together; null means any bank.
     */
    private BankModel bank;
    private Long fromDate;
    private Long toDate;
    private String referenceNumber;
    /**
     * Null means any status.
     */
    private RtgsTransferStatus status;

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public BankModel getBank() {
        return bank;
    }

    public void setBank(BankModel bank) {
        this.bank = bank;
    }

    /**
     * Epoch milliseconds, or null for no lower bound.
     */
    public Long getFromDate() {
        return fromDate;
    }

    public void setFromDate(Long fromDate) {
        this.fromDate = fromDate;
    }

    /**
     * Epoch milliseconds, or null for no upper bound.
     */
    public Long getToDate() {
        return toDate;
    }

    public void setToDate(Long toDate) {
        this.toDate = toDate;
    }

    /**
     * The transfer's serial, which the report screens call its reference number.
     */
    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public RtgsTransferStatus getStatus() {
        return status;
    }

    public void setStatus(RtgsTransferStatus status) {
        this.status = status;
    }
}
