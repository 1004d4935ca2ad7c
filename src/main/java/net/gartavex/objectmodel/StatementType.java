/*
 * Lists the two statement kinds, each paired with an integer code.
 */
package net.gartavex.objectmodel;

public enum StatementType
{
    DepositStatement(1),
    CardStatement(2);

    private int _Value; StatementType(int value) { this._Value = value; }
}
