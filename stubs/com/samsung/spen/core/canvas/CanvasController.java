package com.samsung.spen.core.canvas;

/** Stand-in for the pen SDK's CanvasController (the device SDK is not available): only what this project calls. */
public class CanvasController {
}
