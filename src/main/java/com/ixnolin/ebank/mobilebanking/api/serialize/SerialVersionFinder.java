/*
 * Lookup contract that turns a short serial id into a class.
 */
package com.ixnolin.ebank.mobilebanking.api.serialize;

public interface SerialVersionFinder {
    Class getClass(short id);
}
