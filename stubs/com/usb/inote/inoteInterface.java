package com.usb.inote;

/**
 * Stand-in for the USB pen's (INote) native interface, which ships with the device's own library:
 * without it no pen is attached, so the device never opens and never has data ready.
 */
public final class inoteInterface {
    /** Touched before the class is used by reflection (the library loads on first use). */
    public static int a;

    /** -1: no device. */
    public static int openDeviceNative() {
        return -1;
    }

    public static void closeDeviceNative() {
    }

    /** -1: no device, so a reader stops. */
    public static int isDeviceReadyNative() {
        return -1;
    }

    /** -1: nothing read. */
    public static int readDataNative(byte[] data) {
        return -1;
    }
}
