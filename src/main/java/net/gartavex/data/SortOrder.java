package net.gartavex.data;

/**
 * Comparators here invert the usual meaning of these values.
 */
public enum SortOrder {
    /// <summary>
    /// Ascending order.
    /// </summary>
    Ascending,
    /// <summary>
    /// Descending order.
    /// </summary>
    Descending
}
