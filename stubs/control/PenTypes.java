package control;

/** Stand-in for the pen SDK's PenTypes (the device SDK is not available): only what this project calls. */
public class PenTypes {
}
