package app.reader.action;

import java.util.HashMap;

/**
 * A document's own command, as a Named action carries it: its name and its arguments.
 */
public final class ActionDraft {
    public String name;
    public final HashMap<String, String> params = new HashMap<String, String>();

    /** The argument as a number; def when it is missing or not a number. */
    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
