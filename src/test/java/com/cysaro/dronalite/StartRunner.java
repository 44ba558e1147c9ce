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

import java.io.File;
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

    final PrintStream out;
    private final List<ActivityController<? extends Activity>> live = new ArrayList<>();
    /** Every screen brought up, by class name, in order. */
    public final List<String> screens = new ArrayList<>();
    /** The services the app started, in order, for the system's part of running them. */
    public final List<Intent> services = new ArrayList<>();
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
        bindDownloadServices();
        // The device's storage is mounted and has free space (Robolectric reports it removed and
        // full unless told): 1 GiB.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 262144, 262144, 262144);
    }

    /**
     * The download library's services (FileDownloader, from its AAR's manifest, which is not
     * merged here): the app binds them to download content. Robolectric answers a bind with no
     * binder unless it is given one, so each service is created as the system would and its
     * binder is handed to the app's binds. The services run in a process of their own
     * (":filedownloader"): creating one here leaves the app's message flow to the app's receiver.
     */
    private static void bindDownloadServices() {
        com.liulishuo.filedownloader.message.MessageSnapshotFlow flow = com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl();
        Object appReceiver = null;
        try {
            Field receiver = flow.getClass().getDeclaredField("receiver");
            receiver.setAccessible(true);
            appReceiver = receiver.get(flow);
        } catch (ReflectiveOperationException ignored) {
        }
        for (Class<? extends android.app.Service> cls : java.util.Arrays.asList(
                com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class,
                com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService.class)) {
            try {
                ComponentName name = new ComponentName(app(), cls);
                android.app.Service service = Robolectric.buildService(cls, new Intent().setComponent(name)).create().get();
                shadowOf(app()).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
            } catch (Throwable t) {
                System.out.println("   (download service not bound: " + t + ")");
            }
        }
        flow.setReceiver((com.liulishuo.filedownloader.message.MessageSnapshotFlow.MessageReceiver) appReceiver);
    }

    /** The Cordova web views a screen holds in its fields. */
    static List<CordovaWebView> cordovaViews(Activity screen) {
        List<CordovaWebView> found = new ArrayList<>();
        for (Class<?> c = screen.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (CordovaWebView.class.isAssignableFrom(f.getType())) {
                    try {
                        f.setAccessible(true);
                        Object web = f.get(screen);
                        if (web != null && !found.contains(web)) found.add((CordovaWebView) web);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return found;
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
        awaitBackground();
        idle();
        shadowOf(app()).clearNextStartedActivities();
    }

    /**
     * The end of the process: screens closed, the app's scheduled work cancelled and its open
     * database let go, so that a later run in this JVM (another test) starts as a new process
     * would, with nothing of this one writing into its files.
     */
    public void shutdown() {
        closeAll();
        try {
            androidx.work.WorkManager.getInstance(app()).cancelAllWork();
        } catch (Throwable ignored) {
        }
        awaitBackground();
        forgetDatabase();
        forgetProcess();
        hostReadyFor = null;
    }

    /**
     * The statics of the app and its files on the shared storage, which outlive a test in this JVM
     * (AppConfig.externalStorageDir is the first test's), go as they would with a new device: the
     * app's state (AppState), its download queue (DownloadQueueManager: a download left running
     * keeps its item from downloading again), the feed's category (ListActivity.categoryId) and the
     * dhq folder.
     */
    static void forgetProcess() {
        try {
            // The download service's client binds again in the next process, to that one's service.
            com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
            for (String singleton : new String[]{"com.cysaro.dronalite.Utils.AppState", "dhq__.download.DownloadQueueManager"}) {
                Field instance = Class.forName(singleton).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Class.forName("com.cysaro.dronalite.activities.ListActivity").getField("categoryId").set(null, "");
            String storage = (String) Class.forName("app.storage.AppConfig").getField("externalStorageDir").get(null);
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(new File(storage, "dhq").toPath())) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Lets go of the app's database as a process end would: the open helper, the open database
     * and the helper DatabaseHolder opens it with (releaseInstance keeps the last, so a later
     * call would reopen this run's file from another run).
     */
    public static void forgetDatabase() {
        try {
            Class.forName("app.db.EncryptedDbHelper").getMethod("releaseInstance").invoke(null);
            Field factory = Class.forName("app.db.DatabaseHolder").getDeclaredField("factory");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (Throwable ignored) {
        }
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
        List<CordovaWebView> views = cordovaViews(screen);
        CordovaWebView webView = views.isEmpty() ? null : views.get(0);
        if (webView == null) throw new IllegalStateException(screen.getClass().getName() + " has no Cordova web view");
        PluginManager plugins = webView.getPluginManager();
        String callbackId = service + (++callbackIds);
        out.println("== web page -> " + service + "." + action + " (callback " + callbackId + ")");
        plugins.exec(service, action, callbackId, args.toString());
    }

    /**
     * A call of the screen's page to a plugin, answered the way Cordova answers the page: the
     * plugin's execute with a CallbackContext of the screen's web view; returns what the plugin
     * sends back (its message), or null when it sends nothing within a step.
     */
    public String callFromPage(Activity screen, String service, String action, JSONArray args) throws Exception {
        List<CordovaWebView> views = cordovaViews(screen);
        if (views.isEmpty()) throw new IllegalStateException(screen.getClass().getName() + " has no Cordova web view");
        final String[] answer = new String[1];
        org.apache.cordova.CallbackContext callback = new org.apache.cordova.CallbackContext(service + (++callbackIds), views.get(0)) {
            @Override
            public void sendPluginResult(org.apache.cordova.PluginResult result) {
                synchronized (answer) {
                    if (answer[0] == null) answer[0] = result.getMessage();
                }
            }
        };
        out.println("== web page -> " + service + "." + action);
        views.get(0).getPluginManager().getPlugin(service).execute(action, args, callback);
        long end = System.currentTimeMillis() + STEP_MS;
        while (System.currentTimeMillis() < end) {
            idle();
            synchronized (answer) {
                if (answer[0] != null) return answer[0];
            }
            Thread.sleep(25);
        }
        return null;
    }

    /**
     * Completes the sign-in on the sign-in screen the way its page does: the OAuth details, base64,
     * handed to DronaHQ.setLoginViaOAuthDetails.
     */
    public void signInThroughPage(Activity screen, String oauthDetailsJson) throws Exception {
        if (screen == null) throw new IllegalStateException("the sign-in page is not open");
        String encoded = Base64.encodeToString(oauthDetailsJson.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        execPlugin(screen, "DronaHQ", "setLoginViaOAuthDetails", new JSONArray().put(encoded));
        follow();
    }

    /** Runs the main looper and opens every activity the app starts, until the app is quiet. */
    public void follow() {
        long end = System.currentTimeMillis() + STEP_MS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            reportTopTask();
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
                services.add(service);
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

    /** Waits (up to a step) for the app's AsyncTasks to end, running the main looper meanwhile. */
    private static void awaitBackground() {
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

    /**
     * What a device's ActivityManager.getRunningTasks tells the app: its task, with the screen on
     * top (the app checks it before updating a screen from a background reply).
     */
    private void reportTopTask() {
        Activity a = top();
        List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (a != null) {
            android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
            task.topActivity = a.getComponentName();
            task.baseActivity = live.get(0).get().getComponentName();
            task.numActivities = live.size();
            tasks.add(task);
        }
        shadowOf((android.app.ActivityManager) app().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null && intent.getAction() == null && intent.getData() == null && intent.getSelector() == null) {
            // An empty intent names nothing; a device would refuse it (ActivityNotFoundException).
            out.println("== started, but it names no screen: " + describeIntent(intent));
            return;
        }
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
            // The screen is on top from its start: replies it asks for on creating may come back
            // while it comes up.
            reportTopTask();
            // As on a device, a screen that finishes itself while it is created is not started
            // or resumed.
            controller.create();
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        } catch (Throwable t) {
            out.println("   !! " + cls.getSimpleName() + " failed to come up: " + t);
            printAppFrames(t);
            for (Throwable c = t.getCause(); c != null; c = c.getCause()) {
                out.println("   !! caused by " + c);
                printAppFrames(c);
            }
        }
        screens.add(cls.getName());
        reportTopTask();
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
    /** The pages the Cordova web views of the screen being printed have loaded, by their view. */
    private final java.util.Map<View, String> cordovaPages = new java.util.HashMap<>();

    public void print(Activity a) {
        cordovaPages.clear();
        for (CordovaWebView web : cordovaViews(a)) {
            String page = null;
            try {
                // CordovaWebViewImpl keeps the page it loaded; script calls don't replace it.
                Field f = web.getClass().getDeclaredField("loadedUrl");
                f.setAccessible(true);
                page = (String) f.get(web);
            } catch (Exception e) {
                page = web.getUrl();
            }
            cordovaPages.put(web.getView(), page);
        }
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
            String page = cordovaPages.containsKey(web) ? cordovaPages.get(web) : pageOf(web);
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

    /** The page a web view shows: the last URL loaded into it that is not a script call. */
    private static String pageOf(WebView web) {
        String page = null;
        try {
            android.webkit.WebBackForwardList history = web.copyBackForwardList();
            for (int i = 0; history != null && i < history.getSize(); i++) {
                String url = history.getItemAtIndex(i).getUrl();
                if (url != null && !url.startsWith("javascript:")) page = url;
            }
        } catch (Exception ignored) {
        }
        String last = shadowOf(web).getLastLoadedUrl();
        if (page == null && last != null && !last.startsWith("javascript:")) page = last;
        return page;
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
