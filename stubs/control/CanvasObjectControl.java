package control;

/** Stand-in for the pen SDK's CanvasObjectControl (the device SDK is not available): only what this project calls. */
public interface CanvasObjectControl {
}
