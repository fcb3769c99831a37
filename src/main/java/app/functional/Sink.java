/*
 * Consumer that accepts one value of type T and returns nothing.
 */
package app.functional;

@FunctionalInterface
public interface Sink<T> {
    void accept(T t);
}
