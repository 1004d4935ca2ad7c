package net.gartavex.data;

/**
 * Tells whether a change may be merged or skipped by optimization.
 */
public enum ChangeOpcode {
/**
     * A specific action. Needs to be executed in any case. Without any opertimization.
     */
    Action,
    /**
     * A update. Optimizations are permitted.
     */
    Update
}
