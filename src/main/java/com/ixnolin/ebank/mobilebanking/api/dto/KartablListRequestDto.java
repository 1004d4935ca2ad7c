/*
 * Holds the kartabl status that a list request asks for, with a toString that prints it in quotes.
 * It has no stream methods and extends no DTO base.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

public class KartablListRequestDto {
    private String requestedKartablStatus;

    public String getRequestedKartablStatus() {
        return requestedKartablStatus;
    }

    public void setRequestedKartablStatus(String requestedKartablStatus) {
        this.requestedKartablStatus = requestedKartablStatus;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("KartablListRequestDto");
        sb.append("{requestedKartablStatus='").append(requestedKartablStatus).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
