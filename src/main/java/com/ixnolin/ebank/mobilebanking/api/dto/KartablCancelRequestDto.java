/*
 * Plain holder for a cancel request, made of the kartabl entry id and a note. It extends no DTO
 * base and has no stream methods.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

public class KartablCancelRequestDto {
    private String kartablId;
    private String note;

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
