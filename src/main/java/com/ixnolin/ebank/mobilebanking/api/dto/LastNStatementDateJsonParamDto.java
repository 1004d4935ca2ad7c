/*
 * Filter and paging bean for a deposit statement query, turned into JSON by field name, so
 * renaming a field changes the key the server sees.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import java.math.BigDecimal;

/**
 * JSON parameter of FILTERDEPOSITSTATEMENT. The keys pageCount and pageOffset are matched in
 * the request URL by HttpClient.updateCachedPages, so they keep these names and stay numbers;
 * unset filters are null and left out of the JSON.
 */
public class LastNStatementDateJsonParamDto {

    private String depositNumber;
    /**
     * An int, so it is always in the JSON; left unset it goes as 0.
     */
    private int pageCount;
    private int pageOffset;
    private String description;
    private String actionType;
    /**
     * Bounds of the amount filter; as BigDecimal they go into the JSON as exact decimal numbers,
     * not as text.
     */
    private BigDecimal minimumAmount;
    private BigDecimal maximumAmount;
    private String payId;
    /**
     * Boxed Long, unlike the int paging fields, so that an unset date can be null and be dropped
     * from the JSON.
     */
    private Long fromDate;
    private Long toDate;

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public BigDecimal getMinimumAmount() {
        return minimumAmount;
    }

    public void setMinimumAmount(BigDecimal minimumAmount) {
        this.minimumAmount = minimumAmount;
    }

    public BigDecimal getMaximumAmount() {
        return maximumAmount;
    }

    public void setMaximumAmount(BigDecimal maximumAmount) {
        this.maximumAmount = maximumAmount;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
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
}
