/*
 * Wraps a list of CurrencyRateDto with a total-record count. write emits the GeneralDto part, the
 * element count, each element through Serializer.writeElementOfArray, and finally totalRecords.
 * read mirrors that order, so totalRecords sits after the array rather than before it as in the
 * contact container.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CurrencyRatesDto extends GeneralDto {
    private CurrencyRateDto[] currencyRates;
    private int totalRecords;

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public CurrencyRateDto[] getCurrencyRates() {
        return currencyRates;
    }

    public void setCurrencyRates(CurrencyRateDto[] currencyRates) {
        this.currencyRates = currencyRates;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        // A null array is written as a count of 0, and read turns that count into an empty array,
        // not null.
        out.writeInt(currencyRates != null ? currencyRates.length : 0);
        if (currencyRates != null) {
            for (int i = 0; i < currencyRates.length; i++) {
                // The parent's flag is passed to writeElementOfArray only; it is not copied onto
                // the element itself.
                Serializer.writeElementOfArray(out, currencyRates[i], isWritingTheLengthOfArrayElement());
            }
        }
        out.writeInt(totalRecords);
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        int length = in.readInt();
        // A negative count can only come from a corrupt or misaligned stream, so read fails here
        // instead of building a list.
        if (length < 0) {
            throw new IOException("Invalid array length: " + length);
        }
        List<CurrencyRateDto> items = new ArrayList<CurrencyRateDto>();
        for (int i = 0; i < length; i++) {
            CurrencyRateDto item = new CurrencyRateDto();
            Serializer.readElementOfArray(in, item);
            items.add(item);
        }
        currencyRates = items.toArray(new CurrencyRateDto[items.size()]);
        // The total is read only after every element has been consumed, matching its position at
        // the end of write.
        totalRecords = in.readInt();
    }

    @Override
    public short getSerialVersionId() {
        return 15;
    }

    @Override
    public String toString() {
        // Only the rate array is printed; totalRecords and the parent's fields do not appear.
        return new StringBuffer().append("CurrencyRatesDto{").append("currencyRates=").append(currencyRates == null ? null : arrayToString(currencyRates)).append('}').toString();
    }
}
