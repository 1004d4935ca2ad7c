/*
 * Two kinds of periodic: a periodical balance and a periodical statement.
 */
package net.gartavex.objectmodel;

public enum PeriodicType {
    PeriodicalBalance,
    PeriodicalStatement
}
