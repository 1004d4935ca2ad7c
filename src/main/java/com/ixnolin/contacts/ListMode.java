/*
 * Names the three modes the contact list can run in, each paired with a fixed integer so a mode
 * can be converted to an int and back.
 */
package com.ixnolin.contacts;

public enum ListMode {

    VIEW(0),
    SELECT(1),
    ADD(2);

    private final int value;

    private ListMode(int value) {

        this.value = value;
    }

    /**
     * Any value other than 0, 1 or 2 falls back to VIEW.
     */
    public static ListMode getType(int value) {
        switch (value) {
            case 0:
                return VIEW;
            case 1:
                return SELECT;
            case 2:
                return ADD;
            default:
                return VIEW;
        }
    }

    public int getValue() {
        return this.value;
    }


}
