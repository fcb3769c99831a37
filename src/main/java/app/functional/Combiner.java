/*
 * Function that merges two values of types T1 and T2 into an R.
 */
package app.functional;

@FunctionalInterface
public interface Combiner<T1, T2, R> {
    R apply(T1 t1, T2 t2);
}
