/*
 * Holds the application's custom permission name as a string constant.
 */
package com.ixnolin.mobilebank;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sarmaye.mb.permission.C2D_MESSAGE";
    }
}
