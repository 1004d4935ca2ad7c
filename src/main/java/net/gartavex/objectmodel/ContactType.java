/*
 * Lists the four kinds of contact item, each tied to a lowercase string key that getContactType
 * maps back to its constant.
 */
package net.gartavex.objectmodel;

public enum ContactType {

    DEPOSIT("deposit"),
    CARD("card"),
    LOAN("loan"),
    IBAN("iban");

    private final String type;

    ContactType(String type) {
        this.type = type;
    }

    public String getType(){
        return type;
    }

    /**
     * Returns null when no key matches, including for a null argument.
     */
    public static ContactType getContactType(String type) {
        for (ContactType ct : ContactType.values()) {
            if (ct.getType().equals(type)) {
                return ct;
            }
        }
        return null;
    }
}
