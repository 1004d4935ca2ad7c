/*
 * Resolves a short serial id to a class by scanning the first currentSize slots of the parallel
 * SerialVersionIds arrays in order; an unknown id throws a RuntimeException.
 */
package com.ixnolin.ebank.mobilebanking.api.serialize;

import com.ixnolin.ebank.mobilebanking.api.dto.SerialVersionIds;

public class ArraySerialClassFinder implements SerialVersionFinder {

    public Class getClass(short id) {
        for (int i = 0; i < SerialVersionIds.currentSize; i++) {
            if (SerialVersionIds.serialVersionIds[i] == id)
                return SerialVersionIds.serialClasses[i];
        }
        throw new RuntimeException("Serial class with Id " + id + " not found");
    }
}
