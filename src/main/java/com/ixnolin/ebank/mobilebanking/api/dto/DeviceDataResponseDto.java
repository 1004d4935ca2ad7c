/*
 * Wraps a list of DeviceDto records in a GeneralDto response and serializes them after the
 * inherited header fields. write emits the header, an int count, then each device through
 * Serializer.writeElementOfArray. read consumes the same sequence in the same order and rebuilds
 * the array.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceDataResponseDto extends GeneralDto {

    private DeviceDto[] deviceDtos;

    public DeviceDto[] getDeviceDtos() {
        return deviceDtos;
    }

    public void setDeviceDtos(DeviceDto[] deviceDtos) {
        this.deviceDtos = deviceDtos;
    }

    @Override
    public String toString() {
        return "DeviceDataResponseDto{" +
                "\nrecords Number ='" + (deviceDtos == null ? 0 : deviceDtos.length) + '\'' +
                ",\n deviceDtos=" + (deviceDtos == null ? null : GeneralDto.arrayToString(deviceDtos)) +
                '}';
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // A null array is sent as count 0, so the reader gets an empty array back instead of null.
        out.writeInt(deviceDtos != null ? deviceDtos.length : 0);
        if (deviceDtos != null)
            for (int i = 0; i < deviceDtos.length; i++) {
                // Each element takes this object's length-prefix flag before it is written, so the
                // element and the writeElementOfArray call agree on framing. Entries must not be
                // null, since the setter call would throw NullPointerException.
                deviceDtos[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, deviceDtos[i], isWritingTheLengthOfArrayElement());
            }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        int length = in.readInt();
        // A negative count from the stream fails with IOException before any element is read.
        if (length < 0)
            throw new IOException("Invalid array length: " + length);
        List<DeviceDto> devices = new ArrayList<DeviceDto>();
        for (int i = 0; i < length; i++) {
            DeviceDto device = new DeviceDto();
            Serializer.readElementOfArray(in, device);
            devices.add(device);
        }
        deviceDtos = devices.toArray(new DeviceDto[devices.size()]);
    }

    @Override
    public short getSerialVersionId() {
        return 109;
    }
}
