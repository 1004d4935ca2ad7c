/*
 * Contract for objects that write and read their own fields through data streams and report a
 * short serial id, plus a flag for whether array element lengths are written.
 */
package com.ixnolin.ebank.mobilebanking.api.serialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Externalizable extends Serializable {

    public boolean isWritingTheLengthOfArrayElement();

    public void setWritingTheLengthOfArrayElement(boolean writingTheLengthOfArrayElement);

    public void write(DataOutputStream stream) throws IOException;

    public void read(DataInputStream stream) throws IOException;

    public short getSerialVersionId();
}
