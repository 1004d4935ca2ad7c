/*
 * Card record (number, type byte, status byte, IBAN) that streams itself without calling the
 * superclass write or read. write always sends the card number but sends type, status and IBAN
 * only when the length-writing flag is set, while read always reads all four fields in that order.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;
import com.ixnolin.ebank.mobilebanking.api.utilites.LogProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CardDto extends BaseDto {
    private String cardNumber;
    private byte cardType;
    private byte cardStatus;
    private String iban;


    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public byte getCardType() {
        return cardType;
    }

    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }

    public byte getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(byte cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    @Override
    public String toString() {

        // The card number goes through LogProvider.maskPan; type, status and IBAN are printed as
        // they are.
        return (new StringBuffer()).append("CardDto{\n, cardNumber='").append(LogProvider.maskPan(cardNumber)).append("'\n")
                .append(", cardType='").append(cardType).append("'\n")
                .append(", cardStatus='").append(cardStatus).append("'\n")
                .append(", iban='").append(iban).append("'}")
                .toString();

    }

    @Override
    public void write(DataOutputStream dataOutputStream) throws IOException {
        // A null card number is written as an empty string.
        Serializer.serialize(cardNumber != null ? cardNumber : "", dataOutputStream);
        // read expects all four fields, so a stream meant for read must be written with this flag
        // set.
        if (isWritingTheLengthOfArrayElement()) {
            dataOutputStream.writeByte(cardType);
            dataOutputStream.writeByte(cardStatus);
            Serializer.serialize(iban != null ? iban : "", dataOutputStream);
        }
    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        // Reads all four fields unconditionally, whatever the flag was.
        cardNumber = (String) Serializer.deserialize(dataInputStream);
        cardType = dataInputStream.readByte();
        cardStatus = dataInputStream.readByte();
        iban = (String) Serializer.deserialize(dataInputStream);
    }

    @Override
    public short getSerialVersionId() {
        return 8;
    }
}
