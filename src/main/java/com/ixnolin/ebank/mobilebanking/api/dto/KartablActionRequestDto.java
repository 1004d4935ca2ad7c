/*
 * Request payload that names a kartabl entry, the action requested on it and a free-text note, on
 * top of the fields of ConstraintRequestDto. It adds no stream methods of its own; these fields
 * have plain accessors only.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

public class KartablActionRequestDto extends ConstraintRequestDto {
    private String kartablId;
    private String requestedAction;
    private String note;

    public String getRequestedAction() {
        return requestedAction;
    }

    public void setRequestedAction(String requestedAction) {
        this.requestedAction = requestedAction;
    }

    public String getKartablId() {
        return kartablId;
    }

    public void setKartablId(String kartablId) {
        this.kartablId = kartablId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
