/*
 * Immutable pair set once in the constructor. Either part may be null or empty; the caller, not
 * this class, chooses between title and type.
 */
package net.gartavex.objectmodel.billing;

/**
 * A bill's title as the server gave it and its type code; Translator shows the title, or the
 * translated type when the title is empty.
 */
public final class BillTitleAndType {

    private final String title;
    private final String type;

    public BillTitleAndType(String title, String type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
