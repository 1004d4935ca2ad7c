/*
 * Bean with one key, deviceId, naming the registered device to remove.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

/**
 * JSON parameter of REMOVEDEVICE.
 */
public class RemoveDeviceRequestDto {

    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
