/*
 * Empty final class that declares no fields, constructors or methods.
 */
package udk.android.reader.pdf;

public final class PdfReserved {
}
