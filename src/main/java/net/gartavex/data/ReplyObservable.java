/*
 * Extends Observable to remember a change flagged on a thread other than the main looper's, even
 * after clearChanged resets the inherited flag; changedHere ORs the two. All three methods
 * synchronize on this, the same lock Observable's own synchronized methods use.
 */
package net.gartavex.data;

import android.os.Looper;

import java.util.Observable;

/**
 * The Observable of Entity and Repository, whose notices a reply thread sends too: a change set off
 * the main thread is kept when a main-thread notice meanwhile clears Observable's flag.
 */
public abstract class ReplyObservable extends Observable {

    private volatile boolean changedOffMain;

    @Override
    protected synchronized void setChanged() {
        // Uses |= so a later main-thread setChanged never clears an earlier off-main mark.
        changedOffMain |= Looper.getMainLooper().getThread() != Thread.currentThread();
        super.setChanged();
    }

    @Override
    protected synchronized void clearChanged() {
        // A main-thread clear keeps the mark (x & true); only a clear on another thread drops it.
        changedOffMain &= Looper.getMainLooper().getThread() == Thread.currentThread();
        super.clearChanged();
    }

    /** Whether this thread's change stands, though a main-thread notice may have cleared the flag. */
    protected synchronized boolean changedHere() {
        return hasChanged() || changedOffMain;
    }
}
