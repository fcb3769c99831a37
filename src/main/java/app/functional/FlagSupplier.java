/*
 * Supplies a boolean on each call to getAsBoolean, taking no arguments.
 */
package app.functional;

@FunctionalInterface
public interface FlagSupplier {
    boolean getAsBoolean();
}
