package info;

/**
 * Stand-in for the pen SDK's TextInfo (the device SDK is not available): only what this project
 * calls.
 */
public class TextInfo {
    public String fontFamily;
    public String alignment;
    public int color;
    public int style;
    public int size;
}
