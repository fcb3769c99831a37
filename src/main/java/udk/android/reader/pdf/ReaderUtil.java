/*
 * A final class with no members beyond the implicit constructor.
 */
package udk.android.reader.pdf;

public final class ReaderUtil {
}
