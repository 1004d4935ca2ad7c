/*
 * Request bean whose five fields have plain getters and setters and are printed in full by
 * toString for logging. Nothing is checked here, so an unset string stays null and an unset
 * version is 0.
 */
package net.gartavex.exchange.LogConfigService.dto;

/**
 * Body of the "logConfig" call: who is asking for a log configuration. Gson names the JSON keys
 * after these fields.
 */
public class LogConfigRequestDto {

    /**
     * Zero unless set, since an int has no null.
     */
    private int version;
    private String appName;
    private String bankName;
    private String mobileOS;
    /**
     * Renaming this field changes the JSON key sent, because Gson takes keys from field names.
     */
    private String mobileVesion;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getMobileOS() {
        return mobileOS;
    }

    public void setMobileOS(String mobileOS) {
        this.mobileOS = mobileOS;
    }

    public String getMobileVesion() {
        return mobileVesion;
    }

    public void setMobileVesion(String mobileVesion) {
        this.mobileVesion = mobileVesion;
    }

    @Override
    public String toString() {
        return "LogConfigRequestDto{" +
                "version=" + version +
                ", appName=" + appName +
                ", bankName=" + bankName +
                ", mobileOS=" + mobileOS +
                ", mobileVesion=" + mobileVesion +
                '}';
    }
}
