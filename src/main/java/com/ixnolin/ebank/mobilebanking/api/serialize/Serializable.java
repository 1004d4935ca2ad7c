/*
 * Empty marker interface that Externalizable extends.
 */
package com.ixnolin.ebank.mobilebanking.api.serialize;

public interface Serializable {
}
