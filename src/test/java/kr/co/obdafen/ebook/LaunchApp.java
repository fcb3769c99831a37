package kr.co.obdafen.ebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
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
 * tree | click id | type id text | back | pick path | shot file.png | quit.
 * It creates no app class itself; activities the app starts are started as the system would.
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
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        installDocumentsProvider();
        stubs.AndroidKeyStoreStandIn.install();
        announceNetwork(ctx);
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
        while (!stack.isEmpty()) {
            String line;
            if (in != null) { System.out.print("app> "); System.out.flush(); line = in.readLine(); }
            else line = i < cmds.size() ? cmds.get(i++) : null;
            if (line == null || line.trim().equals("quit")) break;
            String[] w = line.trim().split("\\s+", 3);
            Activity a = top();
            switch (w[0]) {
                case "tree": {
                    System.out.println("[app] " + a.getClass().getName());
                    dump(a.getWindow().getDecorView(), "");
                    Dialog d = dialog();
                    if (d != null) { System.out.println("[app] dialog " + d.getClass().getName()); dump(d.getWindow().getDecorView(), ""); }
                    break;
                }
                case "click": {
                    View v = find(a, w[1]);
                    System.out.println(v == null ? "[app] no view " + w[1] : "[app] click " + w[1] + " -> " + v.performClick());
                    break;
                }
                case "type": {
                    View v = find(a, w[1]);
                    if (v instanceof TextView) ((TextView) v).setText(w.length > 2 ? w[2] : "");
                    System.out.println(v instanceof TextView ? "[app] typed into " + w[1] : "[app] no text view " + w[1]);
                    break;
                }
                case "back": a.onBackPressed(); break;
                case "pick": pick(a, w.length > 1 ? line.trim().substring(5).trim() : ""); break;
                case "shot": shot(a, w.length > 1 ? w[1] : "app.png"); break;
                case "": break;
                default: System.out.println("[app] commands: tree | click <id> | type <id> <text> | back | pick <path> | shot <file> | quit");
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

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[app] start " + cls.getName());
        org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(c.get(), c);
        stack.add(c.get());
        settle();
    }

    /** Runs the main looper, starts the activities the app asked for and drops the finished ones. */
    private void settle() throws Exception {
        for (int guard = 0; guard < 20; guard++) {
            shadowOf(Looper.getMainLooper()).idle();
            // An activity that starts another and finishes itself (the login) hands over its start.
            Intent next = null;
            for (Activity a : stack) {
                ShadowActivity s = shadowOf(a);
                Intent peek = s.peekNextStartedActivity();
                if (peek != null && peek.getComponent() != null
                        && peek.getComponent().getPackageName().equals(a.getPackageName())) {
                    next = s.getNextStartedActivity();
                    break;
                }
            }
            for (int k = stack.size() - 1; k > 0; k--) { ShadowActivity p = shadowOf(stack.get(k - 1)); ShadowActivity.IntentForResult r = p.peekNextStartedActivityForResult();
                if (stack.get(k).isFinishing() && r != null && stack.get(k).getComponentName().equals(r.intent.getComponent())) p.receiveResult(p.getNextStartedActivityForResult().intent, shadowOf(stack.get(k)).getResultCode(), shadowOf(stack.get(k)).getResultIntent()); }
            stack.removeIf(Activity::isFinishing);
            if (next != null) { start(next); continue; }
            if (stack.isEmpty()) { System.out.println("[app] all activities finished"); return; }
            if (!followServerPages(top().getWindow().getDecorView())) return;
        }
    }

    /** Answers the system's pending file or folder picker with a local file or folder. */
    private void pick(Activity a, String path) {
        ShadowActivity s = shadowOf(a);
        ShadowActivity.IntentForResult req = s.getNextStartedActivityForResult();
        if (req == null) { System.out.println("[app] no picker is open"); return; }
        File f = new File(path).getAbsoluteFile();
        Uri uri = Intent.ACTION_OPEN_DOCUMENT_TREE.equals(req.intent.getAction())
                ? LocalDocumentsProvider.treeUri(f) : Uri.fromFile(f);
        // As on a device, the activity is paused while the picker is up and resumed after its result.
        org.robolectric.android.controller.ActivityController<? extends Activity> c = controllers.get(a);
        if (c != null) c.pause();
        s.receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        if (c != null) c.resume();
        System.out.println("[app] picked " + uri);
    }

    /** The dialog on top of the activity, if one is showing. */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static View find(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        if (id == 0) id = a.getResources().getIdentifier(name, "id", "android");
        if (id == 0) return null;
        Dialog d = dialog();
        View v = d == null ? null : d.getWindow().getDecorView().findViewById(id);
        return v != null ? v : a.getWindow().getDecorView().findViewById(id);
    }

    static void shot(Activity a, String file) throws Exception {
        View d = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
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
