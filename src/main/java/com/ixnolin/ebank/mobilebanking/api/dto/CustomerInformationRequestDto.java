/*
 * Plain request holder naming the product to look up by card PAN, deposit number, loan number or
 * IBAN. It has no serialization methods and extends no DTO base. Nothing here enforces which
 * fields are set, so several may be filled or none.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

public class CustomerInformationRequestDto {

    // for Card
    private String cardPan;
    // for Deposit
    private String depositNumber;
    // for loan
    private String loanNumber;
    //for iban
    private String iban;

    public String getCardPan() {
        return cardPan;
    }

    public void setCardPan(String cardPan) {
        this.cardPan = cardPan;
    }

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public String getLoanNumber() {
        return loanNumber;
    }

    public void setLoanNumber(String loanNumber) {
        this.loanNumber = loanNumber;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }
}
