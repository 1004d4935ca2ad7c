/*
 * Wraps an array of cardless cash report records and streams them after the GeneralDto part as an
 * int count followed by each element. A null array is written as count 0 and reads back as an
 * empty array, not null. Each element is written with this object's length-framing flag and read
 * through Serializer.readElementOfArray, which fills one new CardlessCashReportDto per entry.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CardlessCashReportsDto extends GeneralDto {
    private CardlessCashReportDto[] cardlessCashReportDtos;


    public CardlessCashReportDto[] getCardlessCashReportDtos() {
        return cardlessCashReportDtos;
    }

    public void setCardlessCashReportDtos(CardlessCashReportDto[] cardlessCashReportDtos) {
        this.cardlessCashReportDtos = cardlessCashReportDtos;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CardlessCashReportsDto{");
        // The record count shows 0 when the array is null, so the count alone cannot tell null
        // from an empty array.
        sb.append("\nrecords Number ='").append(cardlessCashReportDtos == null ? 0 : cardlessCashReportDtos.length).append('\'');
        sb.append(",\n cardlessCashReportDtos=").append(cardlessCashReportDtos == null ? null : GeneralDto.arrayToString(cardlessCashReportDtos));
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        super.write(dataOutputStream);
        dataOutputStream.writeInt(cardlessCashReportDtos != null ? cardlessCashReportDtos.length : 0);
        if (cardlessCashReportDtos != null) {
            for (int i = 0; i < cardlessCashReportDtos.length; i++) {
                // The element takes this object's framing flag before it is written, so it is
                // framed the same way as the outer array.
                cardlessCashReportDtos[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(dataOutputStream, cardlessCashReportDtos[i], isWritingTheLengthOfArrayElement());
            }
        }
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);
        int length = dataInputStream.readInt();
        // A negative count means a malformed stream and is rejected before the loop runs. A count
        // of 0 produces an empty array.
        if (length < 0) {
            throw new IOException("Invalid array length: " + length);
        }
        Vector items = new Vector();
        for (int i = 0; i < length; i++) {
            CardlessCashReportDto item = new CardlessCashReportDto();
            Serializer.readElementOfArray(dataInputStream, item);
            items.addElement(item);
        }
        cardlessCashReportDtos = new CardlessCashReportDto[items.size()];
        items.copyInto(cardlessCashReportDtos);
    }
    /**
     * getSerialVersionId method
     *
     * @return short
     */
    @Override
    public short getSerialVersionId() {
        return 100;
    }
}
