/*
 * Holds one node of a payment-service tree: an id, a title, a foreign title, a list of payment
 * details and a list of child groups of the same type, so groups can nest to any depth. write puts
 * the three strings on the stream, then each array as an int count followed by its elements, and
 * read consumes them in exactly that order. Before it is written, each element receives this
 * object's length-of-element flag, so one setting governs the whole nested tree. Unlike the
 * GeneralDto siblings, this class extends BaseDto, and neither write nor read calls super.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PaymentServiceDto extends BaseDto {

    private String id;
    private String title;
    private String foreignTitle;
    private PaymentDetailDto[] payments;
    private PaymentServiceDto[] childGroupPayments;

    @Override
    public short getSerialVersionId() {
        return 46;
    }

    public void write(DataOutputStream out) throws IOException {
        // Null strings are written as empty strings, so a reader cannot tell a missing value from
        // an empty one.
        String s = id != null ? id : "";
        Serializer.serialize(s, out);
        s = title != null ? title : "";
        Serializer.serialize(s, out);
        s = foreignTitle != null ? foreignTitle : "";
        Serializer.serialize(s, out);
        // A null array and an empty array both produce a count of 0, for example, while three
        // payments yield the int 3 followed by three elements.
        if ((payments != null) && (payments.length > 0)) {
            out.writeInt(payments.length);
            for (int i = 0; i < payments.length; ++i) {
                payments[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, payments[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            out.writeInt(0);
        }
        if ((childGroupPayments != null) && (childGroupPayments.length > 0)) {
            out.writeInt(childGroupPayments.length);
            for (int i = 0; i < childGroupPayments.length; ++i) {
                childGroupPayments[i].setWritingTheLengthOfArrayElement(isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, childGroupPayments[i], isWritingTheLengthOfArrayElement());
            }
        } else {
            out.writeInt(0);
        }
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        // Fields must be read in the same order write emits them; reordering either side shifts
        // every later value on the stream.
        id = (String) Serializer.deserialize(in);
        title = (String) Serializer.deserialize(in);
        foreignTitle = (String) Serializer.deserialize(in);
        int len = in.readInt();
        // A count of zero or below leaves payments untouched, so on a fresh object it stays null
        // rather than becoming an empty array.
        if (len > 0) {
            List<PaymentDetailDto> items = new ArrayList<PaymentDetailDto>();
            for (int i = 0; i < len; i++) {
                PaymentDetailDto item = new PaymentDetailDto();
                Serializer.readElementOfArray(in, item);
                items.add(item);
            }
            payments = items.toArray(new PaymentDetailDto[items.size()]);
        }
        len = in.readInt();
        if (len > 0) {
            List<PaymentServiceDto> items = new ArrayList<PaymentServiceDto>();
            for (int i = 0; i < len; i++) {
                // Each child is a fresh PaymentServiceDto filled from the stream, so reading
                // descends through as many nesting levels as were written.
                PaymentServiceDto item = new PaymentServiceDto();
                Serializer.readElementOfArray(in, item);
                items.add(item);
            }
            childGroupPayments = items.toArray(new PaymentServiceDto[items.size()]);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getForeignTitle() {
        return foreignTitle;
    }

    public void setForeignTitle(String foreignTitle) {
        this.foreignTitle = foreignTitle;
    }

    public PaymentDetailDto[] getPayments() {
        return payments;
    }

    public void setPayments(PaymentDetailDto[] payments) {
        this.payments = payments;
    }

    /**
     * The getter and setter name the childGroupPayments field as childGroups.
     */
    public PaymentServiceDto[] getChildGroups() {
        return childGroupPayments;
    }

    public void setChildGroups(PaymentServiceDto[] childGroups) {
        this.childGroupPayments = childGroups;
    }

    @Override
    public String toString() {
        return "PaymentServiceDto{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", foreignTitle='" + foreignTitle + '\'' +
                ", payments=" + (payments == null ? null : GeneralDto.arrayToString(payments)) +
                ", childGroupPayments=" + (childGroupPayments != null ? GeneralDto.arrayToString(childGroupPayments) : null) +
                '}';
    }

}
