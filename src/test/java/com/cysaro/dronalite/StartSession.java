package com.cysaro.dronalite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * One run of the app against the server stand-in (stubs/server): starts the server on a free port
 * with its shipped data and a fresh state folder, points the app's base-URL setting at it, and
 * plays the web login page's part of the sign-in. Classes of the build are reached by name so
 * that this compiles whatever of the app does.
 */
public final class StartSession {

    static final String SIGN_IN_SCREEN = "com.cysaro.dronalite.activities.ThirdPartyLoginActivity";
    /** The server's shipped demo user (stubs/server-data/users.json). */
    static final String DEFAULT_EMAIL = "demo@example.com";
    static final String DEFAULT_PASSWORD = "Demo@1234";

    public final StartRunner runner;
    private final PrintStream out;
    private Object server;

    /**
     * A test's session: what it prints goes to printed, or with -Dstart.verbose=true to the
     * console as the start command prints it; -Dstart.log=true sends the app's log there too.
     */
    public static StartSession forTest(ByteArrayOutputStream printed) throws Exception {
        if ("true".equals(System.getProperty("start.log"))) org.robolectric.shadows.ShadowLog.stream = System.out;
        return new StartSession("true".equals(System.getProperty("start.verbose"))
                ? System.out : new PrintStream(printed, true, "UTF-8"));
    }

    public StartSession(PrintStream out) {
        this.out = out;
        this.runner = new StartRunner(out);
    }

    /** Starts the server stand-in and points the base-URL setting (server.base.url) at it. */
    public void startServer() throws Exception {
        File state = Files.createTempDirectory("server-state").toFile();
        System.setProperty("server.state.dir", state.getAbsolutePath());
        if (System.getProperty("server.data.dir") == null) {
            File data = new File("stubs/server-data");
            System.setProperty("server.data.dir", data.getAbsolutePath());
        }
        // Port 0: any free port; the server sets server.base.url to where it listens.
        System.setProperty("server.base.url", "http://127.0.0.1:0/interface/v3/");
        server = Class.forName("server.BackendServer").getMethod("start").invoke(null);
        out.println("== server stand-in: " + baseUrl());
    }

    /**
     * Changes one field of a user in the server's kept state (state.json), as the server's own
     * administration would: the server stops, the change is written, and it starts again on the
     * same port with the same data and state.
     */
    public void changeServerUser(String uid, String field, String value) throws Exception {
        server.getClass().getMethod("stop").invoke(server);
        File file = new File(System.getProperty("server.state.dir"), "state.json");
        JSONObject state = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        state.getJSONObject("users").getJSONObject(uid).put(field, value);
        Files.write(file.toPath(), state.toString(2).getBytes(StandardCharsets.UTF_8));
        server = Class.forName("server.BackendServer").getMethod("start").invoke(null);
    }

    /**
     * The server's shipped data (stubs/server-data), copied, with texts of one file replaced
     * (pairs: old, new); the server started next serves the copy.
     */
    public static void serverWithData(String file, String... replacements) throws Exception {
        File data = Files.createTempDirectory("server-data").toFile();
        for (File f : new File("stubs/server-data").listFiles()) {
            if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        Files.createSymbolicLink(new File(data, "files").toPath(), new File("stubs/server-data/files").getAbsoluteFile().toPath());
        File edited = new File(data, file);
        String text = new String(Files.readAllBytes(edited.toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            if (!text.contains(replacements[i])) throw new IllegalArgumentException(file + " has no " + replacements[i]);
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.write(edited.toPath(), text.getBytes(StandardCharsets.UTF_8));
        System.setProperty("server.data.dir", data.getAbsolutePath());
    }

    public String baseUrl() {
        return System.getProperty("server.base.url");
    }

    public boolean onSignInScreen() {
        return runner.find(SIGN_IN_SCREEN) != null;
    }

    /**
     * The web login page's sign-in: the page posts the user's e-mail and password to the server's
     * LoginViaOAuth and hands the reply (tokens, user, app meta), base64, to the app through the
     * DronaHQ plugin's setLoginViaOAuthDetails.
     */
    public void signIn(String email, String password) throws Exception {
        if (email == null) email = DEFAULT_EMAIL;
        if (password == null) password = DEFAULT_PASSWORD;
        JSONObject data = new JSONObject().put("email", email).put("password", password).put("did", deviceId());
        String reply = post("LoginViaOAuth.aspx", new JSONObject().put("type", "login").put("data", data).toString());
        out.println("== the sign-in page signs in " + email + " (LoginViaOAuth: "
                + (reply.contains("access_token") ? "tokens issued" : reply) + ")");
        if (!reply.contains("access_token")) throw new IllegalStateException("the server refused the sign-in: " + reply);
        runner.signInThroughPage(runner.find(SIGN_IN_SCREEN), reply);
    }

    /** The device id the app uses (AppState.getDeviceId), as the page learns it from the app. */
    static String deviceId() throws Exception {
        Class<?> appState = Class.forName("com.cysaro.dronalite.Utils.AppState");
        Object state = appState.getMethod("getInstance").invoke(null);
        Method m = appState.getMethod("getDeviceId", android.content.Context.class);
        return String.valueOf(m.invoke(state, StartRunner.app()));
    }

    String post(String endpoint, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return b.toString("UTF-8");
        }
    }

    /** The network gone: the server stand-in stops answering. */
    public void stopServer() {
        if (server != null) {
            try {
                server.getClass().getMethod("stop").invoke(server);
            } catch (Exception ignored) {
            }
            server = null;
        }
    }

    public void close() {
        runner.shutdown();
        stopServer();
        System.clearProperty("server.data.dir");
    }
}
