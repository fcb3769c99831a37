/*
 * Static Android helpers for device and app information, screen metrics, the soft keyboard and
 * clipboard, and dialogs that finish an activity or end the process. Device identifiers come from
 * system settings or telephony. When the static switches allow it, a random UUID is made once and
 * kept in a private SharedPreferences file, so later calls return the same value. getDeviceId can
 * turn on its own switch when telephony access throws SecurityException, and that changes every
 * later call in the process. Several methods do work on a background thread and then post the
 * follow-up to the UI thread.
 */
package app.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.view.m0;

import java.io.InputStream;
import java.io.Serializable;
import java.util.UUID;

import common.CloseablesKt;
import udk.android.code.KeepName;

/**
 * System 관련 Utility
 */
@KeepName
public class SystemUtil implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These key and file names keep the two substitute identifiers apart: the device ID and the
     * Android ID each have their own file and key, so their UUIDs are independent.
     */
    public static String PREF_UUID_FOR_EXTRA_DEVICE_INFO = "pref_uuid_deviceid";
    public static String FILE_PREF_UUID_FOR_EXTRA_DEVICE_INFO = "file_pref_uuid_deviceid";
    public static String PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO = "pref_uuid_androidid";
    public static String FILE_PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO = "file_pref_uuid_androidid";

    // 기본 밝은 테마 사용여부.
    public final static boolean THEME_LIGHT = true;

    // ANDROID_ID 가 정상적으로 추출 되지 않을 경우 UUID 로 대체해서 사용
    public static boolean USE_UUID_FOR_EXTRA_ANDROID_ID_INFO = false;

    // 기기 ID가 정상적으로 추출되지 않을 경우 UUID 로 대체해서 사용
    public static boolean USE_UUID_FOR_EXTRA_DEVICE_INFO = false;

    // isNookColor() 가 항상 true 를 반환하도록 강제한다.
    public static boolean FORCE_TO_NOOK_COLOR = false;

    /**
     * @param cxt
     * @param filePath
     * @return
     */
    public static BitmapDrawable bitmapDrawableFromAsset(Context cxt, String filePath) {
        // Returns null when opening the asset or building the drawable throws; the exception is
        // passed to m0.o.
        BitmapDrawable bmp = null;
        // BitmapDrawable decodes the stream in its constructor, so closing the stream when this
        // block exits does not affect the returned drawable.
        try (InputStream in = cxt.getAssets().open(filePath)) {
            return bitmapDrawableFromStream(cxt, in);
        } catch (Exception e) {
            m0.o(e.getMessage(), e);
        }

        return bmp;
    }

    /**
     * @param cxt
     * @param stream
     * @return
     */
    public static BitmapDrawable bitmapDrawableFromStream(Context cxt, InputStream stream) {
        // Passing the context's resources sets the drawable's target density from the device
        // display.
        return new BitmapDrawable(cxt.getResources(), stream);
    }

    /**
     * 클립보드 복사
     *
     * @param toCopy
     */
    public static void copyToClipboardAndToast(final View view, final String toCopy, final String message) {
        // This is the legacy android.text.ClipboardManager, which holds plain text only.
        ClipboardManager cm = (ClipboardManager)view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(toCopy);

        // The clipboard is set in every case, but the toast is posted to the view's thread only
        // when CloseablesKt.isNotEmpty accepts the message.
        if (CloseablesKt.isNotEmpty(message)) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * @param cxt
     * @param dips
     * @return
     */
    public static int dipToPixel(Context cxt, int dips) {
        // Multiplies by the display density and truncates toward zero: 10 dips at density 1.5
        // gives 15, and 3 dips at 1.5 gives 4.5, which becomes 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, cxt.getResources().getDisplayMetrics());
    }

    /**
     * @param view
     * @param toRun
     */
    public static void executeAfterInitVeiw(final View view, final Runnable toRun)
    {
        // Polls from a daemon thread every 100 ms until the view's height is at least 1, then runs
        // toRun on that same background thread, not on the UI thread.
        Thread watcherThread = new Thread()
        {
            @Override
            public void run()
            {
                // Only the height is checked and there is no time limit; an interrupt is passed to
                // m0.o and polling goes on.
                while (view.getHeight() < 1)
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (Exception e)
                    {
                        m0.o(e.getMessage(), e);
                    }
                }

                toRun.run();
            }
        };
        // As a daemon thread it does not keep the JVM alive while it waits.
        watcherThread.setDaemon(true);
        watcherThread.start();
    }

    /**
     * 단말의 android ID 를 반환 한다.<br>
     *
     * @param cxt
     * @return
     */
    public static String getAndroidId(Context cxt) {
        // ANDROID_ID is read first. The stored-UUID path runs only when that value is empty and
        // USE_UUID_FOR_EXTRA_ANDROID_ID_INFO is true; otherwise the empty or null value is
        // returned as it is.
        String androidId = Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (TextUtils.isEmpty(androidId)) {
            if (USE_UUID_FOR_EXTRA_ANDROID_ID_INFO) {
                SharedPreferences pref = cxt.getSharedPreferences(FILE_PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO, Context.MODE_PRIVATE);

                // Reuses a previously saved UUID so the substitute stays the same across calls and
                // restarts. A new one is generated and saved only when none is stored.
                androidId = pref.getString(PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO, null);

                if (TextUtils.isEmpty(androidId)) {
                    androidId = UUID.randomUUID().toString();

                    SharedPreferences.Editor editor = pref.edit();

                    editor.putString(PREF_UUID_FOR_EXTRA_ANDROID_ID_INFO, androidId);
                    // commit writes synchronously, so the value is persisted before this method
                    // returns it.
                    editor.commit();
                }
            }
        }

        return androidId;
    }

    /**
     * @param cxt
     * @return
     */
    public static int getApplicationVersionCode(Context cxt) {
        // Reads this app's own package info; -1 is returned only when the package lookup throws
        // NameNotFoundException.
        try {
            PackageManager pm = cxt.getPackageManager();
            PackageInfo info = pm.getPackageInfo(cxt.getPackageName(), 0);
            return info.versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }

        return -1;
    }

    /**
     * @param cxt
     * @return
     */
    public static String getApplicationVersionName(Context cxt) {
        // Same lookup as the version code; null here means the package was not found.
        try {
            PackageManager pm = cxt.getPackageManager();
            PackageInfo info = pm.getPackageInfo(cxt.getPackageName(), 0);
            return info.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }

        return null;
    }

    /**
     * 단말의 MEID 를 반환 한다.<br>
     *
     * @param cxt
     * @return
     */
    public static String getDeviceId(Context cxt) {
        String meid = null;
        try {
            TelephonyManager telManager = (TelephonyManager)cxt.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission this throws SecurityException. The catch turns
            // the UUID switch on for the whole process, so this call and every later one fall back
            // to the stored UUID.
            meid = telManager.getDeviceId();
        } catch (SecurityException e) {
            USE_UUID_FOR_EXTRA_DEVICE_INFO = true;
        }

        // When telephony gives no ID and the switch is on, this uses the same persisted-UUID
        // scheme as getAndroidId, with its own file and key.
        if (TextUtils.isEmpty(meid)) {
            if (USE_UUID_FOR_EXTRA_DEVICE_INFO) {
                SharedPreferences pref = cxt.getSharedPreferences(FILE_PREF_UUID_FOR_EXTRA_DEVICE_INFO, Context.MODE_PRIVATE);

                meid = pref.getString(PREF_UUID_FOR_EXTRA_DEVICE_INFO, null);
                if (TextUtils.isEmpty(meid)) {
                    meid = UUID.randomUUID().toString();

                    SharedPreferences.Editor editor = pref.edit();

                    editor.putString(PREF_UUID_FOR_EXTRA_DEVICE_INFO, meid);
                    editor.commit();
                }
            }
        }

        return meid;
    }

    /**
     * @return
     */
    public static int getDeviceSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @param cxt
     * @return
     */
    public static Display getDisplay(Context cxt) {
        WindowManager windowManager = (WindowManager)cxt.getSystemService(Context.WINDOW_SERVICE);
        // getDefaultDisplay returns the display that the window manager manages by default.
        return windowManager.getDefaultDisplay();
    }

    /**
     * @param cxt
     * @return
     */
    public static DisplayMetrics getDisplayMetrics(Context cxt) {
        return cxt.getResources().getDisplayMetrics();
    }

    /**
     * @param cxt
     * @return
     */
    public static float getDisplayMetricsDensity(Context cxt) {
        // density is the scale from dips to pixels, dpi divided by 160, so a 320 dpi screen gives
        // 2.0.
        return cxt.getResources().getDisplayMetrics().density;
    }

    /**
     * @param activity
     * @return
     */
    public static int getMemoryClass(Activity activity) {
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is the approximate per-app heap limit in megabytes.
        return am.getMemoryClass();
    }

    /**
     * 해상도 정보를 반환한다.
     *
     * @param cxt
     * @return
     */
    public static Rect getResolution(Context cxt) {
        DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
        // The rectangle starts at the origin, so width() and height() give the display size in
        // pixels.
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    /**
     * @param context
     * @param packageName
     * @return
     */
    @KeepName
    public static String getSignitureCharsString(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Only the first signature is returned. Any exception, including an unknown package or
            // an empty signature array, yields null.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures[0].toCharsString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param activity
     * @return
     */
    public static String[] getSystemEnvironmentDescription(Activity activity) {
        // Builds one "## NAME : value" line per item for a diagnostic dump, with every value read
        // at call time.
        String[] deviceDescription;

        Display display = activity.getWindowManager().getDefaultDisplay();

        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills mi in place; availMem is the system-wide available memory in bytes.
        // The MEMORY line below instead shows this Java heap's free memory over its maximum.
        am.getMemoryInfo(mi);

        deviceDescription = new String[] {
                // ANDROID_ID
                "## ANDROID ID : " + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),

                // available sys memory
                "## SYSTEM AVAIL MEMORY : " + mi.availMem,

                // memory
                "## MEMORY : " + Runtime.getRuntime().freeMemory() + " / " + Runtime.getRuntime().maxMemory(),

                // memory class
                "## MEMORY CLASS : " + am.getMemoryClass(),

                // screen resolution
                "## RESOLUTION : " + display.getWidth() + " * " + display.getHeight(),

                // download
                "## DOWNLOAD FOLDER : " + Environment.getDownloadCacheDirectory(),

                // sdk version
                "## DEVICE SDK VERSION : " + Build.VERSION.SDK,

                // BOARD
                "## BOARD : " + Build.BOARD,

                // BRAND
                "## BRAND : " + Build.BRAND,

                // CPU_ABI
                "## CPU_ABI : " + Build.CPU_ABI,

                // CPU_ABI2
                "## CPU_ABI2 : " + Build.CPU_ABI2,

                // DEVICE
                "## DEVICE : " + Build.DEVICE,

                // DISPLAY
                "## DISPLAY : " + Build. DISPLAY,

                // FINGERPRINT
                "## FINGERPRINT : " + Build.FINGERPRINT,

                // HOST
                "## HOST : " + Build.HOST,

                // ID
                "## ID : " + Build.ID,

                // MANUFACTURER
                "## MANUFACTURER : " + Build.MANUFACTURER,

                // MODEL
                "## MODEL : " + Build.MODEL,

                // PRODUCT
                "## PRODUCT : " + Build.PRODUCT,

                // TAGS
                "## TAGS : " + Build.TAGS,

                // TIME
                "## TIME : " + Build.TIME,

                // TYPE
                "## TYPE : " + Build.TYPE,

                // USER
                "## USER : " + Build.USER,
                };

        return deviceDescription;
    }

    /**
     * @param input
     * @param resultReceiver
     */
    public static void hideSoftInput(View input, ResultReceiver resultReceiver) {
        // Hides the keyboard for the window the view is attached to. resultReceiver may be null;
        // if it is not, it receives the outcome.
        InputMethodManager inputMMgr = (InputMethodManager)input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMMgr.hideSoftInputFromWindow(input.getWindowToken(), 0, resultReceiver);
    }


    public static boolean isMips() {
        // Matches by prefix on the lowercased primary ABI, so both mips and mips64 count; a null
        // ABI gives false.
        return Build.CPU_ABI != null && Build.CPU_ABI.toLowerCase().startsWith("mips");
    }

    /**
     * 단말기가 Nook Color인지 아닌지 여부를 구분하여 true/false를 반환한다.
     *
     * @return
     */
    public static boolean isNookColor() {
        // The FORCE_TO_NOOK_COLOR switch overrides device detection entirely.
        if (FORCE_TO_NOOK_COLOR) {
            return true;
        }

        // Detection needs both the device name zoom2 and one of two manufacturer strings. equals
        // is called on the literals, so a null Build value just gives false.
        if ("zoom2".equals(Build.DEVICE) && ("LogicPD".equals(Build.MANUFACTURER) || "BarnesAndNoble".equals(Build.MANUFACTURER))) {
            return true;
        }
        return false;
    }

    /**
     * @param activity
     * @param context
     * @param messageResId
     */
    public static void messageAndFinishActivity(final Activity activity, View context, int messageResId) {
        // Resolves the string resource through the activity and delegates to the String overload.
        messageAndFinishActivity(activity, context, activity.getString(messageResId));
    }

    /**
     * @param activity
     * @param context
     * @param message
     */
    public static void messageAndFinishActivity(final Activity activity, View context, final String message) {
        // Posting through the given view moves dialog creation onto that view's thread, even when
        // the caller is on a background thread. The dialog cannot be cancelled, so OK is the only
        // way out, and it finishes the activity.
        context.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        activity.finish();
                    }
                }).show();
            }
        });
    }

    /**
     * @param context
     * @param message
     */
    public static void messageAndQuitApplication(final Context context, final String message) {
        // The background step does nothing. The task exists so that onPostExecute, which shows the
        // dialog, runs on the UI thread.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
                return null;
            }

            protected void onPostExecute(Object result) {
                // This dialog cannot be cancelled, and its only button uses ExitOnClickListener,
                // so pressing OK ends the process.
                new AlertDialog.Builder(context).setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new ExitOnClickListener()).show();
            };
        };
        task.execute(new Object());
    }

    /**
     * @param context
     * @param message
     * @param delayMillis
     */
    public static void messageToastAndQuitApplication(final Context context, final String message, final long delayMillis) {
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
                return null;
            }

            protected void onPostExecute(Object result) {
                // The toast is shown first; then a separate thread sleeps delayMillis before
                // exiting, which gives the toast time to appear.
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                new Thread()
                {
                    public void run() {
                        try {
                            // An interrupt during the sleep is ignored, so it only shortens the
                            // wait before the exit.
                            Thread.sleep(delayMillis);
                        } catch (Exception e) {
                        }

                        System.exit(0);
                    }

                }.start();
            }
        };
        task.execute(new Object());
    }

    /**
     * Always false, whatever cxt is.
     */
    public static boolean needWhiteBackgroundForTheme(Context cxt) {
        return false;
    }

    /**
     * @param cxt
     */
    public static void showSoftInput(Context cxt) {
        InputMethodManager inputMMgr = (InputMethodManager)cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles rather than shows, so if the keyboard is already visible this call can hide
        // it.
        inputMMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * @param input
     * @param resultReceiver
     */
    public static void showSoftInput(View input, ResultReceiver resultReceiver) {
        InputMethodManager inputMMgr = (InputMethodManager)input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. The view normally needs
        // focus for the request to take effect.
        inputMMgr.showSoftInput(input, InputMethodManager.SHOW_FORCED, resultReceiver);
    }

    /**
     * 백그라운드 작업 실행과 Progress Dialog 를 실행/종료 한다.
     */
    @Deprecated
    public static void uiExecuteBackgroundWithProgressDialog(Context cxt, String message, final Runnable toExecute, final Runnable afterExecute) {
        // The dialog is indeterminate and cannot be cancelled, so it stays on screen while
        // toExecute runs on the worker thread.
        final ProgressDialog dialog = ProgressDialog.show(cxt, null, message, true, false);
        Thread thread = new Thread() {
            public void run() {
                toExecute.run();

                // Dismissal and afterExecute are posted to the dialog's decor view so that they
                // run on the UI thread and not on the worker.
                dialog.getWindow().getDecorView().post(new Runnable() {
                    public void run() {
                        dialog.dismiss();

                        // afterExecute may be null, and it runs only after the dialog has been
                        // dismissed.
                        if (afterExecute != null) {
                            afterExecute.run();
                        }
                    }
                });
            };
        };
        thread.start();
    }
}
