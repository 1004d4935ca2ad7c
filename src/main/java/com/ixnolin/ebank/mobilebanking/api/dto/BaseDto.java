/*
 * Common base for the DTOs: it holds the one flag that containers pass to the serializer when
 * writing array elements. Each subclass supplies the type id, read and write through the
 * Externalizable contract.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class BaseDto implements Externalizable {

    /**
     * False until set.
     */
    private boolean writingTheLengthOfArrayElement;

    @Override
	public void setWritingTheLengthOfArrayElement(boolean writingTheLengthOfArrayElement) {
        this.writingTheLengthOfArrayElement = writingTheLengthOfArrayElement;
    }

    @Override
	public boolean isWritingTheLengthOfArrayElement() {
        return writingTheLengthOfArrayElement;
    }

    @Override
	public abstract short getSerialVersionId();

    @Override
	public abstract void read(DataInputStream inputStream) throws IOException;

    @Override
	public abstract void write(DataOutputStream outputStream) throws IOException;

}
