/*
 * Single-method hook whose cancel takes no arguments and returns nothing.
 */
package app.functional;

@FunctionalInterface
public interface Cancelable {
    void cancel();
}
