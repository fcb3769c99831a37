package icon;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * Stand-in for the pen SDK's HoverIconManager (the device SDK is not available): only what this project
 * calls.
 */
public class HoverIconManager {
    private static final HoverIconManager INSTANCE = new HoverIconManager();
    private final SparseArray<Drawable> icons = new SparseArray<Drawable>();
    private int nextId = 1;
    public int hoverType = 1;

    public static HoverIconManager getInstance() {
        return INSTANCE;
    }

    public void setHoverType(int type) {
        hoverType = type;
    }

    public int addCustomIcon(Drawable icon) {
        int id = nextId++;
        icons.put(id, icon);
        return id;
    }

    public void removeCustomIcon(int id) {
        icons.remove(id);
    }
}
