package app.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Logger {
    private static final String TAG = "Logger";
    private static final List<Object> registered = new ArrayList<>();

    private Logger() {}

    public static void log(Object value) {
        Log.i(TAG, String.valueOf(value));
    }

    /** A builder that gives {@code factory} as an adapter of {@code type}. */
    public static TypeBuilder create(Class<?> type, Object factory) {
        return TypeBuilder.of(type, factory);
    }

    public static synchronized void register(Object adapter) {
        registered.add(adapter);
    }

    public static void logFailure(String prefix, String message, String tag) {
        Log.w(tag, prefix + message);
    }
}
