package kr.co.obdafen.ebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stubs.LocalDocumentsProvider;

/**
 * The Android host for a user: boots the manifest's launcher activity under Robolectric and runs
 * commands, one a line, from -Dapp.commands="a;b;c" or else from standard input (end of input = quit):
 * tree | click id | type id text | enter id | tap x y | longpress x y | drag x1 y1 x2 y2 [ms] |
 * pinch cx cy d1 d2 | where id | wait ms | back | pick path | link uri | shot file.png | quit.
 * It creates no app class itself; activities the app starts are started as the system would.
 * Touches are in window pixels with event times from the main looper's clock; commands come at
 * least 0.6 s apart in real time, as a user's do.
 * Not a *Test class: run it with run-app.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(LaunchApp.class);
        r.getFailures().forEach(f -> { System.err.println(f.getTestHeader()); f.getException().printStackTrace(); });
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private final List<Activity> stack = new ArrayList<>();
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    @Test
    public void run() throws Exception {
        // The device's screen, as resource qualifiers (-Dapp.screen=w600dp-h960dp); Robolectric's default else.
        if (System.getProperty("app.screen") != null) RuntimeEnvironment.setQualifiers(System.getProperty("app.screen"));
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        installDocumentsProvider();
        stubs.AndroidKeyStoreStandIn.install();
        announceNetwork(ctx);
        announceStorage();
        startServer(ctx);
        try {
            Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("[app] the launcher " + launch.getComponent().getClassName()
                    + " is not in the build yet (README: Not yet in the build)");
            return;
        }
        start(launch);
        List<String> cmds = new ArrayList<>();
        String prop = System.getProperty("app.commands");
        if (prop != null && (prop.isEmpty() || prop.startsWith("${"))) prop = null;
        BufferedReader in = prop == null ? new BufferedReader(new InputStreamReader(System.in)) : null;
        if (prop != null) cmds.addAll(Arrays.asList(prop.split(";")));
        int i = 0;
        long last = 0;
        while (!stack.isEmpty()) {
            String line;
            if (in != null) { System.out.print("app> "); System.out.flush(); line = in.readLine(); }
            else line = i < cmds.size() ? cmds.get(i++) : null;
            if (line == null || line.trim().equals("quit")) break;
            String[] w = line.trim().split("\\s+", 3), n = line.trim().split("\\s+");
            Thread.sleep(Math.max(0, last + 600 - System.currentTimeMillis()));
            last = System.currentTimeMillis();
            Activity a = top();
            View win = window();
            switch (w[0]) {
                case "tree": {
                    System.out.println("[app] " + a.getClass().getName());
                    dump(a.getWindow().getDecorView(), "");
                    for (Dialog d : dialogs()) { System.out.println("[app] dialog " + d.getClass().getName() + (owner(d) == null ? "" : " on " + owner(d).getClass().getName())); dump(d.getWindow().getDecorView(), ""); }
                    break;
                }
                case "click": {
                    // As a finger: a view that isn't shown or is disabled takes no click.
                    View v = find(a, w[1]);
                    System.out.println(v == null ? "[app] no view " + w[1] : !v.isShown() ? "[app] " + w[1] + " is not shown, not clicked"
                            : !v.isEnabled() ? "[app] " + w[1] + " is disabled, not clicked" : "[app] click " + w[1] + " -> " + v.performClick());
                    break;
                }
                case "enter": {
                    // The keyboard's action key: the IME reads the field's EditorInfo and performs its action
                    // (a field that asks for no enter action, a multi-line one, gets a new line instead).
                    View v = find(a, w[1]);
                    EditorInfo ei = new EditorInfo();
                    android.view.inputmethod.InputConnection ic = v == null ? null : v.onCreateInputConnection(ei);
                    int action = ei.imeOptions & EditorInfo.IME_MASK_ACTION;
                    boolean newline = (ei.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
                    System.out.println(ic == null ? "[app] no text field " + w[1] : "[app] enter " + w[1] + (newline ? " (a new line) -> " + ic.commitText("\n", 1)
                            : " (action " + action + ") -> " + ic.performEditorAction(action)));
                    break;
                }
                case "tap": case "longpress": {
                    float[] p = {f(n, 1), f(n, 2)};
                    long down = touch(win, 0, MotionEvent.ACTION_DOWN, p);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(w[0].equals("tap") ? 50 : ViewConfiguration.getLongPressTimeout() + 100));
                    touch(win, down, MotionEvent.ACTION_UP, p);
                    break;
                }
                case "drag": {
                    float[] p = {f(n, 1), f(n, 2)}, q = {f(n, 3), f(n, 4)};
                    long down = touch(win, 0, MotionEvent.ACTION_DOWN, p);
                    move(win, down, p, q, n.length > 5 ? (long) f(n, 5) : 300);
                    touch(win, down, MotionEvent.ACTION_UP, q);
                    break;
                }
                case "pinch": {
                    // Two fingers on a level line through the centre, d1 apart, moving until d2 apart.
                    float cx = f(n, 1), cy = f(n, 2), d1 = f(n, 3) / 2, d2 = f(n, 4) / 2;
                    float[] p = {cx - d1, cy, cx + d1, cy}, q = {cx - d2, cy, cx + d2, cy};
                    long down = touch(win, 0, MotionEvent.ACTION_DOWN, new float[] {p[0], p[1]});
                    touch(win, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), p);
                    move(win, down, p, q, 300);
                    touch(win, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), q);
                    touch(win, down, MotionEvent.ACTION_UP, new float[] {q[0], q[1]});
                    break;
                }
                case "where": {
                    View v = find(a, w[1]);
                    int[] at = new int[2];
                    if (v != null) v.getLocationInWindow(at);
                    System.out.println(v == null ? "[app] no view " + w[1] : "[app] " + w[1] + " at " + at[0] + " " + at[1] + " size " + v.getWidth() + " " + v.getHeight()
                            + (v.isShown() ? "" : " (not shown)") + (v.getRootView() == win ? "" : " (in another window)"));
                    break;
                }
                case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) f(n, 1))); break;
                case "link": {
                    // As a device's browser: a VIEW intent with the address, to the app's activity that handles it.
                    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    start(resolve(view) ? view : view.setComponent(launch.getComponent()));
                    break;
                }
                case "type": {
                    View v = find(a, w[1]);
                    if (v instanceof TextView) ((TextView) v).setText(w.length > 2 ? w[2] : "");
                    // As a keyboard leaves it: the cursor after the typed text.
                    if (v instanceof android.widget.EditText) ((android.widget.EditText) v).setSelection(((android.widget.EditText) v).length());
                    System.out.println(v instanceof TextView ? "[app] typed into " + w[1] : "[app] no text view " + w[1]);
                    break;
                }
                case "back": a.onBackPressed(); break;
                case "pick": pick(a, w.length > 1 ? line.trim().substring(5).trim() : ""); break;
                case "shot": shot(a, dialogs(), w.length > 1 ? w[1] : "app.png"); break;
                case "": break;
                default: System.out.println("[app] commands: tree | click <id> | type <id> <text> | enter <id> | tap x y | longpress x y"
                        + " | drag x1 y1 x2 y2 [ms] | pinch cx cy d1 d2 | where <id> | wait <ms> | back | pick <path> | link <uri> | shot <file> | quit");
            }
            settle();
        }
    }

    /** Registers the stand-in storage provider that answers the folder picker, as a device has one. */
    public static void installDocumentsProvider() {
        ProviderInfo info = new ProviderInfo();
        info.authority = LocalDocumentsProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(LocalDocumentsProvider.class).create(info);
    }

    /** The system's (sticky) connectivity broadcast for the device's active network, as a device keeps it. */
    public static void announceNetwork(Context ctx) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        ctx.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo()));
    }

    /** The data partition's figures, as a device's StatFs gives them: this machine's disk that holds the app's data. */
    public static void announceStorage() {
        java.io.File data = android.os.Environment.getDataDirectory();
        data.mkdirs(); // a device's data partition is there from the start
        long block = org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE;
        org.robolectric.shadows.ShadowStatFs.registerStats(data, (int) (data.getTotalSpace() / block),
                (int) (data.getFreeSpace() / block), (int) (data.getUsableSpace() / block));
    }

    /** Starts the stand-in server (stubs/server) on a free local port when `ebook.server` is not given. */
    public static void startServer(Context ctx) throws Exception {
        String given = System.getProperty("ebook.server");
        if (given != null && !given.isEmpty() && !given.startsWith("${")) return;
        android.content.pm.PackageInfo p = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        server.EbookServer s = new server.EbookServer(0, String.valueOf(p.versionName), p.versionCode);
        System.setProperty("ebook.server", s.url());
        System.out.println("[app] stand-in server at " + s.url());
    }

    private static final java.util.Map<android.webkit.WebView, String> followed = new java.util.WeakHashMap<>();

    /**
     * Does for a user what a WebView can't here: for each web view whose last loaded page is on the
     * server, fetches the page and hands its first custom-scheme link (ebsebook:, ebookpopup:) to the
     * view's client as a navigation. True when a link was handed over.
     */
    public static boolean followServerPages(View v) throws Exception {
        if (v instanceof android.webkit.WebView) {
            android.webkit.WebView w = (android.webkit.WebView) v;
            String url = shadowOf(w).getLastLoadedUrl();
            String base = kr.co.obdafen.ebook.common.ServerUrls.INSTANCE.getEbookServer().baseUrl();
            if (url == null || !url.startsWith(base) || url.equals(followed.get(w))) return false;
            followed.put(w, url);
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (c.getResponseCode() != 200) return false;
            String page = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"((?:ebsebook|ebookpopup):[^\"]*)\"").matcher(page);
            if (!m.find() || w.getWebViewClient() == null) return false;
            String link = m.group(1).replace("&amp;", "&");
            System.out.println("[app] the page " + url + " links to " + link);
            w.getWebViewClient().shouldOverrideUrlLoading(w, link);
            return true;
        }
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) if (followServerPages(((ViewGroup) v).getChildAt(k))) return true;
        return false;
    }

    private Activity top() { return stack.get(stack.size() - 1); }

    /** Resolves an intent through the package manager (the manifest's filters); true when one of the app's activities takes it. */
    private static boolean resolve(Intent intent) {
        Context ctx = RuntimeEnvironment.getApplication();
        if (intent.getComponent() != null) return intent.getComponent().getPackageName().equals(ctx.getPackageName());
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri == null || !ri.activityInfo.packageName.equals(ctx.getPackageName())) return false;
        intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        return true;
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // A singleTop activity on top, or a singleTask one anywhere in the stack, gets the intent as a new one.
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        Activity same = null;
        for (Activity a : stack) if (a.getClass() == cls) same = a;
        if (same != null && mode != ActivityInfo.LAUNCH_MULTIPLE && (mode != ActivityInfo.LAUNCH_SINGLE_TOP || same == top())) {
            System.out.println("[app] new intent for " + cls.getName());
            for (Activity a : stack.subList(stack.indexOf(same) + 1, stack.size())) a.finish();
            controllers.get(same).newIntent(intent);
            settle();
            return;
        }
        System.out.println("[app] start " + cls.getName());
        org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(c.get(), c);
        stack.add(c.get());
        settle();
    }

    private android.widget.Toast shownToast;

    /** Runs the main looper, starts the activities the app asked for and drops the finished ones. */
    private void settle() throws Exception {
        org.robolectric.shadows.ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        for (int guard = 0; guard < 20; guard++) {
            shadowOf(Looper.getMainLooper()).idle();
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            if (toast != null && toast != shownToast) System.out.println("[app] toast \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
            shownToast = toast;
            for (int k = stack.size() - 1; k > 0; k--) { ShadowActivity p = shadowOf(stack.get(k - 1)); ShadowActivity.IntentForResult r = p.peekNextStartedActivityForResult();
                if (stack.get(k).isFinishing() && r != null && stack.get(k).getComponentName().equals(r.intent.getComponent())) p.receiveResult(p.getNextStartedActivityForResult().intent, shadowOf(stack.get(k)).getResultCode(), shadowOf(stack.get(k)).getResultIntent()); }
            stack.removeIf(Activity::isFinishing);
            // An activity started from a worker thread just after the last one finished (the logout) is waited for.
            for (int t = 0; stack.isEmpty() && system.peekNextStartedActivity() == null && t < 40; t++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent next = system.getNextStartedActivity();
            if (next != null && resolve(next)) { start(next); continue; }
            if (next != null) { System.out.println("[app] asks the system (no activity of the app takes it): " + next); continue; }
            if (stack.isEmpty()) { System.out.println("[app] all activities finished"); return; }
            if (!followServerPages(top().getWindow().getDecorView())) return;
        }
    }

    /**
     * Answers the system's pending file or folder picker with a local file or folder, as the device's
     * picker does: a content:// address of the storage provider (a new document is created there first).
     */
    private void pick(Activity a, String path) throws Exception {
        ShadowActivity s = shadowOf(a);
        ShadowActivity.IntentForResult req = s.peekNextStartedActivityForResult();
        if (req == null || resolve(req.intent)) { System.out.println("[app] no picker is open"); return; }
        s.getNextStartedActivityForResult();
        File f = new File(path).getAbsoluteFile();
        if (Intent.ACTION_CREATE_DOCUMENT.equals(req.intent.getAction()) && !f.exists()) {
            Uri dir = LocalDocumentsProvider.treeUri(f.getParentFile());
            DocumentsContract.createDocument(a.getContentResolver(), DocumentsContract.buildDocumentUriUsingTree(dir,
                    f.getParent()), req.intent.getType(), f.getName());
        }
        Uri uri = Intent.ACTION_OPEN_DOCUMENT_TREE.equals(req.intent.getAction())
                ? LocalDocumentsProvider.treeUri(f) : DocumentsContract.buildDocumentUri(LocalDocumentsProvider.AUTHORITY, f.getPath());
        // As on a device, the activity is paused while the picker is up and resumed after its result.
        org.robolectric.android.controller.ActivityController<? extends Activity> c = controllers.get(a);
        if (c != null) c.pause();
        s.receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        if (c != null) c.resume();
        System.out.println("[app] picked " + uri + " for " + req.intent);
    }

    /** Every showing dialog of the activities in the stack, the latest first. */
    private List<Dialog> dialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && (owner(d) == null || stack.contains(owner(d)))) out.add(0, d);
        return out;
    }

    private static Activity owner(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The window a finger touches: the top activity's latest dialog, else the activity. */
    private View window() {
        for (Dialog d : dialogs()) if (owner(d) == null || owner(d) == top()) return d.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    private View find(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        if (id == 0) id = a.getResources().getIdentifier(name, "id", "android");
        if (id == 0) return null;
        // Of views sharing the id (the five pens' popups), the one that shows, else the first.
        List<View> roots = new ArrayList<>();
        for (Dialog d : dialogs()) roots.add(d.getWindow().getDecorView());
        roots.add(a.getWindow().getDecorView());
        View[] first = {null};
        for (View root : roots) {
            View v = shown(root, id, first);
            if (v != null) return v;
        }
        return first[0];
    }

    private static View shown(View v, int id, View[] first) {
        if (v.getId() == id) {
            if (v.isShown()) return v;
            if (first[0] == null) first[0] = v;
        }
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
            View found = shown(((ViewGroup) v).getChildAt(k), id, first);
            if (found != null) return found;
        }
        return null;
    }

    private static float f(String[] n, int k) { return Float.parseFloat(n[k]); }

    /** Dispatches one touch event (a finger per x,y pair) to the window; event times from the looper's clock. */
    private static long touch(View win, long down, int action, float[] xy) {
        long now = SystemClock.uptimeMillis();
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int k = 0; k < count; k++) {
            props[k] = new MotionEvent.PointerProperties();
            props[k].id = k;
            props[k].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[k] = new MotionEvent.PointerCoords();
            coords[k].x = xy[2 * k];
            coords[k].y = xy[2 * k + 1];
            coords[k].pressure = 1;
            coords[k].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(down == 0 ? now : down, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        win.dispatchTouchEvent(e);
        e.recycle();
        return down == 0 ? now : down;
    }

    /** Moves the fingers from one place to another in steps of a frame, the looper's clock advancing. */
    private static void move(View win, long down, float[] from, float[] to, long ms) {
        int steps = (int) Math.max(1, ms / 16);
        for (int k = 1; k <= steps; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / steps));
            float[] at = new float[from.length];
            for (int j = 0; j < at.length; j++) at[j] = from[j] + (to[j] - from[j]) * k / steps;
            touch(win, down, MotionEvent.ACTION_MOVE, at);
        }
    }

    /** The activity's window, then its showing dialogs (the oldest first) over it at their windows' places, as the screen shows them. */
    static void shot(Activity a, List<Dialog> dialogs, String file) throws Exception {
        View d = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.draw(c);
        int[] base = new int[2], at = new int[2];
        d.getLocationOnScreen(base);
        for (int k = dialogs.size() - 1; k >= 0; k--) {
            if (owner(dialogs.get(k)) != null && owner(dialogs.get(k)) != a) continue;
            android.view.Window dw = dialogs.get(k).getWindow();
            // The system dims what is behind a dialog that asks for it.
            if ((dw.getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawColor(android.graphics.Color.argb((int) (255 * dw.getAttributes().dimAmount), 0, 0, 0));
            dw.getDecorView().getLocationOnScreen(at);
            c.save();
            c.translate(at[0] - base[0], at[1] - base[1]);
            dw.getDecorView().draw(c);
            c.restore();
        }
        try (FileOutputStream o = new FileOutputStream(file)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("[app] screenshot " + d.getWidth() + "x" + d.getHeight() + " -> " + file);
    }

    static void dump(View v, String ind) {
        String id = "";
        try { if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        String txt = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v.getVisibility() == View.VISIBLE) System.out.println(ind + v.getClass().getName() + id + txt);
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) dump(((ViewGroup) v).getChildAt(k), ind + "  ");
    }
}
