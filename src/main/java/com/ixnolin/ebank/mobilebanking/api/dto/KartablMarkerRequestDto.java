/*
 * Plain holder for the id of one kartabl entry in a marker request, with no stream methods.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

public class KartablMarkerRequestDto {
    private String kartablId;

    public String getKartablId() {
        return kartablId;
    }

    public void setKartablId(String kartablId) {
        this.kartablId = kartablId;
    }
}
