/*
 * Wraps an array of bank card dtos and streams them after the GeneralDto part as an int count
 * followed by each CardDto. A null array is written as count 0 and reads back as an empty array. A
 * negative count raises IOException before any element is read.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Mobile Banking Bank Card's dto
 */
public class CardsDto extends GeneralDto {

    /**
     * cards
     */
    private CardDto[] cards;

    public CardDto[] getCards() {
        return cards;
    }

    /**
     * Sets the value of the cards property.
     *
     * @param cards Object to set the value of cards property.
     */
    public void setCards(CardDto[] cards) {
        this.cards = cards;
    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        super.write(dataOutputStream);
        dataOutputStream.writeInt(cards != null ? cards.length : 0);
        if (cards != null) {
            for (int i = 0; i < cards.length; i++) {
                // Each card takes this object's framing flag before it is written, so it is framed
                // the same way as the outer array.
                cards[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(dataOutputStream, cards[i], isWritingTheLengthOfArrayElement());
            }
        }
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        super.read(dataInputStream);
        int length = dataInputStream.readInt();
        if (length < 0) {
            throw new IOException("Invalid array length: " + length);
        }
        Vector items = new Vector();
        for (int i = 0; i < length; i++) {
            CardDto item = new CardDto();
            Serializer.readElementOfArray(dataInputStream, item);
            items.addElement(item);
        }
        // Sized from the vector, which holds exactly length cards at this point.
        cards = new CardDto[items.size()];
        items.copyInto(cards);
    }
    /**
     * getSerialVersionId method
     *
     * @return short
     */
    @Override
    public short getSerialVersionId() {
        return 9;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CardsDto{");
        // Prints null, not an empty list, when no array is set.
        sb.append("cards=").append(cards == null ? null : GeneralDto.arrayToString(cards));
        sb.append('}');
        return sb.toString();
    }
}
