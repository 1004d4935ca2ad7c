package net.gartavex.data;

/**
 * Type of changed list content.
 */
public enum ChangeType {
    /**
     * List item was created.
     */
    ChangeOnInsert,
    /**
     * List item was updadet.
     */
    ChangeOnUpdate,
    /**
     * List item was removed.
     */
    ChangeOnDelete
}
