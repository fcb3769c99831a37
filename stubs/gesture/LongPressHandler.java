package gesture;

/**
 * Stand-in for the pen SDK's LongPressHandler (the device SDK is not available): only what this project
 * calls.
 */
public class LongPressHandler {
    public boolean pressed;
    public float x;
    public float y;

    public void start() {
        pressed = true;
    }

    public void update(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
