/*
 * Holds the data for saving a contact: an id, native and foreign names, email, mobile and a list
 * of further contact entries. It has no serialization methods and does not extend GeneralDto. Its
 * toString puts the fields into ModernToStringBuilderImpl and returns the builder's text.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.utilites.ModernToStringBuilderImpl;

public class SaveContactDataRequestDto {
    private String saveContactId;
    private String name;
    private String lastName;
    private String foreignName;
    private String foreignLastName;
    private String email;
    private String mobile;
    /**
     * A plain array with no count or framing of its own; it may be null, and toString handles that
     * case.
     */
    private SaveContactInfoRequestDto[] saveContactInfoRequestDto;

    public String getSaveContactId() {
        return saveContactId;
    }

    public void setSaveContactId(String saveContactId) {
        this.saveContactId = saveContactId;
    }

    public SaveContactInfoRequestDto[] getSaveContactInfoRequestDto() {
        return saveContactInfoRequestDto;
    }

    public void setSaveContactInfoRequestDto(SaveContactInfoRequestDto[] saveContactInfoRequestDto) {
        this.saveContactInfoRequestDto = saveContactInfoRequestDto;
    }

    public String getForeignLastName() {
        return foreignLastName;
    }

    public void setForeignLastName(String foreignLastName) {
        this.foreignLastName = foreignLastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getForeignName() {
        return foreignName;
    }

    public void setForeignName(String foreignName) {
        this.foreignName = foreignName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Adds each field under a label, in a fixed order, and returns the builder's text.
     */
    @Override
    public String toString() {
        ModernToStringBuilderImpl modernToString = new ModernToStringBuilderImpl(this);
        // super here is Object, so this adds the class name followed by an @ sign and the
        // hexadecimal hash code, not any GeneralDto fields.
        modernToString.append("superClass", super.toString());
        // String.valueOf turns a null id into the text "null" before append sees it, while the
        // other fields are passed as they are.
        modernToString.append("saveContactId", String.valueOf(saveContactId));
        modernToString.append("name", name);
        modernToString.append("lastName", lastName);
        modernToString.append("foreignName", foreignName);
        modernToString.append("foreignLastName", foreignLastName);
        modernToString.append("email", email);
        modernToString.append("mobile", mobile);
        // GeneralDto.arrayToString is called statically because this class does not inherit it; a
        // null array is passed as null.
        modernToString.append("ContactInfoDto", saveContactInfoRequestDto == null ? null : GeneralDto.arrayToString(saveContactInfoRequestDto));
        return modernToString.toString();
    }
}
