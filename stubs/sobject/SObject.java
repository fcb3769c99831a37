package sobject;

/** Stand-in for the pen SDK's SObject (the device SDK is not available): only what this project calls. */
public class SObject {
}
