/*
 * Supplies a value of type T on each call, taking no arguments.
 */
package app.functional;

@FunctionalInterface
public interface ValueSupplier<T> {
    T get();
}
