/*
 * Mutable holder for one report row. Setters take the mapped values and getters return them
 * unchanged, except getFullName, which builds a display name from the two name parts each time it
 * is called.
 */
package net.gartavex.objectmodel;

import java.util.Date;

/**
 * One row of the RTGS transfer report, mapped from the server's transfer detail.
 */
public class RtgsTransferDetailModel {

    private String referenceNumber;
    /**
     * The Date reference is stored as passed, so the caller and this object share the same mutable
     * instance.
     */
    private Date registerDate;
    private String sourceNumber;
    private String destinationNumber;
    private String firstName;
    private String lastName;
    private BankModel destinationBank;
    private Amount amount;
    private RtgsTransferStatus status;
    private String transferConfirmNumber;

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public String getSourceNumber() {
        return sourceNumber;
    }

    public void setSourceNumber(String sourceNumber) {
        this.sourceNumber = sourceNumber;
    }

    public String getDestinationNumber() {
        return destinationNumber;
    }

    public void setDestinationNumber(String destinationNumber) {
        this.destinationNumber = destinationNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * First and last name joined by one space; a missing or empty part is left out, so a
     * transfer without names gives "".
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();
        // trim().isEmpty() treats a blank name like a missing one, and the trimmed text is what
        // gets appended.
        if (firstName != null && !firstName.trim().isEmpty())
            builder.append(firstName.trim());
        if (lastName != null && !lastName.trim().isEmpty()) {
            // The space goes in only when a first name was written, so a last name alone has no
            // leading space. For example, first " A " and last " B " give "A B"; first "" and last
            // "B" give "B".
            if (builder.length() > 0)
                builder.append(' ');
            builder.append(lastName.trim());
        }
        return builder.toString();
    }

    public BankModel getDestinationBank() {
        return destinationBank;
    }

    public void setDestinationBank(BankModel destinationBank) {
        this.destinationBank = destinationBank;
    }

    public Amount getAmount() {
        return amount;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    public RtgsTransferStatus getStatus() {
        return status;
    }

    public void setStatus(RtgsTransferStatus status) {
        this.status = status;
    }

    public String getTransferConfirmNumber() {
        return transferConfirmNumber;
    }

    public void setTransferConfirmNumber(String transferConfirmNumber) {
        this.transferConfirmNumber = transferConfirmNumber;
    }
}
