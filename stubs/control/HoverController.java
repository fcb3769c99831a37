package control;

/** Stand-in for the pen SDK's HoverController (the device SDK is not available): only what this project calls. */
public interface HoverController {
}
