/*
 * Fixed set of period lengths: daily, weekly and monthly.
 */
package net.gartavex.objectmodel;

public enum DurationType {
    Daily, Weekly, Monthly
}
