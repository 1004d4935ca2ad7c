/*
 * Describes an IBAN by its bank name, a one-byte type and its holders, which are kept as an array
 * of UserInfoDto, and moves them over data streams. After the GeneralDto part, write sends the
 * bank name, the type byte, an int count and then each holder, and read takes in the same sequence
 * to rebuild the array. Before each holder is written, it gets the per-element length flag that is
 * set on this object.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IbanInfoDto extends GeneralDto {
    private UserInfoDto[] usersInfo;
    private byte ibanType;
    private String bankName;

    public UserInfoDto[] getUsersInfo() {
        return usersInfo;
    }

    public void setUsersInfo(UserInfoDto[] usersInfo) {
        this.usersInfo = usersInfo;
    }

    public byte getIbanType() {
        return ibanType;
    }

    public void setIbanType(byte ibanType) {
        this.ibanType = ibanType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void write(DataOutputStream dataOutputStream) throws IOException {
        super.write(dataOutputStream);
        Serializer.serialize(bankName != null ? bankName : "",dataOutputStream);
        dataOutputStream.writeByte(ibanType);
        // The count comes before the elements so that read knows how many holders follow; a null
        // array is sent as count 0 and comes back as an empty array, not null.
        dataOutputStream.writeInt(usersInfo != null ? usersInfo.length : 0);
        if (usersInfo != null) {
            for (int i = 0; i < usersInfo.length; i++) {
                // The flag is copied first so that the holder and writeElementOfArray agree on
                // whether a length is written for this element.
                usersInfo[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(dataOutputStream, usersInfo[i], isWritingTheLengthOfArrayElement());
            }
        }
    }

    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);
        bankName= (String) Serializer.deserialize(dataInputStream);
        ibanType=dataInputStream.readByte();
        int length = dataInputStream.readInt();
        // A negative count from the stream is rejected with an IOException before any holder is
        // created.
        if (length < 0) {
            throw new IOException("Invalid array length: " + length);
        }
        List<UserInfoDto> list = new ArrayList<UserInfoDto>();
        for (int i = 0; i < length; i++) {
            UserInfoDto userInfo = new UserInfoDto();
            Serializer.readElementOfArray(dataInputStream, userInfo);
            list.add(userInfo);
        }
        usersInfo = list.toArray(new UserInfoDto[list.size()]);
    }

    public short getSerialVersionId() {
        return 80;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("IbanInfoDto");
        sb.append("{bankName='").append(bankName).append('\'');
        sb.append("ibanType='").append(ibanType).append('\'');
        sb.append("usersInfo='").append(usersInfo == null ? null : GeneralDto.arrayToString(usersInfo)).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
