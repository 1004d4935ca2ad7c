/*
 * Credentials bean serialized to JSON by field name, so the four field names are the keys the
 * server reads, and renaming one changes its key.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

/**
 * JSON parameter of the loginjson command. Gson writes the fields by name and leaves
 * out nulls, so a login without a device id has no deviceId key.
 */
public class LoginRequestDto {

    private String username;
    private String password;
    /**
     * Sent as text exactly as set; this class checks none of its values.
     */
    private String loginType;
    private String deviceId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
