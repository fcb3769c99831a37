package device;

/** Stand-in for the pen SDK's HoverSupport (the device SDK is not available): only what this project calls. */
public class HoverSupport {
}
