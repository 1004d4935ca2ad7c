/*
 * A plain bean with no stream methods, nesting a CardInfoDto and holding the amount as a
 * BigDecimal.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import java.math.BigDecimal;

/**
 * JSON parameter of HARIM: the card, the amount and the process type (a ProcessType name).
 */
public class HarimRequestDto {

    private CardInfoDto cardInfoDto;
    /**
     * BigDecimal keeps a decimal amount such as 1250.50 exact, with no binary rounding.
     */
    private BigDecimal amount;
    private String processType;

    public CardInfoDto getCardInfoDto() {
        return cardInfoDto;
    }

    public void setCardInfoDto(CardInfoDto cardInfoDto) {
        this.cardInfoDto = cardInfoDto;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    @Override
    public String toString() {
        // Includes cardInfoDto through its own toString, which masks the card number.
        return "HarimRequestDto{" +
                "cardInfoDto=" + cardInfoDto +
                ", amount=" + amount +
                ", processType='" + processType + '\'' +
                '}';
    }
}
