/*
 * Exposes the text that SortBySignComparator orders objects by, ignoring case.
 */
package net.gartavex.data;

public interface SortableBySign {
    String getSortableSign();
}
