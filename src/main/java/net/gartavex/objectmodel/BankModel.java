/*
 * Immutable value pair. equals and hashCode both use code and name, with nulls allowed, so the two
 * agree and the class works as a HashSet element or HashMap key.
 */
package net.gartavex.objectmodel;

/**
 * A bank as the RTGS screens know it: the server's bank code and its display name. Equal code and
 * name make equal banks, so a set of banks holds each one once.
 */
public class BankModel {

    private final String code;
    private final String name;

    public BankModel(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BankModel))
            return false;
        BankModel other = (BankModel) o;
        // Null-safe per field: two banks with null codes and equal names are equal. Because the
        // check uses instanceof, an instance of a subclass can equal a BankModel.
        return (code == null ? other.code == null : code.equals(other.code))
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // The code's hash times 31 plus the name's hash, with 0 for null, so swapping code and
        // name usually gives a different hash.
        return 31 * (code == null ? 0 : code.hashCode()) + (name == null ? 0 : name.hashCode());
    }

    @Override
    public String toString() {
        return "BankModel{code='" + code + "', name='" + name + "'}";
    }
}
