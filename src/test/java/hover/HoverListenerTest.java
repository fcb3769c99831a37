/*
 * Tests how HoverListener sets a stylus pointer icon through HoverPointerManager. The hover helper
 * builds one-pointer stylus events at (40,60) with a chosen button state. The test sends enter,
 * button press, button release and exit events in order, checking the manager's hoverIconId after
 * the enter and the release. After the exit it checks the hoverType of the HoverIconManager
 * singleton, which is state shared beyond this test.
 */
package hover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import icon.HoverIconManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HoverListenerTest {
    /**
     * The button state goes into MotionEvent's buttonState argument. The tool type is the stylus,
     * and there is one pointer with default id 0.
     */
    private static MotionEvent hover(int action, int buttons) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = 40;
        c.y = 60;
        return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] {p},
                new MotionEvent.PointerCoords[] {c}, 0, buttons, 1, 1, 0, 0, 0, 0);
    }

    /** A hovering stylus gets the tool's icon as its pointer on entering, again on a button release, and loses it on leaving. */
    @Test
    public void aHoveringStylusCarriesTheToolIconWhileOverTheView() {
        Context context = RuntimeEnvironment.getApplication();
        // The hovering system feature is declared before the manager is built, so it is present
        // whenever the manager or listener queries it.
        shadowOf(context.getPackageManager()).setSystemFeature("com.sec.feature.hovering_ui", true);
        HoverPointerManager manager = new HoverPointerManager(context);
        manager.toolMode = 1;
        manager.customIcon = new ColorDrawable(Color.BLUE);
        HoverListener listener = new HoverListener(manager);
        View view = new View(context);

        listener.onHover(view, hover(MotionEvent.ACTION_HOVER_ENTER, 0));
        // -1 is the value that must not remain once the stylus has entered.
        int entered = manager.hoverIconId;
        assertNotEquals(-1, entered);

        // Buttons value 2 is MotionEvent.BUTTON_SECONDARY. The next move with 0 releases it, and
        // the release must assign a new icon id.
        listener.onHover(view, hover(MotionEvent.ACTION_HOVER_MOVE, 2));
        listener.onHover(view, hover(MotionEvent.ACTION_HOVER_MOVE, 0));
        assertNotEquals(entered, manager.hoverIconId);

        // A value other than 1 is set first, so the reset to 1 on exit can be seen.
        HoverIconManager.getInstance().hoverType = 7;
        listener.onHover(view, hover(MotionEvent.ACTION_HOVER_EXIT, 0));
        assertEquals(1, HoverIconManager.getInstance().hoverType);
    }
}
