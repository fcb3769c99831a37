package icon;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.lang.reflect.InvocationTargetException;

/**
 * Stand-in for the pen SDK's HoverIconManager (the device SDK is not available): only what this project
 * calls. The SDK reaches the platform's hover icons by reflection, hence the exceptions its
 * methods declare.
 */
public class HoverIconManager {
    private static final HoverIconManager INSTANCE = new HoverIconManager();
    private final SparseArray<Drawable> icons = new SparseArray<Drawable>();
    private int nextId = 1;
    public int hoverType = 1;

    public static HoverIconManager getInstance() {
        return INSTANCE;
    }

    public void setHoverType(int type) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        hoverType = type;
    }

    public int addCustomIcon(Drawable icon) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        int id = nextId++;
        icons.put(id, icon);
        return id;
    }

    public void removeCustomIcon(int id) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        icons.remove(id);
    }
}
