package com.htc.widget;

/** Stand-in for the HTC SDK's DropTarget (the device SDK is not available); nothing calls its members. */
public interface DropTarget {
}
