/*
 * Carries the id assigned to a registered device, sent as one string after the GeneralDto base
 * fields. Null is written as "".
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RegisterDeviceDto extends GeneralDto {

    private String registeredDeviceId;


    public String getRegisteredDeviceId() {
        return registeredDeviceId;
    }

    public void setRegisteredDeviceId(String registeredDeviceId) {
        this.registeredDeviceId = registeredDeviceId;
    }

    @Override
    public String toString() {
        return "RegisterDeviceDto{" +
                "registeredDeviceId='" + registeredDeviceId + '\'' +
                '}';
    }

    /**
     * Writes the base fields before the id, which read also expects first.
     */
    @Override
    public void write(DataOutputStream outputStream) throws IOException {
        super.write(outputStream);
        Serializer.serialize(registeredDeviceId != null ? registeredDeviceId : "", outputStream);
    }

    /**
     * Expects a String to follow the base fields; any other deserialized type throws
     * ClassCastException.
     */
    @Override
    public void read(DataInputStream inputStream) throws IOException {
        super.read(inputStream);
        registeredDeviceId = (String) Serializer.deserialize(inputStream);
    }

    @Override
    public short getSerialVersionId() {
        return 106;
    }
}
