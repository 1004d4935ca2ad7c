/*
 * Groups the statements of one deposit with its number, a permission flag and a currency, after
 * the GeneralDto fields. They are encoded in a fixed order: depositNumber, permission, statement
 * count, each statement, then currency. write pushes this object's
 * isWritingTheLengthOfArrayElement setting down into every statement, which decides whether
 * DepositStatementDto writes its description, note and id. read mirrors the order, so any new
 * field must go in at the same position in both methods.
 */
package com.ixnolin.ebank.mobilebanking.api.dto;

import com.ixnolin.ebank.mobilebanking.api.serialize.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DepositStatementsDto extends GeneralDto {
    private DepositStatementDto[] statements;
    private String depositNumber;
    private Boolean permission;
    private String currency;

    public String getDepositNumber() {
        return depositNumber;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public Boolean getPermission() {
        return permission;
    }

    public void setPermission(Boolean permission) {
        this.permission = permission;
    }

    public DepositStatementDto[] getStatements() {
        return statements;
    }

    public void setStatements(DepositStatementDto[] statements) {
        this.statements = statements;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        Serializer.serialize(this.depositNumber != null ? this.depositNumber : "", out);
        // A null permission is written as false, so it reads back as Boolean.FALSE rather than
        // null.
        out.writeBoolean(this.permission != null && this.permission);
        if (statements != null) {
            out.writeInt(this.statements.length);
            for (int i = 0; i < this.statements.length; i++) {
                // The flag is copied onto the element before writing because
                // DepositStatementDto.write consults its own flag, not the container's.
                this.statements[i].setWritingTheLengthOfArrayElement(super.isWritingTheLengthOfArrayElement());
                Serializer.writeElementOfArray(out, this.statements[i], super.isWritingTheLengthOfArrayElement());
            }
        } else
            out.writeInt(0);
        Serializer.serialize(this.currency != null ? this.currency : "", out);
    }

    public void read(DataInputStream in) throws IOException {
        super.read(in);
        depositNumber = (String) Serializer.deserialize(in);
        permission = in.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
        int length = in.readInt();
        statements = new DepositStatementDto[length];
        for (int i = 0; i < length; i++) {
            this.statements[i] = new DepositStatementDto();
            Serializer.readElementOfArray(in, this.statements[i]);
        }
        currency = (String) Serializer.deserialize(in);
    }

    public short getSerialVersionId() {
        return 21;
    }

    public String toString() {
        return "DepositStatementsDto{" +
                "statements=" + (statements == null ? null : arrayToString(statements)) +
                ", depositNumber='" + depositNumber + '\'' +
                ", permission=" + permission +
                ", currency='" + currency + '\'' +
                '}';
    }
}
