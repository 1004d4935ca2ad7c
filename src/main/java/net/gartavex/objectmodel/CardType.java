/*
 * Two kinds of card; placeholders for running checks use Shetabic.
 */
package net.gartavex.objectmodel;

public enum CardType {
    Shetabic,
    Domestic,
}
