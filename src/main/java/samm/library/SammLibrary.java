/*
 * Sets up an AmsDocument canvas with a temporary directory, but only on an emulator or on a device
 * whose brand or manufacturer is Samsung. The constructor runs its checks in order: device,
 * arguments, cache directory, canvas size, then cleanup of expired temp folders. It logs the
 * failure under the tag "SAMMLibrary" and sets ready only when every step passes. cacheDirectory
 * is static and shared by every instance.
 */
package samm.library;

import common.CloseablesKt;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.ams.AmsDocument;

import java.io.File;

public final class SammLibrary implements SammInfo {
    /**
     * Set by the first construction that gets past the argument check and reused afterwards, so a
     * later path argument has no effect; a first call with path P fixes it to "P/SPenSDKTemp/".
     */
    public static String cacheDirectory;
    public AmsDocument canvas = null;
    /**
     * Stays false on any failure; canvas can already be set while this is false, when the
     * expired-folder cleanup fails.
     */
    public boolean ready;

    public SammLibrary(Context context, int width, int height, boolean deleteFileEachLoaded, boolean deleteEmptyDir, String path) {
        ready = false;
        String model = Build.MODEL;
        boolean isSamsung = false;

        // The match is exact apart from case: "SDK" matches, "sdk_phone" does not.
        if (model.compareToIgnoreCase("google_sdk") == 0 || model.compareToIgnoreCase("sdk") == 0) { // Emulator
            isSamsung = true;
        } else {
            final String brand = Build.BRAND;
            final String manufactureName = Build.MANUFACTURER;
            // With either value null the device is treated as unsupported, and the constructor
            // ends after this log.
            if (brand == null || manufactureName == null) {
                Log.e("SAMMLibrary", "Unknown Brand/Manufacturer Device");
            } else {
                final String device = Build.DEVICE;
                if (brand.compareToIgnoreCase("Samsung") == 0 || manufactureName.compareToIgnoreCase("Samsung") == 0) {
                    isSamsung = true;
                } else {
                    Log.e("SAMMLibrary", "Device" + "(" + device + "), " +
                            "Model" + "(" + model + "), " +
                            "Brand" + "(" + brand + "), " +
                            "Manufacturer" + "(" + manufactureName + ") is not a Saumsung device.");
                }
            }
        }
        if (isSamsung) {
            String errorMsg = "Error on create SAMMLibrary";
            boolean isValid = true;
            // A null context or a non-positive size skips all setup and only logs the generic
            // message at the end.
            if (context == null || width <= 0 || height <= 0) {
                isValid = false;
            }
            if (isValid) {
                if (SammLibrary.cacheDirectory == null) {
                    if (path == null) {
                        String appPrivateRoot = context.getFilesDir().getParent();
                        SammLibrary.cacheDirectory = appPrivateRoot + "/Temp/";
                    } else {
                        SammLibrary.cacheDirectory = path + "/SPenSDKTemp/";
                    }
                }
                File dir = new File(SammLibrary.cacheDirectory);
                if (dir.exists()) {
                    dir.mkdirs();
                } else if (!dir.mkdirs()) {
                    errorMsg = "Error on create temporary file directory";
                    isValid = false;
                }
                if (isValid) {
                    canvas = new AmsDocument(deleteFileEachLoaded, deleteEmptyDir, SammLibrary.cacheDirectory);
                    boolean isCanvasResolutionValid = false;
                    if (isCanvasReady()) {
                        if (width > 0 && height > 0) {
                            canvas.imgWidth = width;
                            canvas.imgHeight = height;
                            isCanvasResolutionValid = true;
                        } else {
                            Log.e("SAMMLibrary", "Invalid Canvas Resolution : width =" + width + ", height=" + height);
                        }
                    }
                    if (!isCanvasResolutionValid) {
                        // The failure has already been logged.
                        return;
                    }
                    // Remove temporary folders that are at least one day old; their names are creation times.
                    boolean isAllCacheCleaned = false;
                    File dir2 = new File(canvas.basePath);
                    String[] temp_log_folderNames = dir2.list();
                    // File.list returns null when basePath is not a readable directory, which
                    // leaves isAllCacheCleaned false and fails construction; an empty directory
                    // counts as cleaned.
                    if (temp_log_folderNames != null) {
                        isAllCacheCleaned = true;
                        for (int i = 0; i < temp_log_folderNames.length; i++) {
                            // Because of &&, only directory names reach Long.parseLong;
                            // 24*60*60*1000 is 86,400,000 ms, so a folder named with a time
                            // 90,000,000 ms ago is removed.
                            if (new File(canvas.basePath + temp_log_folderNames[i]).isDirectory() &&
                                    System.currentTimeMillis() - Long.parseLong(temp_log_folderNames[i]) >= 24*60*60*1000) {
                                File expiredDir = new File(canvas.basePath + temp_log_folderNames[i]);
                                // The || skips deleting the folder when its contents could not be
                                // deleted, and the first folder that cannot be removed ends the
                                // whole scan.
                                if (!CloseablesKt.deleteContents(expiredDir) || !expiredDir.delete()) {
                                    isAllCacheCleaned = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (!isAllCacheCleaned) {
                        errorMsg = "Error on cleanTempSaveFolderWithTimeLimit";
                        isValid = false;
                    }
                    if (isValid) {
                        ready = true;
                        return;
                    }
                }
            }
            Log.e("SAMMLibrary", errorMsg);
        }
    }

    @Override
    public String getPath() {
        // All three getters dereference canvas and throw NullPointerException when the constructor
        // stopped before creating it.
        return canvas.embedImagePath;
    }

    @Override
    public int getWidth() {
        return canvas.imgWidth;
    }

    @Override
    public int getHeight() {
        return canvas.imgHeight;
    }

    public boolean isCanvasReady() {
        if (canvas == null) {
            Log.e("SAMMLibrary", "SAMM Library is null. Library was not created successfully.");
            return false;
        }
        return true;
    }

}
