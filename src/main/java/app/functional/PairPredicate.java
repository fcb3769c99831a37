/*
 * Predicate that tests a pair of values of types T1 and T2 together.
 */
package app.functional;

@FunctionalInterface
public interface PairPredicate<T1, T2> {
    boolean test(T1 t1, T2 t2);
}
