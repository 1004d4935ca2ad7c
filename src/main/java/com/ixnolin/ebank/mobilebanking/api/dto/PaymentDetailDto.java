/*
 * Describes a payment entry: id, local and foreign titles and descriptions, a fixed amount, arrays
 * of input and output parameter DTOs, and a currency. It moves the entry over a binary stream.
 * write emits the scalar fields, then each array as a long count followed by each element's own
 * write output, then the currency if the inherited array-length flag is set. read takes the same
 * sequence back and rebuilds each array through readArrayLength, which rejects counts that do not
 * fit an int. When a count is zero, read leaves that array field as it was.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PaymentDetailDto extends BaseDto {
    private String id;
    private String title;
    private String foreignTitle;
    private String description;
    private String foreignDescription;
    /**
     * Boxed; write sends null as 0.0 and read always stores a non-null value.
     */
    private Double fixAmount;
    /**
     * Null on a fresh instance after read if the stream held a count of zero; write treats null
     * and empty the same.
     */
    private InputParametersDto[] inputParameters;
    private OutputParametersDto[] outputParameters;
    private String currency;


    public void write(DataOutputStream dos) throws IOException {
        Serializer.serialize((id != null) ? id : "", dos);
        Serializer.serialize((title != null) ? title : "", dos);
        Serializer.serialize((foreignTitle != null) ? foreignTitle : "", dos);
        Serializer.serialize((description != null) ? description : "", dos);
        Serializer.serialize((foreignDescription != null) ? foreignDescription : "", dos);
        dos.writeDouble((fixAmount != null) ? fixAmount : 0);

        // Null and empty arrays both go out as a count of 0, so a reader cannot tell them apart.
        // Example: two inputs write the long 2, then input 0's fields, then input 1's.
        if ((inputParameters != null) && (inputParameters.length > 0)) {
            dos.writeLong(inputParameters.length);
            // Every element must be non-null, because write is called on each one directly.
            for (int length = 0; length < inputParameters.length; length++) {
                inputParameters[length].write(dos);
            }
        } else {
            dos.writeLong(0);
        }

        if ((outputParameters != null) && (outputParameters.length > 0)) {
            dos.writeLong(outputParameters.length);
            for (int length = 0; length < outputParameters.length; length++) {
                outputParameters[length].write(dos);
            }
        } else {
            dos.writeLong(0);
        }

        // Currency is the last field and is emitted only when the inherited array-length flag is
        // set.
        if (isWritingTheLengthOfArrayElement()) {
            Serializer.serialize((currency != null) ? currency : "", dos);
        }

    }

    public void read(DataInputStream dis) throws IOException {
        id = (String) Serializer.deserialize(dis);
        title = (String) Serializer.deserialize(dis);
        foreignTitle = (String) Serializer.deserialize(dis);
        description = (String) Serializer.deserialize(dis);
        foreignDescription = (String) Serializer.deserialize(dis);
        fixAmount = new Double(dis.readDouble());

        // readArrayLength throws on a bad count before any element is built. With a count of 0 the
        // field keeps its previous value.
        int count = readArrayLength(dis);
        if (count != 0) {
            List<InputParametersDto> inputs = new ArrayList<InputParametersDto>();
            for (int i = 0; i < count; i++) {
                // Each element reads its own fields straight from the shared stream, so it must
                // consume exactly what its write produced or the next count is misread.
                InputParametersDto input = new InputParametersDto();
                input.read(dis);
                inputs.add(input);
            }
            inputParameters = inputs.toArray(new InputParametersDto[inputs.size()]);
        }

        count = readArrayLength(dis);
        if (count != 0) {
            List<OutputParametersDto> outputs = new ArrayList<OutputParametersDto>();
            for (int i = 0; i < count; i++) {
                OutputParametersDto output = new OutputParametersDto();
                output.read(dis);
                outputs.add(output);
            }
            outputParameters = outputs.toArray(new OutputParametersDto[outputs.size()]);
        }

        currency = (String) Serializer.deserialize(dis);
    }

    /**
     * Reads a count written as a long and narrows it to int. Example: 5 returns 5, while -1 or
     * 2147483648 throw IOException, since the cast would turn 2147483648 into -2147483648.
     */
    private static int readArrayLength(DataInputStream dis) throws IOException {
        long length = dis.readLong();
        if (length < 0 || length > Integer.MAX_VALUE) {
            throw new IOException("Invalid array length: " + length);
        }
        return (int) length;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getForeignDescription() {
        return foreignDescription;
    }

    public void setForeignDescription(String foreignDescription) {
        this.foreignDescription = foreignDescription;
    }

    public Double getFixAmount() {
        return fixAmount;
    }

    public void setFixAmount(Double fixAmount) {
        this.fixAmount = fixAmount;
    }

    public InputParametersDto[] getInputParameters() {
        return inputParameters;
    }

    public void setInputParameters(InputParametersDto[] inputParameters) {
        this.inputParameters = inputParameters;
    }

    public OutputParametersDto[] getOutputParameters() {
        return outputParameters;
    }

    public void setOutputParameters(OutputParametersDto[] outputParameters) {
        this.outputParameters = outputParameters;
    }

    public short getSerialVersionId() {
        return 47;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        // Present arrays are rendered through GeneralDto.arrayToString; a null array prints as
        // null.
        return "PaymentDetailDto{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", foreignTitle='" + foreignTitle + '\'' +
                ", description='" + description + '\'' +
                ", foreignDescription='" + foreignDescription + '\'' +
                ", fixAmount=" + fixAmount +
                ", inputParameters=" + (inputParameters == null ? null : GeneralDto.arrayToString(inputParameters)) +
                ", outputParameters=" + (outputParameters == null ? null : GeneralDto.arrayToString(outputParameters)) +
                ", currency='" + currency + '\'' +
                '}';
    }
}
