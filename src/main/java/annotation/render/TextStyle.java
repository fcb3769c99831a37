/*
 * Mutable holder for a font name, a size, and bold, italic and underline flags.
 */
package annotation.render;

public final class TextStyle {

    public boolean bold;
    public String fontName;
    public boolean italic;
    public int size;
    public boolean underline;
}
