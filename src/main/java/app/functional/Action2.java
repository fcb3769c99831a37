/*
 * Callback run for its effect, taking no arguments and returning nothing.
 */
package app.functional;

@FunctionalInterface
public interface Action2 {
    void run();
}
