/*
 * Carries a title pair, an array of TopupChargesDto and an array of operator prefix strings. Each
 * array is framed by an int count followed by its elements, and a null or empty array is written
 * as count 0. write passes its own isWritingTheLengthOfArrayElement setting to each charge before
 * writing it with Serializer.writeElementOfArray. read rebuilds each charge as a new
 * TopupChargesDto filled by Serializer.readElementOfArray.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TopupInfoDto extends GeneralDto{

    private String title;
    private String foreignTitle;
    private TopupChargesDto[] charges;
    private String[] operatorsPrefix;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getForeignTitle() {
        return foreignTitle;
    }

    public void setForeignTitle(String foreignTitle) {
        this.foreignTitle = foreignTitle;
    }

    public TopupChargesDto[] getCharges() {
        return charges;
    }

    public void setCharges(TopupChargesDto[] charges) {
        this.charges = charges;
    }

    
    public String[] getOperatorsPrefix() {
		return operatorsPrefix;
	}

	public void setOperatorsPrefix(String[] operatorsPrefix) {
		this.operatorsPrefix = operatorsPrefix;
	}

	@Override
    public void read(DataInputStream in) throws IOException {

        super.read(in);

        this.title = (String) Serializer.deserialize(in);
        this.foreignTitle = (String) Serializer.deserialize(in);
        // A count of 0 or less skips allocation, so charges stays as it was (null on a new
        // instance); an empty array that was sent therefore reads back as null.
        int length = in.readInt();
        if(length >0) {
            charges = new TopupChargesDto[length];
            for(int i=0; i<length; i++){
                charges[i] = new TopupChargesDto();
                Serializer.readElementOfArray(in, charges[i]);
            }
        }
        length = in.readInt();
        if (length > 0) {
	       this.operatorsPrefix = new String[length];
	       for (int j = 0; j < length; j++)
	    	   operatorsPrefix[j] = (String)Serializer.deserialize(in);
	      }
      }

	public void write(DataOutputStream out) throws IOException {
		super.write(out);
		Serializer.serialize(this.title != null ? this.title : "", out);
		Serializer.serialize(this.foreignTitle != null ? this.foreignTitle : "", out);

		if ((this.charges != null) && (this.charges.length > 0)) {
			out.writeInt(this.charges.length);
			for (int i = 0; i < this.charges.length; i++) {
				// The flag is copied onto each element first, so the element and
				// writeElementOfArray use the same setting.
				this.charges[i].setWritingTheLengthOfArrayElement(
						isWritingTheLengthOfArrayElement());
				Serializer.writeElementOfArray(out, this.charges[i],
						isWritingTheLengthOfArrayElement());
			}
		} else {
			out.writeInt(0);
		}

		if ((this.operatorsPrefix != null) && (this.operatorsPrefix.length > 0)) {
			out.writeInt(this.operatorsPrefix.length);
			for (int i = 0; i < this.operatorsPrefix.length; i++) {
				// Null prefixes are written as empty strings, which keeps the written count equal
				// to the number of elements that follow.
				Serializer.serialize(this.operatorsPrefix[i] != null
						? this.operatorsPrefix[i]
						: "", out);
			}
		} else
			out.writeInt(0);
	}

	public short getSerialVersionId()
	{
		// Constant id 71.
		return 71;
	}

	public String toString() {
		// Both arrays are rendered with the inherited arrayToString, and a null array prints as
		// null.
		return "TopupInfoDto{" + "\n  title='" + this.title + '\'' +
				"\n,  foreignTitle='" + this.foreignTitle + '\'' +
				"\n,  charges='" + (this.charges == null ? null
						: arrayToString(this.charges)) + '\'' +
				"\n,  charges='" + (this.operatorsPrefix != null ?
						arrayToString(this.operatorsPrefix) : null) + '\'' +
				"," + "}";
	}
}
