/*
 * Shared singleton `Binder` whose class initializer logs a type reference built by nesting
 * `TypeBuilder` and `ClassBuilder` five levels deep around an `ObjectMapper`. Its `bind` casts the
 * first argument to `Bundle2` and the second to `Registry`, then throws.
 */
package app.core;

public final class BindingSerializer implements Binder {
    public static final BindingSerializer INSTANCE = new BindingSerializer();

    static {
        Logger.log(TypeBuilder.of(TypeRef.class, ClassBuilder.with(TypeBuilder.of(TypeRef.class, ClassBuilder.with(TypeBuilder.of(TypeRef.class, ClassBuilder.with(TypeBuilder.of(TypeRef.class, ClassBuilder.with(TypeBuilder.of(TypeRef.class, new ObjectMapper(1)), 2)), 3)), 4)), 5)));
    }

    @Override // app.core.Binder
    public final void bind(Object first, Object second) {
        Bundle2 bundle2 = (Bundle2) first;
        Registry registry = (Registry) second;
        throw null;
    }
}
