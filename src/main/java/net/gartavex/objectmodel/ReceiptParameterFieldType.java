/*
 * Field types of ordered receipt parameters; UNKNOWN catches unrecognized names.
 */
package net.gartavex.objectmodel;

public enum ReceiptParameterFieldType {
    STATIC,
    DYNAMIC,
    UNKNOWN
}
