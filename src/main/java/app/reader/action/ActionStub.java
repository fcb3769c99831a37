/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package app.reader.action;

public final class ActionStub {
}
