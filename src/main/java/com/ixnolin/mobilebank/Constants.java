/*
 * Shared string keys, each equal to its own field name, so code that stores a value and code that
 * reads it back use the same spelling.
 */
package com.ixnolin.mobilebank;

public final class Constants {
    public static final String KeyNameData = "KeyNameData";
    public static final String KeyNamePageId = "KeyNamePageId";
    public static final String KeyNameCallerId = "KeyNameCallerId";
    public static final String KeyNameCornId = "KeyNameCornId";
    public static final String KeyNameTransaction = "KeyNameTransaction";
    public static final String keyRequestForOwner = "keyRequestForOwner";
    public static final String keyDeviceId = "keyDeviceId";
    public static final String COMMISSION_OBJECT_KEY = "COMMISSION_OBJECT_KEY";

}
