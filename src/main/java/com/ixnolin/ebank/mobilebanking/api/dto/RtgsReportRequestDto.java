/*
 * Holds the filters for a report query: a deposit number, a bank, a status code, a serial, a time
 * range and an order direction. Unlike most of the DTOs here it does not extend GeneralDto and has
 * no read or write methods, so it only holds values and prints them. Any of its fields may be
 * null.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

public class RtgsReportRequestDto {
    private String depositNumber;
    private BankDto bank;
    private String statusCode;
    private String serial;
    /**
     * The range bounds are boxed Longs, so null can mean that no bound is set; nothing here checks
     * that fromDate is not later than toDate.
     */
    private Long fromDate;
    private Long toDate;
    private String orderDirection;

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public BankDto getBank() {
        return bank;
    }

    public void setBank(BankDto bank) {
        this.bank = bank;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public Long getFromDate() {
        return fromDate;
    }

    public void setFromDate(Long fromDate) {
        this.fromDate = fromDate;
    }

    public Long getToDate() {
        return toDate;
    }

    public void setToDate(Long toDate) {
        this.toDate = toDate;
    }

    public String getOrderDirection() {
        return orderDirection;
    }

    public void setOrderDirection(String orderDirection) {
        this.orderDirection = orderDirection;
    }

    /**
     * The bank is printed through its own toString, and null fields print as null.
     */
    @Override
    public String toString() {
        return "RtgsReportRequestDto{" +
                "depositNumber='" + depositNumber + '\'' +
                ", bank=" + bank +
                ", statusCode='" + statusCode + '\'' +
                ", serial='" + serial + '\'' +
                ", fromDate=" + fromDate +
                ", toDate=" + toDate +
                ", orderDirection='" + orderDirection + '\'' +
                '}';
    }
}
