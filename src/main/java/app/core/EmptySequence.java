/*
 * Singleton signal source that answers every child lookup with itself. Iteration goes through the
 * shared `EmptyIterator` instance, so all sources built from it share one object.
 */
package app.core;

import java.util.Iterator;

public final class EmptySequence implements SignalSource, SignalSourceBase {
    public static final EmptySequence INSTANCE = new EmptySequence();

    /**
     * Every index, including negative or very large ones, returns the same instance, so this
     * lookup never fails.
     */
    @Override // app.core.SignalSourceBase
    public final SignalSource childAt(int i) {
        return INSTANCE;
    }

    /**
     * Behaves the same as `childAt` and never returns null.
     */
    @Override // app.core.SignalSourceBase
    public final SignalSource childAtOrNull(int i) {
        return INSTANCE;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
