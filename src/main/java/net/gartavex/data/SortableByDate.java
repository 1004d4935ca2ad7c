/*
 * Exposes the date that SortByDateComparator orders objects by.
 */
package net.gartavex.data;

import java.util.Date;

public interface SortableByDate {
    Date getSortableDate();
}
