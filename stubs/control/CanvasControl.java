package control;

/** Stand-in for the pen SDK's CanvasControl (the device SDK is not available): only what this project calls. */
public interface CanvasControl {
}
