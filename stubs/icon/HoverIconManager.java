package icon;

/** Stand-in for the pen SDK's HoverIconManager (the device SDK is not available): only what this project calls. */
public class HoverIconManager {
}
