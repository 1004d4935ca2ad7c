/*
 * Carries an array of DepositBalanceDto after the GeneralDto fields. write sends a count and then
 * each element, first copying this object's isWritingTheLengthOfArrayElement onto the element so
 * its optional tail is written to match. read rejects a negative count and builds every element
 * fresh before collecting them into an array.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DepositBalancesDto extends GeneralDto {
    private DepositBalanceDto[] depositBalances;

    public DepositBalanceDto[] getDepositBalances() {
        return depositBalances;
    }

    public void setDepositBalances(DepositBalanceDto[] depositBalances) {
        this.depositBalances = depositBalances;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // Null and empty arrays both go out as a count of 0 and read back as an empty array.
        out.writeInt(depositBalances != null ? depositBalances.length : 0);
        if (depositBalances != null) {
            for (int i = 0; i < depositBalances.length; i++) {
                // Without this copy an element would write with its own flag and could omit the
                // blocked amount, null markers and currency that DepositBalanceDto.read always
                // expects.
                depositBalances[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, depositBalances[i], isWritingTheLengthOfArrayElement());
            }
        }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        int length = in.readInt();
        // A negative count signals a misaligned stream and stops the read with an IOException
        // before any element is built.
        if (length < 0) {
            throw new IOException("Invalid array length: " + length);
        }
        List<DepositBalanceDto> items = new ArrayList<DepositBalanceDto>();
        for (int i = 0; i < length; i++) {
            DepositBalanceDto item = new DepositBalanceDto();
            Serializer.readElementOfArray(in, item);
            items.add(item);
        }
        depositBalances = items.toArray(new DepositBalanceDto[items.size()]);
    }

    @Override
    public short getSerialVersionId() {
        return 17;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("DepositBalancesDto{").append("depositBalances=").append(depositBalances == null ? null : arrayToString(depositBalances)).append('}').toString();
    }
}
