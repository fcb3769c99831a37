/*
 * Callback whose execute takes no arguments; T1 and T2 appear nowhere in it.
 */
package app.functional;

@FunctionalInterface
public interface Procedure<T1, T2> {
    void execute();
}
