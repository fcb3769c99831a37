package info;

/**
 * Stand-in for the pen SDK's PenInfo (the device SDK is not available): only what this project
 * calls.
 */
public class PenInfo {
    public int penType;
    public int color;
    public int size;

    public void setPenType(int penType) {
        this.penType = penType;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
