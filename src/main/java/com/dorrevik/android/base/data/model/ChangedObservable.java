/*
 * Keeps the list of listeners that subclasses share, and tells them of changes through
 * notifyChanged and notifyError.
 */
package com.dorrevik.android.base.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a model or a list loader shares: the listeners told of its changes, on the main thread.
 */
public abstract class ChangedObservable {
    /**
     * A plain ArrayList with no locking, so add, remove and notify must stay on one thread. A
     * listener added twice is told twice.
     */
    protected final List<ChangedListener> mListeners = new ArrayList<ChangedListener>();

    public void addChangedListener(ChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeChangedListener(ChangedListener listener) {
        mListeners.remove(listener);
    }

    /** Tells the listeners that the data changed; call on the main thread. */
    protected void notifyChanged() {
        // Walks a copy, so a listener may add or remove listeners inside its callback without
        // breaking the loop.
        for (ChangedListener l : new ArrayList<ChangedListener>(mListeners)) {
            l.onChanged();
        }
    }

    /** Tells the listeners that loading failed; call on the main thread. */
    protected void notifyError(Throwable error) {
        for (ChangedListener l : new ArrayList<ChangedListener>(mListeners)) {
            l.onError(error);
        }
    }
}
