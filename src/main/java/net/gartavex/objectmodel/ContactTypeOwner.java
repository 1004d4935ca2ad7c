/*
 * Pairs an item type with its owner and, optionally, the transfer side it is wanted for;
 * ContactStatistics reads these pairs as its query unit. Equality and hash use only type and
 * owner. A hash-based Set therefore holds at most one entry per pair and keeps the place type of
 * the first entry added.
 */
package net.gartavex.objectmodel;

import java.io.Serializable;

public class ContactTypeOwner implements Serializable {

    private ContactType type;
    private ContactOwner owner;
    private TransferPlaceType placeType;

    /**
     * Without a place type, UNKNOWN is used, which makes own-deposit checks read the total deposit
     * count.
     */
    public ContactTypeOwner(ContactType type, ContactOwner owner) {
        this(type, owner, TransferPlaceType.UNKNOWN);
    }

    public ContactTypeOwner(ContactType type, ContactOwner owner, TransferPlaceType placeType) {
        this.type = type;
        this.owner = owner;
        this.placeType = placeType;
    }

    public ContactType getType() {
        return type;
    }

    public ContactOwner getOwner() {
        return owner;
    }

    public TransferPlaceType getPlaceType() {
        return placeType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactTypeOwner that = (ContactTypeOwner) o;

        if (type != that.type) return false;
        if (owner != that.owner) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        return result;
    }
}
