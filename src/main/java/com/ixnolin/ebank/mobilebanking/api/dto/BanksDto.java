/*
 * Carries a list of BankDto entries and a total record count. write emits GeneralDto's part, the
 * element count, each element and then the total as a long; read consumes them in that order.
 * Unlike the other list DTOs here, the count comes before the total, and the total is a primitive
 * long.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BanksDto extends GeneralDto {

    private BankDto[] bankDtos;
    private long totalRecord;

    @Override
	public void write(DataOutputStream outputStream) throws IOException {
        super.write(outputStream);
        if (bankDtos != null && bankDtos.length > 0) {
            outputStream.writeInt(bankDtos.length);
            for (int i = 0; i < bankDtos.length; i++) {
                // Copies this container's length flag onto each element before writing it, so
                // every element carries the same flag value as the container.
                bankDtos[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(outputStream, bankDtos[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            outputStream.writeInt(0);
        }
        outputStream.writeLong(totalRecord);
    }

    @Override
	public void read(DataInputStream inputStream) throws IOException {
        super.read(inputStream);
        int length = inputStream.readInt();
        // A count of zero or less skips the loop and leaves bankDtos untouched, which is null on a
        // fresh instance, so an empty array that is written out reads back as null.
        if (length > 0) {
            List<BankDto> list = new ArrayList<BankDto>();
            for (int i = 0; i < length; i++) {
                BankDto bankDto = new BankDto();
                Serializer.readElementOfArray(inputStream, bankDto);
                list.add(bankDto);
            }
            bankDtos = list.toArray(new BankDto[list.size()]);
        }
        totalRecord = inputStream.readLong();
    }

    @Override
	public short getSerialVersionId() {
        return 124;
    }

    /**
     * @return the totalRecord
     */
    public long getTotalRecord() {
        return totalRecord;
    }

    /**
     * @param totalRecord the totalRecord to set
     */
    public void setTotalRecord(long totalRecord) {
        this.totalRecord = totalRecord;
    }

    /**
     * @return the bankDtos
     */
    public BankDto[] getBankDtos() {
        return bankDtos;
    }

    /**
     * @param bankDtos the bankDtos to set
     */
    public void setBankDtos(BankDto[] bankDtos) {
        this.bankDtos = bankDtos;
    }
}
