/*
 * Enumerates the two core types, NEGIN and BANCO.
 */
package net.gartavex.objectmodel;

public enum CoreType {

    NEGIN,

    BANCO
}
