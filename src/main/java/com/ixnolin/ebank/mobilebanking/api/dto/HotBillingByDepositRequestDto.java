/*
 * Plain holder for a phone number and a hot-number flag. Unlike the other DTOs here, it extends
 * nothing and has no stream read or write methods.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

public class HotBillingByDepositRequestDto {

    private String phoneNumber;
    private boolean isHotNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isHotNumber() {
        return isHotNumber;
    }

    public void setHotNumber(boolean hotNumber) {
        isHotNumber = hotNumber;
    }

    @Override
    public String toString() {
        return "HotBillingByDepositRequestDto{" + "isHotNumber='" + isHotNumber + '\'' +
                ", phoneNumber=" + phoneNumber +
                '}';
    }
}
