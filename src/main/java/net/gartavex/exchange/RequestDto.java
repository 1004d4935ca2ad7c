/*
 * Mutable holder for three strings: mobile OS, app version and bank name. They are set and read
 * only through plain accessors, and toString prints all three.
 */
package net.gartavex.exchange;

public class RequestDto {

    private String mobileOS;
    private String mobileVesion;
    private String bankName;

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

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }


    /**
     * String concatenation prints unset fields as null, for example RequestDto{mobileOS=Android,
     * mobileVesion=null, bankName=null}.
     */
    @Override
    public String toString() {
        return "RequestDto{" +
                "mobileOS=" + mobileOS +
                ", mobileVesion=" + mobileVesion +
                ", bankName=" + bankName +
                '}';
    }
}
