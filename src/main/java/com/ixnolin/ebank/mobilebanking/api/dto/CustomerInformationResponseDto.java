/*
 * Has no fields or stream methods of its own, so GeneralDto's write and read apply unchanged; only
 * its id and its toString prefix set it apart.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

/**
 * Registered under its id in SerialVersionIds, which loads every registered class; no caller
 * reads a field of it, so it carries the header only.
 */
public class CustomerInformationResponseDto extends GeneralDto {

    @Override
    public short getSerialVersionId() {
        return 119;
    }

    @Override
    public String toString() {
        return "CustomerInformationResponseDto{" + super.toString() + '}';
    }
}
