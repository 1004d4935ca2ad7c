/*
 * Carries a user's first and last name as two Serializer strings, written and read in that order
 * with no superclass part. A null name is written as an empty string.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UserInfoDto extends BaseDto {

    private String firstName;
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        Serializer.serialize(firstName != null ? firstName : "", dataOutputStream);
        Serializer.serialize(lastName != null ? lastName : "", dataOutputStream);
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        // The first name is read first because write emits it first. Swapping either side would
        // swap the two names.
        firstName = (String) Serializer.deserialize(dataInputStream);
        lastName = (String) Serializer.deserialize(dataInputStream);
    }

    @Override
    public short getSerialVersionId() {
        return 79;
    }

    @Override
    public String toString() {
        return "UserInfoDto{" +
                "firstName='" + firstName + '\'' +
                ", lastName=" + lastName +
                '}';
    }
}
