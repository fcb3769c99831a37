/*
 * Runs SystemUtil under Robolectric: dipToPixel at the hdpi density, and getAndroidId when the
 * platform reports no Android ID. The static flag that one test turns on is put back after every
 * test, so it cannot carry into the next.
 */
package app.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

    @After
    public void resetFlag() {
        SystemUtil.USE_UUID_FOR_EXTRA_ANDROID_ID_INFO = false;
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dipToPixelTruncatesAtTheScreenDensity() {
        // density 1.5: 3 dips are 4.5 px
        assertEquals(4, SystemUtil.dipToPixel(RuntimeEnvironment.getApplication(), 3));
    }

    @Test
    public void missingAndroidIdFallsBackToOneStoredUuid() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing ANDROID_ID makes getAndroidId take its fallback path.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        SystemUtil.USE_UUID_FOR_EXTRA_ANDROID_ID_INFO = true;
        String first = SystemUtil.getAndroidId(context);
        // 36 characters is the length of a UUID's usual text form, hyphens included.
        assertEquals(36, first.length());
        // A second call gives the same string, so the generated value is kept between calls rather
        // than made anew.
        assertEquals(first, SystemUtil.getAndroidId(context));
    }
}
