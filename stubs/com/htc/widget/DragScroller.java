package com.htc.widget;

/** Stand-in for the HTC SDK's DragScroller (the device SDK is not available); nothing calls its members. */
public interface DragScroller {
}
