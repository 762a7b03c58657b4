package app.core;

/** Binds or accepts a pair of values; each implementer overrides one of the two. */
public interface Binder {
    default void bind(Object first, Object second) {
        throw new UnsupportedOperationException("bind");
    }

    default void accept(Object first, Object second) {
        throw new UnsupportedOperationException("accept");
    }
}
