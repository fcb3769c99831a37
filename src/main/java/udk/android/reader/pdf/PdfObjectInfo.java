/*
 * Plain mutable holder for generation, offset, name, length and flags.
 */
package udk.android.reader.pdf;

public final class PdfObjectInfo {
    public int generation;
    public int offset;
    public String name;
    public int length;
    public int flags;
}
