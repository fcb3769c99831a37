/*
 * Decides once, at class load, whether the device has a pen, and stores the answer in penDetected.
 * activePointerId is shared state that PalmRejection uses to latch onto the pen's pointer.
 * Detection first looks for an exact product or model name in penModels, then for a prefix from
 * penModelPrefixes. Only if both fail does it fall back to emulator and manufacturer checks,
 * followed by a scan of the system properties.
 */
package app.draw;

import android.os.Build;

import androidx.core.view.m0;

import app.android.util.IOUtil;

public final class DeviceModels {
    public static final String penModelPrefixes[] = {
            "SHV-E160", "SHV-E250", "SHV-E230", "SHW-M480", "SHW-M500", "SM-P600", "SM-P601", "SM-P605", "SM-P90", "SM-T395",
            "SM-T575", "SM-P200", "SM-T82", "SM-T83", "SM-T86", "SM-P61", "SM-T73", "SM-T87", "SM-T97", "SM-N900", "SM-N910", "SM-N915",
            "SM-N920", "SM-N925", "SM-N930", "SM-N950", "SM-N960", "SM-N971", "SM-N976", "SM-N981", "SM-N986"};
    public static final String penModels[] = {
            "GT-I9220", "GT-I9221", "SC-02E", "GT-N7000", "GT-N8000", "GT-N8010", "GT-N8013", "GT-N5110", "GT-N5100"
    };
    public static int activePointerId = -1;
    public static boolean penDetected = false;

    static {
        if (Build.PRODUCT != null) {
            // The loop bounds 9 and 31 are literals equal to the array lengths, so adding a model
            // means raising the matching bound.
            for (int i = 0; i < 9; i++) {
                if (penModels[i].equals(Build.PRODUCT)) {
                    penDetected=true;
                    break;
                }
            }

            for (int i = 0; i < 9; i++) {
                if (penModels[i].equals(Build.MODEL)) {
                    penDetected =true;
                    break;
                }
            }

            if (!penDetected) {
                for (int i = 0; i < 31; i++) {
                    if (Build.PRODUCT.startsWith(penModelPrefixes[i])) {
                        penDetected =true;
                        break;
                    }
                }

                if (!penDetected && Build.MODEL != null) {
                    int k2 = 0;
                    while (k2 < 31) {
                        if (Build.MODEL.startsWith(penModelPrefixes[k2])) {
                            penDetected =true;
                            break;
                        }
                        k2++;
                    }
                }
            }
        }


        if (!penDetected){
            // An emulator model name or a matching manufacturer or brand only qualifies the device
            // for the property scan. penDetected acts as a gate here and is cleared before
            // scanning.
            if(Build.MODEL.compareToIgnoreCase("google_sdk")==0
                    || Build.MODEL.compareToIgnoreCase("sdk")==0
                    || Build.MANUFACTURER.compareToIgnoreCase("samsung")==0
                    || Build.BRAND.compareToIgnoreCase("samsung")==0){
                penDetected=true;
            }else
                penDetected=false;

            // On emulators and devices of this brand, look for the pen in the system properties.
            if (penDetected){
                penDetected=false;
                try {
                    // The pen counts as present when the marker string appears anywhere in the
                    // getprop output. Any exception leaves penDetected false.
                    penDetected = 0
                            <= IOUtil.readStringFromInputStream(Runtime.getRuntime().exec(
                            "getprop").getInputStream(), "UTF-8").indexOf(
                            "sec_e-pen");
                } catch (Exception e) {
                    m0.o(e.getMessage(), e);
                }
            }
        }

        try
        {
            // If this class exists, loading it runs its static initializers; if it is missing,
            // nothing happens and penDetected is unaffected.
            Class.forName("com.samsung.spensdk.SCanvasView");
        }catch(Exception ex){}

    }
}
