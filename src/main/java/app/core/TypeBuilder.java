package app.core;

import kotlin.jvm.functions.Function0;

/** Builds a value on {@link #invoke()}. */
public interface TypeBuilder extends Function0<Object> {
    /** A builder of {@code type} that gives {@code value}. */
    static TypeBuilder of(Class<?> type, Object value) {
        return () -> value;
    }
}
