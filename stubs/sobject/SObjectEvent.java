package sobject;

/**
 * Stand-in for the pen SDK's SObjectEvent (the device SDK is not available): only what this project
 * calls.
 */
public class SObjectEvent {
    public SObject object;
}
