/*
 * Carries a card's pan, its currency and a list of card statement entries, and converts them to
 * and from a binary stream. write and read must walk the same sequence: the GeneralDto part, the
 * pan string, an int count followed by that many elements, then the currency string. A null string
 * is written as an empty string. A null array is written as count zero, so after a round trip it
 * comes back as an empty array rather than null.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Mobile Banking card statements dto
 */
public class CardStatementsDto extends GeneralDto {
    /**
     * cards statement
     */
    private CardStatementDto[] cardStatements;
    /**
     * the card's Pan
     */
    private String pan;
    /**
     * the card's currency
     */
    private String currency;


    public String getPan() {
        return pan;
    }

    /**
     * Sets the value of the pan property.
     *
     * @param pan Object to set the value of pan property.
     */
    public void setPan(String pan) {
        this.pan = pan;
    }

    public CardStatementDto[] getCardStatements() {
        return cardStatements;
    }

    /**
     * Sets the value of the cardStatements property.
     *
     * @param cardStatements Object to set the value of cardStatements property.
     */
    public void setCardStatements(CardStatementDto[] cardStatements) {
        this.cardStatements = cardStatements;
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        super.write(dataOutputStream);
        Serializer.serialize((pan == null) ? "" : pan, dataOutputStream);
        // The count is written before the null check so the reader always finds an int here. A
        // null array and an empty array therefore produce identical bytes.
        dataOutputStream.writeInt(cardStatements != null ? cardStatements.length : 0);
        if (cardStatements != null) {
            for (int i = 0; i < cardStatements.length; i++) {
                // Each element takes this object's length-framing flag before it is written, so
                // nested elements are framed the same way as the outer array.
                cardStatements[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(dataOutputStream, cardStatements[i], isWritingTheLengthOfArrayElement());
            }
        }
        Serializer.serialize((currency == null) ? "" : currency, dataOutputStream);

    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);
        pan = (String) Serializer.deserialize(dataInputStream);
        int length = dataInputStream.readInt();
        // A negative count can only come from a malformed stream, and rejecting it keeps the loop
        // and the array allocation from using it. Zero is allowed and yields an empty, non-null
        // array.
        if (length < 0) {
            throw new IOException("Invalid array length: " + length);
        }
        Vector items = new Vector();
        for (int i = 0; i < length; i++) {
            CardStatementDto item = new CardStatementDto();
            Serializer.readElementOfArray(dataInputStream, item);
            items.addElement(item);
        }
        cardStatements = new CardStatementDto[items.size()];
        items.copyInto(cardStatements);
        // Currency is read last, after every element, matching its position at the end of write.
        currency = (String) Serializer.deserialize(dataInputStream);
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public short getSerialVersionId() {
        return 11;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CardStatementsDto{\n");
        sb.append(", cardStatements=").append(cardStatements == null ? null : GeneralDto.arrayToString(cardStatements)).append('\n');
        // The pan goes through LogProvider.maskPan so the raw value does not reach logs.
        sb.append(", pan='").append(LogProvider.maskPan(pan)).append('\'').append('\n');
        sb.append(", currency=").append(currency != null ? currency : null);
        sb.append('}');
        return sb.toString();
    }
}
