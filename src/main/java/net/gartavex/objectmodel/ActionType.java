/*
 * Names the two directions of a transaction and maps a name to one of them, returning null instead
 * of throwing for a null or unknown name.
 */
package net.gartavex.objectmodel;

public enum ActionType {
    CREDIT,
    DEBIT;

    public static ActionType getActionTypeByName(String name) {
        ActionType type = null;
        if (name != null) {
            try {
                type = ActionType.valueOf(name);
            } catch (IllegalArgumentException e) {
                // unknown names yield null
            }
        }
        return type;
    }
}
