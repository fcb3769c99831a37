package sobject;

import com.samsung.sdraw.DrawingObject;
import java.util.HashMap;

/**
 * Stand-in for the pen SDK's SObject (the device SDK is not available): only what this project
 * calls.
 */
public class SObject {
    /** The canvas object this SObject stands for, and its extra strings. */
    public DrawingObject source;
    public final HashMap<String, String> extras = new HashMap<String, String>();

    public String getExtraString(String key) {
        return extras.get(key);
    }

    public void putExtraString(String key, String value) {
        extras.put(key, value);
    }
}
