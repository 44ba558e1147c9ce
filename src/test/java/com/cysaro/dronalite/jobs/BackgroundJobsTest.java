/*
 * Runs the background parts of a signed-in install under Robolectric: push delivery, notification
 * actions, token registration, micro-app plugin storage and sync queues, workers, broadcast
 * receivers, alarms and the offline limit. RecordingJobScheduler, installed through @Config,
 * records each job JobIntentService.enqueueWork hands the scheduler. takeWork pulls the newest
 * work for a service from that record, and runJobIntentService runs its onHandleWork on a
 * background thread while the test thread pumps the main looper. Workers run the same way through
 * runWorker, and services started through the application are run by runStartedService. Results
 * are read from posted notifications, local broadcasts, the local data store, shadow alarms and
 * the server's state and log files; several static helpers are shared with the other test classes.
 */
package com.cysaro.dronalite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.cysaro.dronalite.StartRunner;
import com.cysaro.dronalite.StartSession;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.MyFirebaseMessagingService;
import com.cysaro.dronalite.services.NotificationActionInvokerService;
import com.cysaro.dronalite.services.NotificationInvokerService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;

/**
 * The background jobs of a signed-in install, against the server stand-in: a push message handed to
 * the push service becomes a notification, its action button reports to the server, the push token
 * is registered, the micro-app sync queues and storage, the workers and receivers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundJobsTest.RecordingJobScheduler.class)
public class BackgroundJobsTest {

    /** JobScheduler as the system's: the work JobIntentService.enqueueWork hands it is kept, to be run. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Filled in step by enqueue, so index i of work and index i of jobs come from the same
         * call; takeWork relies on this and removes from both together.
         */
        static final List<JobWorkItem> work = Collections.synchronizedList(new ArrayList<>());
        static final List<JobInfo> jobs = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            jobs.add(job);
            work.add(item);
            // The job is still passed on, so the scheduler shadow keeps its own record as well.
            return super.enqueue(job, item);
        }
    }

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    StartSession session;
    /**
     * The screen on top just after sign-in; plugin finds its Cordova web view, and several tests
     * use it as a context.
     */
    Activity home;

    @Before
    public void setUp() throws Exception {
        EncryptedDbHelper.releaseInstance();
        // Both lists are static and outlive a test, so they are emptied before the session starts.
        RecordingJobScheduler.work.clear();
        RecordingJobScheduler.jobs.clear();
        session = StartSession.forTest(printed);
        session.startServer();
        session.runner.launch();
        session.signIn(null, null);
        home = session.runner.top();
        assertNotNull("signed in, the home screen is open", home);
    }

    @After
    public void tearDown() {
        session.close();
    }

    // ---- push ----

    /** The push service hands a data message to the app's messaging service. */
    static Intent pushIntent(Bundle data) {
        // The explicit class sends the intent straight to the app's messaging service; the extras
        // carry the message data and "from" gives it a sender.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(StartRunner.app(), MyFirebaseMessagingService.class);
        intent.putExtras(data);
        intent.putExtra("from", "1234567890");
        return intent;
    }

    /** The service started with the intent, as the push service starts it, until it stops itself. */
    static void deliver(Intent intent) throws Exception {
        // Start flags 0 and start id 1.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).get();
        // Waits up to 20 s for the service to stop itself; it does not fail if that never happens.
        waitFor(() -> shadowOf(service).isStoppedBySelf(), 20000);
    }

    /** A data message delivered and its work run as the system runs it, until its notification is posted. */
    static Notification pushShown(Bundle data) throws Exception {
        deliver(pushIntent(data));
        // The messaging service passes the message on as JobIntentService work, which appears in
        // the recorded jobs.
        Intent work = takeWork(NotificationInvokerService.class);
        assertNotNull("the message is handed to NotificationInvokerService", work);
        runJobIntentService(NotificationInvokerService.class, work);
        // The notification is matched by the bundle's "title" against each posted notification's
        // EXTRA_TITLE.
        waitFor(() -> postedTitled(data.getString("title")) != null, 20000);
        Notification n = postedTitled(data.getString("title"));
        assertNotNull("the notification is posted: " + posted(), n);
        return n;
    }

    /** The newest work JobIntentService.enqueueWork handed to JobScheduler for the service, run as the system does. */
    static Intent takeWork(Class<?> service) {
        // Locks the work list while both lists are read and shrunk.
        synchronized (RecordingJobScheduler.work) {
            // Scans from the end so the most recent matching work is returned; older work for the
            // same service stays queued, and null means no job names the service.
            for (int i = RecordingJobScheduler.work.size() - 1; i >= 0; i--) {
                JobInfo job = RecordingJobScheduler.jobs.get(i);
                if (job.getService().getClassName().equals(service.getName())) {
                    RecordingJobScheduler.jobs.remove(i);
                    return RecordingJobScheduler.work.remove(i).getIntent();
                }
            }
        }
        return null;
    }

    /** A JobIntentService's onHandleWork on a background thread, as its job engine runs it. */
    static void runJobIntentService(Class<? extends Service> cls, Intent work) throws Exception {
        Service service = Robolectric.buildService(cls, work).create().get();
        // A null binder fails the test before the work runs.
        assertNotNull("JobScheduler binds " + cls.getSimpleName() + " to run its job", service.onBind(work));
        // Looked up on cls itself, so a service that only inherits onHandleWork without declaring
        // it throws NoSuchMethodException.
        Method m = cls.getDeclaredMethod("onHandleWork", Intent.class);
        m.setAccessible(true);
        AtomicReference<Throwable> failed = new AtomicReference<>();
        // The work runs on its own thread so anything it posts to the main looper can run; the
        // test thread idles the looper in 25 ms slices until the thread ends, with no time limit.
        Thread t = new Thread(() -> {
            try {
                m.invoke(service, work);
            } catch (Throwable e) {
                failed.set(e);
            }
        });
        t.start();
        while (t.isAlive()) {
            idle();
            t.join(25);
        }
        // An exception from the work arrives wrapped by reflection and fails the test here.
        if (failed.get() != null) throw new AssertionError(failed.get());
        // onDestroy only runs once the work has finished.
        service.onDestroy();
    }

    /** A service the app or one of its pending intents started, run as the system runs it: created, then started. */
    <T extends Service> ServiceController<T> runStartedService(Class<T> cls) {
        // Moves every service start recorded by the application into session.runner.services, so
        // starts seen earlier but not yet run stay available to later calls.
        for (Intent i; (i = shadowOf(StartRunner.app()).getNextStartedService()) != null; ) session.runner.services.add(i);
        // The first start whose explicit component names cls is removed, so it cannot run twice,
        // and the method returns at once.
        for (Intent i : session.runner.services) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                session.runner.services.remove(i);
                return Robolectric.buildService(cls, i).create().startCommand(0, 1);
            }
        }
        // Fails with the starts still waiting, to show what was started instead.
        throw new AssertionError(cls.getSimpleName() + " was not started: " + session.runner.services);
    }

    static void idle() {
        // Advances the main looper's clock by 10 ms and runs whatever falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Polls until done holds or ms of real time pass, idling and sleeping 25 ms per round; it
     * never fails by itself, so callers assert afterwards, and a condition that is always false
     * just waits the full time.
     */
    static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(25);
        }
        // One last idle runs even when the condition held at once.
        idle();
    }

    static List<Notification> posted() {
        NotificationManager nm = (NotificationManager) StartRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * The first notification whose title equals the text exactly, or null; notifications without a
     * title are skipped.
     */
    static Notification postedTitled(String title) {
        for (Notification n : posted()) {
            CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (t != null && t.toString().equals(title)) return n;
        }
        return null;
    }

    /** A line the server stand-in logged (state folder, NAME.jsonl), or "" when none. */
    static String serverLog(String name) throws Exception {
        // For example, serverLog("notification_actions") returns the whole of
        // notification_actions.jsonl, from the folder named by the server.state.dir system
        // property, as one string.
        File f = new File(System.getProperty("server.state.dir"), name + ".jsonl");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * A read failure counts as not contained, so the call can sit inside waitFor without throwing.
     */
    static boolean serverLogContains(String name, String text) {
        try {
            return serverLog(name).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Throws if state.json is missing or not valid JSON.
     */
    static JSONObject serverState() throws Exception {
        File f = new File(System.getProperty("server.state.dir"), "state.json");
        return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The device id the app derives for the application context; push tokens, registration ids and
     * check-ins are keyed by it.
     */
    static String deviceId() {
        return AppState.getInstance().getDeviceId(StartRunner.app());
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) StartRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            // Online is an active, connected Wi-Fi network; offline is no active network at all.
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /** Records the local broadcasts of the given action. */
    static List<Intent> localBroadcasts(String action) {
        // Synchronized because the receiver adds on the main thread while the test thread reads;
        // the receiver stays registered for the rest of the test, so it must be set up before the
        // action whose broadcasts are counted.
        final List<Intent> got = Collections.synchronizedList(new ArrayList<>());
        LocalBroadcastManager.getInstance(StartRunner.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    // ---- plugins ----

    /** The results a plugin action sends to its callback. */
    static final class Callback extends CallbackContext {
        /**
         * Synchronized because a plugin may answer from a background thread.
         */
        final List<PluginResult> results = Collections.synchronizedList(new ArrayList<>());

        Callback(CordovaWebView web) {
            // The random UUID gives each callback a distinct id.
            super("test" + UUID.randomUUID(), web);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        /**
         * Waits up to 20 s and returns the first result; any later results stay in the list.
         */
        PluginResult await() throws InterruptedException {
            waitFor(() -> !results.isEmpty(), 20000);
            assertFalse("the action answered", results.isEmpty());
            return results.get(0);
        }
    }

    static CordovaWebView webViewOf(Activity screen) throws Exception {
        // Walks from the screen's class up through its superclasses and returns the first non-null
        // field whose type is a CordovaWebView; if no field holds one, it throws
        // IllegalStateException.
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (CordovaWebView.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    if (f.get(screen) != null) return (CordovaWebView) f.get(screen);
                }
            }
        }
        throw new IllegalStateException("no Cordova web view in " + screen);
    }

    /** A plugin action as the bridge hands it to the plugin (PluginManager's plugin, execute with raw args). */
    Callback plugin(String service, String action, JSONArray args) throws Exception {
        CordovaWebView web = webViewOf(home);
        // A null plugin means no plugin is registered under that service name.
        CordovaPlugin plugin = web.getPluginManager().getPlugin(service);
        assertNotNull(service + " is in config.xml", plugin);
        Callback cb = new Callback(web);
        // The string overload receives the arguments as raw JSON text; false means the plugin does
        // not handle the action.
        assertTrue(action + " is handled", plugin.execute(action, args.toString(), cb));
        return cb;
    }


    /** A worker built as WorkManager builds it (its default factory), its doWork on a background thread. */
    public static ListenableWorker.Result runWorker(Class<? extends Worker> cls, Data input) throws Exception {
        // The default factory builds the worker by class name through its reflective fallback,
        // with the given input, no tags and run attempt 0.
        WorkManagerTaskExecutor executor = new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor());
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), executor,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        Worker worker = (Worker) WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(StartRunner.app(), cls.getName(), params);
        AtomicReference<Object> result = new AtomicReference<>();
        // doWork runs on its own thread while the test thread idles the looper in 25 ms slices for
        // up to 60 s; a thrown Throwable is stored in place of the result.
        Thread t = new Thread(() -> {
            try {
                result.set(worker.doWork());
            } catch (Throwable e) {
                result.set(e);
            }
        });
        t.start();
        long end = System.currentTimeMillis() + 60000;
        while (t.isAlive() && System.currentTimeMillis() < end) {
            idle();
            t.join(25);
        }
        // A worker still running after 60 s fails the test, and a stored Throwable is rethrown as
        // an AssertionError.
        assertFalse(cls.getSimpleName() + " finished", t.isAlive());
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        return (ListenableWorker.Result) result.get();
    }

    /** A remote endpoint of a micro-app (its own server, as remote_url names it): records each request. */
    static final class MicroAppServer {
        /**
         * Bound to an ephemeral loopback port and started by the constructor, so each test stops
         * it in a finally block.
         */
        final com.sun.net.httpserver.HttpServer http;
        final List<String> received = Collections.synchronizedList(new ArrayList<>());

        MicroAppServer() throws Exception {
            http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", ex -> {
                byte[] body = ex.getRequestBody().readAllBytes();
                // Records method, path without the query, and body.
                received.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + new String(body, StandardCharsets.UTF_8));
                // Every request gets status 200 and the same JSON body with id 42; the
                // grouped-request test depends on that id.
                byte[] reply = "{\"status\":\"ok\",\"id\":42}".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("Content-Type", "application/json");
                ex.sendResponseHeaders(200, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            });
            http.start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }

        void stop() {
            http.stop(0);
        }
    }

    // ================= tests =================

    @Test
    public void pushMessageBecomesANotificationWithItsActionReportedToTheServer() throws Exception {
        Bundle data = new Bundle();
        data.putString("title", "New guide");
        data.putString("payload", "Read the term plan guide");
        data.putString("cid", "3001");
        // Two actions in this order: a button with action_id 77, and a text action with action_id
        // 78 and an input hint.
        data.putString("action_data", new JSONArray().put(new JSONObject().put("title", "Got it")
                .put("action", "Api").put("action_type", "button").put("action_id", "77"))
                .put(new JSONObject().put("title", "Reply").put("action", "Api")
                .put("action_type", "text").put("action_id", "78").put("edit_text_hint", "Your reply")).toString());
        Notification n = pushShown(data);
        assertEquals("Read the term plan guide", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, n.actions.length);
        assertEquals("Got it", n.actions[0].title.toString());

        // The user taps the action button: its PendingIntent starts NotificationActionInvokerService.
        n.actions[0].actionIntent.send();
        runStartedService(NotificationActionInvokerService.class);
        // Waits for a notification_actions log entry with that text, then checks that it names the
        // button's action_id.
        waitFor(() -> serverLogContains("notification_actions", "openedNotificationDetails"), 20000);
        String log = serverLog("notification_actions");
        assertTrue("UserNotificationSubmit got the action: " + log, log.contains("\"action_id\":\"77\""));

        // The action that asks for text, built with the button: the user types the reply in the
        // notification (inline reply), and the system sends the action's PendingIntent with the
        // RemoteInput results.
        Notification.Action reply = n.actions[1];
        Bundle typed = new Bundle();
        // The typed text is keyed by the input's result key; addResultsToIntent stores it where
        // RemoteInput reads results back from an intent.
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "Tomorrow 10am");
        Intent results = new Intent();
        android.app.RemoteInput.addResultsToIntent(reply.getRemoteInputs(), results, typed);
        // The intent passed to send fills in extras on the pending intent's own intent.
        reply.actionIntent.send(StartRunner.app(), 0, results);
        runStartedService(NotificationActionInvokerService.class);
        waitFor(() -> serverLogContains("notification_actions", "Tomorrow 10am"), 20000);
        log = serverLog("notification_actions");
        assertTrue("the reply is submitted with its action: " + log, log.contains("Tomorrow 10am") && log.contains("\"78\""));

        // A message that names no content is shown too.
        Bundle plain = new Bundle();
        plain.putString("title", "Office closed");
        plain.putString("payload", "The office is closed on Friday");
        // A bundle with only a title and payload, without cid or action_data.
        assertEquals("The office is closed on Friday", pushShown(plain).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void upshotPushGoesToItsPresenterNotTheInvoker() throws Exception {
        Bundle data = new Bundle();
        // With "bk" and "message" instead of title and payload, no invoker work is queued and the
        // text is posted during delivery itself.
        data.putString("bk", "campaign-1");
        data.putString("message", "Offer of the week");
        deliver(pushIntent(data));
        assertEquals(null, takeWork(NotificationInvokerService.class));
        boolean shown = false;
        for (Notification n : posted()) {
            CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (t != null && t.toString().equals("Offer of the week")) shown = true;
        }
        assertTrue("the Upshot presenter shows it: " + posted(), shown);
    }

    @Test
    public void newPushTokenIsRegisteredWithTheServer() throws Exception {
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .setClass(StartRunner.app(), MyFirebaseMessagingService.class).putExtra("token", "token-abc-123");
        deliver(intent);
        // The token is kept locally under the device id and registered with the server, which
        // stores it under push_tokens by that same id.
        waitFor(() -> "token-abc-123".equals(LocalDataStore.getInstance().getRegistrationId(deviceId())), 20000);
        assertEquals("token-abc-123", LocalDataStore.getInstance().getRegistrationId(deviceId()));
        JSONObject push = serverState().getJSONObject("push_tokens").getJSONObject(deviceId());
        assertEquals("token-abc-123", push.getString("push_token"));
    }

    /** After sign-out from the home page's Sign out, a push shows nothing and syncs nothing. */
    @Test
    public void pushAfterSignOutShowsNothing() throws Exception {
        com.cysaro.dronalite.HomePage.open(session.runner, home).tap("Sign out");
        // Registered after sign-out, so only broadcasts caused by the push are counted.
        List<Intent> synced = localBroadcasts("action_notification_new_content");
        Bundle data = new Bundle();
        data.putString("title", "Not for you");
        data.putString("payload", "hidden");
        deliver(pushIntent(data));
        // The message is still queued and its work run; only the outcome differs from a signed-in
        // install.
        Intent work = takeWork(NotificationInvokerService.class);
        assertNotNull(work);
        runJobIntentService(NotificationInvokerService.class, work);
        // A condition that never holds: it only lets 500 ms pass with the looper idled, so a late
        // notification would show.
        waitFor(() -> false, 500);
        assertEquals(null, postedTitled("Not for you"));
        assertTrue(synced.isEmpty());
    }

    @Test
    public void microAppStorageKeepsPrivateValuesToTheirMicroAppAndGuardsGlobalOnes() throws Exception {
        // currentScreenKey decides which micro-app a plugin call counts as; lastApiResponse is
        // reset before the calls.
        Utils.currentScreenKey = "cat501";
        Utils.lastApiResponse = "";
        // setValue takes key, value, scope (0 here, 1 for the global values below) and false;
        // statuses are compared by ordinal because getStatus returns an int.
        assertEquals(PluginResult.Status.OK.ordinal(),
                plugin("DronaHQStorage", "setValue", new JSONArray().put("city").put("Pune").put(0).put(false)).await().getStatus());
        PluginResult got = plugin("DronaHQStorage", "getValue", new JSONArray().put("city").put(0)).await();
        assertEquals("Pune", got.getStrMessage());

        // Another micro-app does not see the private value.
        Utils.currentScreenKey = "cat502";
        // An unknown key for the current micro-app answers an empty string, not an error.
        assertEquals("", plugin("DronaHQStorage", "getValue", new JSONArray().put("city").put(0)).await().getStrMessage());

        // A global value saved without permission can't be changed by another micro-app.
        Utils.currentScreenKey = "cat501";
        plugin("DronaHQStorage", "setValue", new JSONArray().put("branch").put("B1").put(1).put(false)).await();
        Utils.currentScreenKey = "cat502";
        assertEquals("B1", plugin("DronaHQStorage", "getValue", new JSONArray().put("branch").put(1)).await().getStrMessage());
        // The refused write answers ERROR and leaves B1 in place.
        PluginResult refused = plugin("DronaHQStorage", "setValue", new JSONArray().put("branch").put("B2").put(1).put(false)).await();
        assertEquals(PluginResult.Status.ERROR.ordinal(), refused.getStatus());
        assertEquals("B1", plugin("DronaHQStorage", "getValue", new JSONArray().put("branch").put(1)).await().getStrMessage());
    }

    @Test
    public void uploadSyncQueueIsSentByDownloadUploadSyncService() throws Exception {
        MicroAppServer remote = new MicroAppServer();
        try {
            Utils.currentScreenKey = "cat501";
            // uploadRequest takes URL, method, body, two empty strings and 30, and only queues the
            // request, so the pending count for cat501 turns 1.
            plugin("DronaHQ", "uploadRequest", new JSONArray().put(remote.url("/orders")).put("POST")
                    .put("{\"order\":\"A-17\"}").put("").put("").put(30));
            waitFor(() -> LocalDataStore.getInstance().getPendingUploadSyncCount("cat501") == 1, 5000);
            assertEquals(1, LocalDataStore.getInstance().getPendingUploadSyncCount("cat501"));

            // triggerSync with "upload" queues the sync service's work through the scheduler.
            plugin("DronaHQ", "triggerSync", new JSONArray().put("upload"));
            waitFor(() -> !RecordingJobScheduler.work.isEmpty(), 5000);
            Intent work = takeWork(com.cysaro.dronalite.services.DownloadUploadSyncService.class);
            assertNotNull("triggerSync enqueues DownloadUploadSyncService", work);
            runJobIntentService(com.cysaro.dronalite.services.DownloadUploadSyncService.class, work);
            // The count falls back to 0 once the request is sent, and exactly one request reaches
            // the remote.
            waitFor(() -> LocalDataStore.getInstance().getPendingUploadSyncCount("cat501") == 0, 20000);
            assertEquals("received: " + remote.received, 1, remote.received.size());
            assertTrue(remote.received.get(0), remote.received.get(0).startsWith("POST /orders") && remote.received.get(0).contains("A-17"));
            assertEquals(0, LocalDataStore.getInstance().getPendingUploadSyncCount("cat501"));
        } finally {
            remote.stop();
        }
    }

    @Test
    public void offlineRequestQueueIsReplayedByTheOfflineSyncWorker() throws Exception {
        MicroAppServer remote = new MicroAppServer();
        try {
            Utils.currentScreenKey = "cat501";
            Utils.lastApiResponse = "";
            // Registered before the worker runs, so the completion broadcast is caught.
            List<Intent> done = localBroadcasts("microAppSyncCompleted");
            JSONArray requests = new JSONArray().put(new JSONObject().put("remote_url", remote.url("/visits"))
                    .put("request_method", "POST").put("data", "{\"visit\":\"V-9\"}"));
            // The request list is passed as JSON text in a one-element argument array.
            PluginResult saved = plugin("DronaHQ", "uploadMultipleRequest", new JSONArray().put(requests.toString())).await();
            assertEquals(saved.getStrMessage(), PluginResult.Status.OK.ordinal(), saved.getStatus());
            PluginResult pending = plugin("DronaHQ", "getOfflinePendingSyncData", new JSONArray()).await();
            // One request is pending before the worker runs, and none afterwards.
            assertEquals(1, new JSONArray(pending.getMessage()).length());

            // buildInputData ties the worker run to micro-app cat501.
            ListenableWorker.Result result = runWorker(com.cysaro.dronalite.offlinesync.OfflineSyncWorker.class,
                    com.cysaro.dronalite.offlinesync.OfflineSyncWorker.buildInputData("cat501"));
            assertEquals(ListenableWorker.Result.success(), result);
            assertEquals("received: " + remote.received, 1, remote.received.size());
            assertTrue(remote.received.get(0), remote.received.get(0).contains("V-9"));
            waitFor(() -> !done.isEmpty(), 5000);
            assertFalse("microAppSyncCompleted is broadcast", done.isEmpty());
            pending = plugin("DronaHQ", "getOfflinePendingSyncData", new JSONArray()).await();
            assertEquals(0, new JSONArray(pending.getMessage()).length());
        } finally {
            remote.stop();
        }
    }

    @Test
    public void networkConnectivityWorkerFetchesTheKnowledgeBaseAndQueuesTheSync() throws Exception {
        // Runs with empty input; it must succeed and leave the sync service's work queued.
        ListenableWorker.Result result = runWorker(com.cysaro.dronalite.jobs.NetworkConnectivityWorker.class, Data.EMPTY);
        assertEquals(ListenableWorker.Result.success(), result);
        assertNotNull("the sync service is enqueued", takeWork(com.cysaro.dronalite.services.DownloadUploadSyncService.class));
    }

    @Test
    public void notificationWorkerAndBootAlarmStartThePushKeeper() throws Exception {
        assertEquals(ListenableWorker.Result.success(), runWorker(com.cysaro.dronalite.ChineseRomsPush.NotificationWorker.class, Data.EMPTY));
        // getNextStartedService removes the start it returns, so the boot check below sees only a
        // new start.
        Intent started = shadowOf(StartRunner.app()).getNextStartedService();
        assertNotNull(started);
        assertEquals(com.cysaro.dronalite.ChineseRomsPush.ForegroundServiceForPushNotification.class.getName(), started.getComponent().getClassName());

        // The device boots: the manifest's AlarmReceiver gets the broadcast.
        StartRunner.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast to the manifest's receivers.
        idle();
        started = shadowOf(StartRunner.app()).getNextStartedService();
        assertNotNull(started);
        assertEquals(com.cysaro.dronalite.ChineseRomsPush.ForegroundServiceForPushNotification.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void clockChangeForcesThePin() throws Exception {
        // Reset first because mpinRequired is static and may have been left set.
        Utils.mpinRequired = false;
        // The system tells the manifest's C2DMReciever.
        StartRunner.app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();
        assertTrue(Utils.mpinRequired);
        Utils.mpinRequired = false;
        // A screen-on broadcast must leave the flag false.
        StartRunner.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertFalse(Utils.mpinRequired);
    }

    @Test
    public void pollingAlarmFiresTheSyncServiceEveryFiveMinutes() throws Exception {
        MicroAppServer remote = new MicroAppServer();
        try {
            Utils.currentScreenKey = "cat501";
            // One upload is queued first, so the alarm's sync has something to send.
            plugin("DronaHQ", "uploadRequest", new JSONArray().put(remote.url("/orders")).put("POST")
                    .put("{\"order\":\"A-18\"}").put("").put("").put(30));
            waitFor(() -> LocalDataStore.getInstance().getPendingUploadSyncCount("cat501") == 1, 5000);

            // The device boots: the manifest's PollReciever sets the alarm.
            StartRunner.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle();
            AlarmManager am = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
            assertNotNull(alarm);
            // 5 × 60 × 1000 = 300000 ms between repeats.
            assertEquals(5 * 60 * 1000L, alarm.getIntervalMs());

            // The alarm fires: the sync runs and the queued upload is sent.
            alarm.operation.send();
            idle();
            Intent work = takeWork(com.cysaro.dronalite.services.DownloadUploadSyncService.class);
            assertNotNull("the alarm queues DownloadUploadSyncService", work);
            runJobIntentService(com.cysaro.dronalite.services.DownloadUploadSyncService.class, work);
            waitFor(() -> LocalDataStore.getInstance().getPendingUploadSyncCount("cat501") == 0, 20000);
            assertEquals("received: " + remote.received, 1, remote.received.size());
            assertTrue(remote.received.get(0), remote.received.get(0).contains("A-18"));
            // cancelPolling must remove the alarm, leaving none scheduled.
            com.cysaro.dronalite.recievers.PollReciever.cancelPolling(home);
            assertEquals(null, shadowOf(am).getNextScheduledAlarm());
        } finally {
            remote.stop();
        }
    }

    @Test
    public void thermalPrinterPairsThenPrintsThroughThePlugin() throws Exception {
        com.mazenrashed.printooth.Printooth.init(home);
        // Any printer kept from before is removed, so the first init finds none and answers
        // error_code 0.
        com.mazenrashed.printooth.Printooth.removeCurrentPrinter();
        PluginResult none = plugin("DronaHQ", "initThermalPrinter", new JSONArray()).await();
        assertEquals(PluginResult.Status.ERROR.ordinal(), none.getStatus());
        assertTrue(none.getMessage(), none.getMessage().contains("\"error_code\":0"));

        // Drains every for-result start the home screen has made so far, so the next start taken
        // is the scan.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // Screens the home screen opened before.
        }
        plugin("DronaHQ", "scanAndConnectToThermalPrinter", new JSONArray());
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null, 5000);
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(com.mazenrashed.printooth.ui.ScanningActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan is started with request code 115.
        assertEquals(115, scan.requestCode);

        // The scanning screen keeps the printer the user picks.
        com.mazenrashed.printooth.Printooth.setPrinter("TP-58", "00:11:22:33:44:55");
        // With a printer set, init answers OK and names it.
        PluginResult paired = plugin("DronaHQ", "initThermalPrinter", new JSONArray()).await();
        assertEquals(PluginResult.Status.OK.ordinal(), paired.getStatus());
        assertTrue(paired.getStrMessage(), paired.getStrMessage().contains("TP-58"));

        // The log is cleared so only this print's lines are searched.
        org.robolectric.shadows.ShadowLog.clear();
        PluginResult printed = plugin("DronaHQ", "printWithThermalPrinter",
                new JSONArray().put(new JSONObject().put("type", "text").put("data", "Premium 1200"))).await();
        assertEquals(printed.getStrMessage(), PluginResult.Status.OK.ordinal(), printed.getStatus());
        boolean onPaper = false;
        // The print counts as done when a log line under the Printooth tag holds the printed text.
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("Printooth")) {
            if (item.msg.contains("Premium 1200")) onPaper = true;
        }
        assertTrue("the line is printed", onPaper);
        // Removed again so no printer stays set after the test.
        com.mazenrashed.printooth.Printooth.removeCurrentPrinter();
    }

    @Test
    public void contentServiceStartedByTheHomeChecksInWithTheServer() throws Exception {
        // Runs the BackGroundContentReciever start the home screen recorded.
        ServiceController<com.cysaro.dronalite.services.BackGroundContentReciever> service =
                runStartedService(com.cysaro.dronalite.services.BackGroundContentReciever.class);
        waitFor(() -> serverLogContains("device_checkins", deviceId()), 20000);
        String log = serverLog("device_checkins");
        // The logged check-in must hold both the device id and the app's version name.
        assertTrue("the periodic check reached the server: " + log,
                log.contains(deviceId()) && log.contains(home.getString(com.icicipru.iSmartQuotes.R.string.version_name)));
        service.destroy();
    }

    @Test
    public void offlineLimitAlarmWaitsOutTheSevenDaysThenClosesTheApp() throws Exception {
        List<Intent> closed = localBroadcasts("finish_all_activities_close_app");
        AlarmManager am = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);

        // Offline, the content service the home screen started records the first offline day; when
        // the system stops it, it sets the offline-limit alarm for the end of the seven days.
        setOnline(false);
        // Created, started and destroyed at once, all while offline.
        runStartedService(com.cysaro.dronalite.services.BackGroundContentReciever.class).destroy();
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the alarm whose PendingIntent targets AlarmReciever; if several do, the last one
        // wins.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
                    .equals(com.cysaro.dronalite.recievers.AlarmReciever.class.getName())) alarm = a;
        }
        assertNotNull("the offline-limit alarm is set", alarm);
        // The trigger time must be within 60000 ms of now plus 7 × 86400000 = 604800000 ms.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (System.currentTimeMillis() + 7 * 86400000L)) < 60000L);
        assertTrue(closed.isEmpty());

        // Eight days on (the recorded day moved back as the clock would move on), the alarm fires:
        // the app is closed, with the offline-limit notice.
        String pattern = home.getString(com.icicipru.iSmartQuotes.R.string.standard_date_format);
        // Moving the recorded day back 8 days (691200000 ms) puts it past the seven-day limit when
        // the alarm fires.
        LocalDataStore.getInstance().setLastOfflineDay(new java.text.SimpleDateFormat(pattern)
                .format(new java.util.Date(System.currentTimeMillis() - 8 * 86400000L)));
        alarm.operation.send();
        idle();
        // Exactly one close broadcast is sent.
        assertEquals(1, closed.size());
    }

    /** CheckForUpdateTask as the app runs it (SplashScreenActivityNew, GridActivity), to its end. */
    public static void checkForUpdate() throws Exception {
        // Run on the thread pool and waited for up to 20 s; the task must be FINISHED afterwards.
        app.tasks.CheckForUpdateTask task = new app.tasks.CheckForUpdateTask(StartRunner.app(), 1, deviceId());
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED, 20000);
        assertEquals(android.os.AsyncTask.Status.FINISHED, task.getStatus());
    }

    /**
     * Writes the date daysAgo days before now, in the app's standard date format, into row _id 1
     * of access_interval_check_table; daysAgo * 86400000L is a long, so 8 days gives 691200000 ms.
     * It only updates, so row 1 must already exist.
     */
    static void setOfflineSince(int daysAgo) {
        String pattern = StartRunner.app().getString(com.icicipru.iSmartQuotes.R.string.standard_date_format);
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("update_lastoffline_day", new java.text.SimpleDateFormat(pattern).format(new java.util.Date(System.currentTimeMillis() - daysAgo * 86400000L)));
        app.db.DatabaseHolder.getDatabase().update("access_interval_check_table", v, "_id = ?", new String[]{"1"});
    }

    @Test
    public void sevenDaysWithoutTheServerCloseTheAppUntilItAnswersAgain() throws Exception {
        List<Intent> closed = localBroadcasts("finish_all_activities_close_app");
        setOnline(false);
        // Offline, the first update check creates row 1 of the offline table.
        checkForUpdate();
        assertTrue("the offline clock starts", LocalDataStore.getInstance().existsInTable("1", "access_interval_check_table", "_id"));
        assertTrue(closed.isEmpty());

        // Six days back is within the limit; eight days back closes the app once.
        setOfflineSince(6);
        checkForUpdate();
        assertTrue("six days are within the limit", closed.isEmpty());

        setOfflineSince(8);
        checkForUpdate();
        assertEquals("past seven days the app is closed", 1, closed.size());

        // Back online, the server's answer resets the clock.
        setOnline(true);
        // Online, the server's answer removes row 1.
        checkForUpdate();
        assertFalse(LocalDataStore.getInstance().existsInTable("1", "access_interval_check_table", "_id"));
    }

    @Test
    public void packageUpdateQueuesTheZipServiceWhichFetchesTheKnowledgeBase() throws Exception {
        // The app opened offline: the splash marked the first launch and the knowledge base could
        // not be fetched.
        setOnline(false);
        // Restarted offline, the splash leaves first-launch set because the knowledge base could
        // not be fetched.
        session.runner.restart();
        assertTrue(AppState.getInstance().isFirstLaunch());

        // Back online, the app is updated: the system tells the manifest's UpdateLancher.
        setOnline(true);
        // Scoped to the app's own package, the broadcast reaches the manifest receiver.
        StartRunner.app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(StartRunner.app().getPackageName()));
        idle();
        Intent work = takeWork(com.cysaro.dronalite.services.ZipDownloadService.class);
        assertNotNull("UpdateLancher enqueues ZipDownloadService", work);
        runJobIntentService(com.cysaro.dronalite.services.ZipDownloadService.class, work);
        // First-launch clears once the fetched knowledge base is applied.
        waitFor(() -> !AppState.getInstance().isFirstLaunch(), 20000);
        assertFalse("GetKnowledgeBase answered and was applied", AppState.getInstance().isFirstLaunch());
    }

    @Test
    public void downloadSyncSavesTheMicroAppsDataFile() throws Exception {
        MicroAppServer remote = new MicroAppServer();
        try {
            File saved = new File(home.getFilesDir(), "dhq/Downloads/rates.json");
            // Deleted first, so exists() can only turn true through this sync.
            saved.delete();
            // downloadSync takes the URL and a file name, and the file lands under dhq/Downloads
            // in the files folder; triggerSync with "download" queues the service.
            plugin("DronaHQ", "downloadSync", new JSONArray().put(remote.url("/rates")).put("rates.json"));
            plugin("DronaHQ", "triggerSync", new JSONArray().put("download"));
            waitFor(() -> !RecordingJobScheduler.work.isEmpty(), 5000);
            Intent work = takeWork(com.cysaro.dronalite.services.DownloadUploadSyncService.class);
            assertNotNull(work);
            runJobIntentService(com.cysaro.dronalite.services.DownloadUploadSyncService.class, work);
            waitFor(saved::exists, 20000);
            assertTrue("received: " + remote.received, remote.received.size() == 1 && remote.received.get(0).startsWith("GET /rates"));
            // The saved file holds the remote's reply body.
            assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("\"id\":42"));
        } finally {
            remote.stop();
        }
    }

    @Test
    public void groupedOfflineRequestsUseTheEarlierAnswer() throws Exception {
        MicroAppServer remote = new MicroAppServer();
        try {
            Utils.currentScreenKey = "cat501";
            Utils.lastApiResponse = "";
            // Two requests in one group; the second's data holds $1$id$, which the assertion below
            // expects to be filled with the id from the first request's reply, 42.
            JSONArray group = new JSONArray()
                    .put(new JSONObject().put("remote_url", remote.url("/orders")).put("request_method", "POST").put("data", "{\"item\":\"pen\"}"))
                    .put(new JSONObject().put("remote_url", remote.url("/lines")).put("request_method", "POST").put("data", "{\"order_id\":\"$1$id$\"}"));
            // The group is nested in an outer array and passed as JSON text.
            PluginResult saved = plugin("DronaHQ", "uploadMultipleRequest", new JSONArray().put(new JSONArray().put(group).toString())).await();
            assertEquals(saved.getMessage(), PluginResult.Status.OK.ordinal(), saved.getStatus());
            assertEquals(ListenableWorker.Result.success(), runWorker(com.cysaro.dronalite.offlinesync.OfflineSyncWorker.class,
                    com.cysaro.dronalite.offlinesync.OfflineSyncWorker.buildInputData("cat501")));
            // Both requests are sent, the orders request first.
            assertEquals("received: " + remote.received, 2, remote.received.size());
            assertTrue(remote.received.get(0), remote.received.get(0).startsWith("POST /orders"));
            assertTrue(remote.received.get(1), remote.received.get(1).startsWith("POST /lines")
                    && remote.received.get(1).matches(".*\"order_id\":\"?42\"?.*"));
        } finally {
            remote.stop();
        }
    }
}
