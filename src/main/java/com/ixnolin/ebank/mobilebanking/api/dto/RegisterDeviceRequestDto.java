/*
 * Bean of five strings describing the app instance and device, turned into JSON by field name;
 * each is sent as text exactly as set.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

/**
 * JSON parameter of REGISTERDEVICE.
 */
public class RegisterDeviceRequestDto {

    /**
     * The instance id is sent as given; this class neither creates nor checks it.
     */
    private String instanceId;
    private String applicationName;
    /**
     * Text, not a number, so any version form the app uses is sent unchanged.
     */
    private String applicationVersionNumber;
    private String deviceModel;
    private String operatingSystem;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationVersionNumber() {
        return applicationVersionNumber;
    }

    public void setApplicationVersionNumber(String applicationVersionNumber) {
        this.applicationVersionNumber = applicationVersionNumber;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }
}
