package com.telvavex.ui;

/**
 * Public Enumerations (2)
 * @LeftToRight The arrangement of letters is from left to right
 * @RightToLeft The arrangement of letters is from right to left
 */
public enum FlowDirection {

    /// <summary>
    /// The arrangement of letters is from left to right
    /// </summary>
    LeftToRight(0),
    /// <summary>
    /// The arrangement of letters is from right to left
    /// </summary>
    RightToLeft(1);
    //endregion Public Enumerations

    //region Fields (1)

    private int _flowDirection;

    //endregion Fields

    //region Constructors (1)
//region Private Constructors (1)
    FlowDirection(int value) {
        // The stored number is kept per constant, and nothing in this enum reads it back.
        _flowDirection = value;
    }
//endregion Private Constructors

    //endregion Constructors
}
