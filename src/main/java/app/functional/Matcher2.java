/*
 * Predicate that tests one value of type T, returning true or false.
 */
package app.functional;

@FunctionalInterface
public interface Matcher2<T> {
    boolean test(T t);
}
