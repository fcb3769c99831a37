package com.samsung.spensdk;

/** Stand-in for the pen SDK's SCanvasView (the device SDK is not available): only what this project calls. */
public class SCanvasView {
}
