/*
 * Function that maps one value of type T to an R.
 */
package app.functional;

@FunctionalInterface
public interface Mapper<T, R> {
    R apply(T t);
}
