/*
 * Singleton whose static initializer registers an adapter factory for AdapterType once, when the
 * class is first initialized. accept casts both arguments before throwing.
 */
package app.core;

public final class TypeAdapterRegistrar implements Binder {

    public static final TypeAdapterRegistrar INSTANCE = new TypeAdapterRegistrar();

    static {
        Logger.register(Logger.create(AdapterType.class, new AdapterFactory(1)));
    }

    @Override
    public final void accept(Object first, Object second) {
        EncodedValue value = (EncodedValue) first;
        Registry registry = (Registry) second;
        // Always fails.
        throw null;
    }
}
