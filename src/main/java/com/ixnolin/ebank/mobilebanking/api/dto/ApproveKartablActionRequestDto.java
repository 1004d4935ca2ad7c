/*
 * Adds a free-text note and a numeric request id to what ConstraintRequestDto carries, and defines
 * no write or read of its own.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

public class ApproveKartablActionRequestDto extends ConstraintRequestDto {
    private String note;
    private long  requestId;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getRequestId() { return requestId; }

    public void setRequestId(long requestId) { this.requestId = requestId; }
}
