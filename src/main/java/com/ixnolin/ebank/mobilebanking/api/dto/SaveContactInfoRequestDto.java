/*
 * One contact entry of a save request, turned into JSON by field name: a title, the value, a free
 * note and the type of the value.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

/**
 * One contact info of a SAVECONTACT request; contactInfoType is deposit, card, loan or iban.
 */
public class SaveContactInfoRequestDto {

    private String title;
    private String value;
    private String note;
    /**
     * Plain text; nothing here checks it against the four allowed types.
     */
    private String contactInfoType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getContactInfoType() {
        return contactInfoType;
    }

    public void setContactInfoType(String contactInfoType) {
        this.contactInfoType = contactInfoType;
    }

    @Override
    public String toString() {
        // Lists all four fields, printing a null as the word null.
        return "SaveContactInfoRequestDto{" +
                "title='" + title + '\'' +
                ", value='" + value + '\'' +
                ", note='" + note + '\'' +
                ", contactInfoType='" + contactInfoType + '\'' +
                '}';
    }
}
