/*
 * An empty final class with no fields or methods.
 */
package udk.android.reader.view;

public final class ReaderViewMarker {
}
