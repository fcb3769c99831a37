package control;

/** Stand-in for the pen SDK's HoverViewListener (the device SDK is not available): only what this project calls. */
public class HoverViewListener {
}
