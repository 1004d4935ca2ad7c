package net.gartavex.data;

/**
 * Tells observers how much of a list view must be rebuilt after a change.
 */
public enum ChangeEffectType {
    /// <summary>
    /// The entire list is invalid, requerry all elements.
    /// </summary>
    CompleteReload,
    /// <summary>
    /// Refresh the elements in the valuated item list.
    /// </summary>
    PartialRefresh,
    /// <summary>
    /// Refresh the result only.
    /// </summary>
    ShowResultOnly
}
