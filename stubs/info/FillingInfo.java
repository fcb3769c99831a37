package info;

/**
 * Stand-in for the pen SDK's FillingInfo (the device SDK is not available): only what this project
 * calls.
 */
public class FillingInfo {
    public int color;
}
