package gesture;

/** Stand-in for the pen SDK's LongPressHandler (the device SDK is not available): only what this project calls. */
public class LongPressHandler {
}
