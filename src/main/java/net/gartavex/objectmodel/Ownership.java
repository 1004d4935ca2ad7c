package net.gartavex.objectmodel;

/**
 * Ownership type of an object.
 */
public enum Ownership {
    /**
     * Ownership kinds an object can have.
     */
    Server,

    Client,

    AddedByUserHisOwned,

    AddedByUserNotOwned,
}
