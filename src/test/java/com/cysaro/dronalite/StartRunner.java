package com.cysaro.dronalite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the app under Robolectric the way the launcher does and follows it: each activity the app
 * starts is built and brought up in turn, the main looper runs (posted delays included), and what
 * each screen shows (its visible texts, fields, images and web page) is printed. The app's own
 * classes do the work; they are named here by string, so this compiles whatever of the app does.
 */
public final class StartRunner {

    /** How long the app may stay quiet (no screen started) before a step counts as done. */
    private static final long SETTLE_MS = 2500;
    /** Upper bound of one step, in real time. */
    private static final long STEP_MS = 30000;

    private final PrintStream out;
    private final List<ActivityController<? extends Activity>> live = new ArrayList<>();
    /** Every screen brought up, by class name, in order. */
    public final List<String> screens = new ArrayList<>();
    private final Set<Dialog> printedDialogs = new HashSet<>();
    private int printedToasts;
    private int callbackIds;

    public StartRunner(PrintStream out) {
        this.out = out;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher's intent: MAIN/LAUNCHER resolved against the app's manifest. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        intent.setComponent(new ComponentName(app().getPackageName(), found.get(0).activityInfo.name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * What the device does before any screen of the app: the startup provider that the manifest
     * merger adds for WorkManager (androidx.startup.InitializationProvider) initialises it. The
     * manifest here is not merged and Robolectric installs no providers, so it is done here.
     */
    private static Application hostReadyFor;

    private static void prepareHost() {
        if (hostReadyFor == app()) return;
        hostReadyFor = app();
        try {
            // A test before this one may have left WorkManager bound to its application.
            for (String f : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
                Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(f);
                field.setAccessible(true);
                field.set(null, null);
            }
            // As WorkManager.initialize does, but with its database in memory: the build's resource
            // package holds no AndroidX resources, so its default-configuration bool can't be read.
            androidx.work.Configuration configuration = new androidx.work.Configuration.Builder().build();
            androidx.work.impl.WorkManagerImpl.setDelegate(new androidx.work.impl.WorkManagerImpl(app(), configuration,
                    new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        } catch (Throwable t) {
            System.out.println("   (WorkManager not initialised: " + t + ")");
        }
    }

    /** Starts the launcher activity and follows the app until it settles. */
    public void launch() {
        prepareHost();
        out.println("== launcher: " + launcherIntent().getComponent().getClassName());
        open(launcherIntent());
        follow();
    }

    /** Opens one intent the way the app would, then follows the app until it settles. */
    public void openAndFollow(Intent intent) {
        prepareHost();
        if (intent.getComponent() == null) {
            intent.setComponent(launcherIntent().getComponent());
        }
        open(intent);
        follow();
    }

    /** The next start of the app: every screen is closed, then the launcher opens it again. */
    public void restart() {
        out.println("== the app is closed and started again");
        closeAll();
        launch();
    }

    /** Closes every live screen as the system would (pause, stop, destroy). */
    public void closeAll() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(live)) {
            close(c);
        }
        // Background work of the closed screens ends before the next start, as it would with the
        // process gone.
        long end = System.currentTimeMillis() + STEP_MS;
        while (backgroundBusy() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        idle();
        shadowOf(app()).clearNextStartedActivities();
    }

    /** The live (not finishing, not destroyed) activity on top, or null. */
    public Activity top() {
        for (int i = live.size() - 1; i >= 0; i--) {
            Activity a = live.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /** The live activity of the given class name, or null. */
    public Activity find(String className) {
        for (int i = live.size() - 1; i >= 0; i--) {
            Activity a = live.get(i).get();
            if (a.getClass().getName().equals(className) && !a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /**
     * Hands a plugin action to the Cordova web view of the given screen as the JS bridge does:
     * the screen's own PluginManager.exec(service, action, callbackId, rawArgs).
     */
    public void execPlugin(Activity screen, String service, String action, JSONArray args) throws Exception {
        CordovaWebView webView = null;
        for (Class<?> c = screen.getClass(); c != null && webView == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (CordovaWebView.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    webView = (CordovaWebView) f.get(screen);
                    if (webView != null) break;
                }
            }
        }
        if (webView == null) throw new IllegalStateException(screen.getClass().getName() + " has no Cordova web view");
        PluginManager plugins = webView.getPluginManager();
        String callbackId = service + (++callbackIds);
        out.println("== web page -> " + service + "." + action + " (callback " + callbackId + ")");
        plugins.exec(service, action, callbackId, args.toString());
    }

    /**
     * Completes the sign-in on the sign-in screen the way its page does: the OAuth details, base64,
     * handed to DronaHQ.setLoginViaOAuthDetails.
     */
    public void signInThroughPage(String oauthDetailsJson) throws Exception {
        Activity screen = top();
        if (screen == null) throw new IllegalStateException("no screen is open");
        String encoded = Base64.encodeToString(oauthDetailsJson.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        execPlugin(screen, "DronaHQ", "setLoginViaOAuthDetails", new JSONArray().put(encoded));
        follow();
    }

    /** Runs the main looper and opens every activity the app starts, until the app is quiet. */
    public void follow() {
        long end = System.currentTimeMillis() + STEP_MS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                open(next);
                quietSince = System.currentTimeMillis();
                continue;
            }
            Intent service = shadowOf(app()).getNextStartedService();
            if (service != null) {
                out.println("   (service started: " + describeIntent(service) + ")");
                continue;
            }
            printDialogsAndToasts();
            // The app's background tasks still running count as not settled.
            if (backgroundBusy()) quietSince = System.currentTimeMillis();
            if (System.currentTimeMillis() - quietSince > SETTLE_MS) break;
            // Posted delays fire as the clock moves on; background tasks get real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Screens that finished themselves are closed as the system would.
        for (ActivityController<? extends Activity> c : new ArrayList<>(live)) {
            if (c.get().isFinishing()) close(c);
        }
        printDialogsAndToasts();
    }

    /** Whether any of the app's AsyncTasks is still running on the shared pool. */
    private static boolean backgroundBusy() {
        java.util.concurrent.Executor pool = android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        return pool instanceof java.util.concurrent.ThreadPoolExecutor
                && ((java.util.concurrent.ThreadPoolExecutor) pool).getActiveCount() > 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                out.println("== started, outside the app: " + describeIntent(intent));
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            out.println("== started, but the class is not in the build: " + describeIntent(intent));
            return;
        }
        Activity previous = top();
        out.println();
        out.println("== screen: " + cls.getName() + "   <- " + describeIntent(intent));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        live.add(controller);
        try {
            controller.setup();
        } catch (Throwable t) {
            out.println("   !! " + cls.getSimpleName() + " failed to come up: " + t);
            printAppFrames(t);
            for (Throwable c = t.getCause(); c != null; c = c.getCause()) {
                out.println("   !! caused by " + c);
                printAppFrames(c);
            }
        }
        screens.add(cls.getName());
        idle();
        print(controller.get());
        // The screen underneath is paused and stopped, as on a device.
        if (previous != null && previous != controller.get()) {
            for (ActivityController<? extends Activity> c : new ArrayList<>(live)) {
                if (c.get() == previous) {
                    if (previous.isFinishing()) {
                        close(c);
                    } else {
                        try {
                            c.pause().stop();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }
    }

    /** The frames of the app's own code in a failure, where it happened. */
    private void printAppFrames(Throwable t) {
        int shown = 0;
        for (StackTraceElement e : t.getStackTrace()) {
            String c = e.getClassName();
            if (c.startsWith("com.cysaro.") || c.startsWith("app.") || c.startsWith("dhq__.")
                    || c.startsWith("org.apache.cordova.") || c.startsWith("server.")) {
                out.println("        at " + e);
                if (++shown == 6) break;
            }
        }
    }

    private void close(ActivityController<? extends Activity> c) {
        live.remove(c);
        if (c.get().isDestroyed()) return;
        try {
            c.pause();
        } catch (Throwable ignored) {
        }
        try {
            c.stop();
        } catch (Throwable ignored) {
        }
        try {
            c.destroy();
        } catch (Throwable ignored) {
        }
    }

    /** Prints what the screen shows: its title and every visible text, field, image and page. */
    public void print(Activity a) {
        out.println("   activity: " + a.getClass().getName()
                + (a.isFinishing() ? "  (finished itself)" : ""));
        if (a.getTitle() != null && a.getTitle().length() > 0) out.println("   title: " + a.getTitle());
        if (a.getWindow() != null && a.getWindow().peekDecorView() != null) {
            walk(a.getWindow().getDecorView(), "   ");
        }
    }

    private void printDialogsAndToasts() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && printedDialogs.add(d)) {
                out.println("   dialog: " + d.getClass().getName());
                if (d.getWindow() != null) walk(d.getWindow().getDecorView(), "     ");
            }
        }
        int toasts = ShadowToast.shownToastCount();
        if (toasts > printedToasts) {
            printedToasts = toasts;
            out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void walk(View v, String indent) {
        String id = idName(v);
        if (v instanceof WebView) {
            // A web page is named even while its screen keeps it hidden until it has loaded.
            WebView web = (WebView) v;
            String page = web.getOriginalUrl() != null ? web.getOriginalUrl() : shadowOf(web).getLastLoadedUrl();
            out.println(indent + "web page" + id + " " + page + (v.isShown() ? "" : " (hidden until loaded)"));
            if (page != null && page.startsWith("file:///android_asset/")) {
                printPageText(page.substring("file:///android_asset/".length()), indent + "  ");
            }
            return;
        }
        if (v.getVisibility() != View.VISIBLE) {
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) findWebViews(g.getChildAt(i), indent);
            }
            return;
        }
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            out.println(indent + "field" + id + " \"" + e.getText() + "\"" + (e.getHint() != null ? " hint=\"" + e.getHint() + "\"" : ""));
        } else if (v instanceof CompoundButton) {
            out.println(indent + "toggle" + id + " \"" + ((TextView) v).getText() + "\" " + (((CompoundButton) v).isChecked() ? "on" : "off"));
        } else if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            boolean button = v instanceof android.widget.Button || v.hasOnClickListeners();
            if (text.length() > 0 || button) {
                out.println(indent + (button ? "button" : "text") + id + " \"" + oneLine(text) + "\"");
            }
        } else if (v instanceof ImageView) {
            if (!id.isEmpty() || v.hasOnClickListeners()) {
                out.println(indent + (v.hasOnClickListeners() ? "image button" : "image") + id
                        + (((ImageView) v).getDrawable() == null ? " (empty)" : ""));
            }
        } else if (v instanceof AbsListView) {
            out.println(indent + "list" + id + " items=" + (((AbsListView) v).getAdapter() == null ? 0 : ((AbsListView) v).getAdapter().getCount()));
        } else if (v.getClass().getName().endsWith("RecyclerView")) {
            out.println(indent + "list" + id + " (" + v.getClass().getSimpleName() + ")");
        } else if (!id.isEmpty() && v.hasOnClickListeners()) {
            out.println(indent + "control" + id + " (" + v.getClass().getSimpleName() + ")");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), indent);
        }
    }

    /**
     * The texts of a page of the app's assets, as written in it (Robolectric runs no scripts, so
     * what a page's scripts add is not shown).
     */
    private void printPageText(String asset, String indent) {
        String path = asset.replaceAll("[?#].*$", "");
        try (java.io.InputStream in = app().getAssets().open(path)) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            html = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ");
            int shown = 0;
            for (String line : html.replaceAll("(?s)<[^>]*>", "\n").split("\n")) {
                String t = line.replaceAll("\\s+", " ").trim();
                if (t.isEmpty()) continue;
                out.println(indent + "page text \"" + oneLine(t) + "\"");
                if (++shown == 15) break;
            }
        } catch (Exception e) {
            out.println(indent + "(page not readable: " + e + ")");
        }
    }

    private void findWebViews(View v, String indent) {
        if (v instanceof WebView) {
            walk(v, indent);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) findWebViews(g.getChildAt(i), indent);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        // Ids set from code (no package byte) have no resource name.
        if ((v.getId() >>> 24) == 0) return " #" + v.getId();
        try {
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return " #" + v.getId();
        }
    }

    private static String oneLine(CharSequence s) {
        String t = s.toString().replace('\n', ' ').trim();
        return t.length() > 160 ? t.substring(0, 160) + "..." : t;
    }

    public static String describeIntent(Intent i) {
        StringBuilder b = new StringBuilder();
        b.append(i.getComponent() != null ? i.getComponent().getShortClassName() : "(no component)");
        if (i.getAction() != null) b.append(" action=").append(i.getAction());
        if (i.getData() != null) b.append(" data=").append(i.getData());
        if (i.getExtras() != null && !i.getExtras().isEmpty()) {
            b.append(" extras={");
            boolean first = true;
            for (String k : i.getExtras().keySet()) {
                if (!first) b.append(", ");
                first = false;
                b.append(k).append('=').append(i.getExtras().get(k));
            }
            b.append('}');
        }
        return b.toString();
    }
}
