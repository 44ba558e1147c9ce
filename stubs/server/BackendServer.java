/*
 * Stand-in for the app's backend: the server the app reaches at <base>/interface/v3/<Name>.aspx
 * (base = the setting app.storage.AppConfig.getServerBaseUrl(), Java system property
 * server.base.url). The real backend can't be had here, so this is a small working replacement on
 * Java's built-in HTTP server, bound to 127.0.0.1: accounts with passwords, access tokens that
 * expire and refresh tokens that renew them, the app meta, categories, micro-apps and content,
 * the inbox, comments, likes, bookmarks, recommendations, favourites, ratings and feedback,
 * downloads, chunked uploads and uploaded content, push tokens, logs. Every answer is built from
 * its data (BackendStore) and the request, in the shapes the app's parsing code reads. Content
 * files are served under /files/, uploaded ones under /uploads/.
 *
 * Start: java -cp <classes>:<gson.jar> server.BackendServer [port]  (or BackendServer.start()).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static server.BackendStore.deactivated;
import static server.BackendStore.num;
import static server.BackendStore.str;

public class BackendServer {

    /** The app's base-URL setting (app.storage.AppConfig.SERVER_BASE_URL_PROPERTY). */
    public static final String BASE_URL_PROPERTY = "server.base.url";
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer http;
    private final BackendStore store;

    private BackendServer(HttpServer http, BackendStore store) {
        this.http = http;
        this.store = store;
    }

    /**
     * Starts on 127.0.0.1:port (0 = any free port), reading the data files of dataDir and keeping
     * what requests change in stateDir.
     */
    public static BackendServer start(int port, File dataDir, File stateDir) throws IOException {
        // Binds to the loopback address, so only clients on the same machine can reach it, unlike
        // a backend that the app reaches over the network.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        stateDir.mkdirs();
        BackendStore store = new BackendStore(dataDir, stateDir, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        BackendServer server = new BackendServer(http, store);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    /**
     * Starts from the settings: the port of server.base.url (8089 when it names none; 0 = any
     * free port), data from server.data.dir (stubs/server-data), state in server.state.dir
     * (target/server-state). Then points server.base.url (and content.files.host) at this
     * server, so the app's calls reach it.
     */
    public static BackendServer start() throws IOException {
        int port = DEFAULT_PORT;
        String url = System.getProperty(BASE_URL_PROPERTY, "");
        if (!url.isEmpty() && URI.create(url).getPort() >= 0) port = URI.create(url).getPort();
        BackendServer server = start(port, new File(System.getProperty("server.data.dir", "stubs/server-data")),
                new File(System.getProperty("server.state.dir", "target/server-state")));
        System.setProperty(BASE_URL_PROPERTY, server.getBaseUrl());
        // The content files are served here too: the app's content-files host setting
        // (app.storage.AppConfig.CONTENT_FILES_HOST_PROPERTY).
        System.setProperty("content.files.host", "127.0.0.1:" + server.getPort());
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:" + Integer.parseInt(args[0]) + "/interface/v3/");
        BackendServer server = start();
        System.out.println("Backend stand-in: " + server.getBaseUrl());
        System.out.println("  data:  " + server.store.dataDir.getAbsolutePath());
        System.out.println("  state: " + server.store.stateDir.getAbsolutePath());
        Thread.currentThread().join();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL of this server, for server.base.url: http://127.0.0.1:PORT/interface/v3/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/interface/v3/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/uploads/")) {
                String name = path.substring(path.indexOf('/', 1) + 1);
                serveFile(ex, path.startsWith("/files/") ? store.dataFile(name) : store.uploadFile(name));
                return;
            }
            if (!path.contains("/interface/v3/") || !"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT).replace(".aspx", "");
            String reply;
            try {
                Request r = new Request(ex, readAll(ex.getRequestBody()));
                synchronized (store) {
                    reply = dispatch(name, r);
                    store.save();
                }
            } catch (JsonParseException | IllegalStateException e) {
                reply = resp("1");
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, reply.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
                        reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends the file, or the part from a "Range: bytes=N-" offset (206). */
    private static void serveFile(HttpExchange ex, File f) throws IOException {
        if (f == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] all = Files.readAllBytes(f.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-'));
            from = start.isEmpty() ? 0 : (int) Math.min(Long.parseLong(start), all.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
        }
        String type = Files.probeContentType(f.toPath());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        byte[] body = Arrays.copyOfRange(all, from, all.length);
        ex.sendResponseHeaders(range != null ? 206 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!"HEAD".equalsIgnoreCase(ex.getRequestMethod())) out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A request: its JSON ({"type":..,"data":{..}} or flat), multipart parts, and credentials. */
    private final class Request {
        JsonObject json = new JsonObject();
        JsonObject data;
        String type;
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        String bearer;
        String basic;

        Request(HttpExchange ex, byte[] body) {
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") && ct.contains("boundary=")) {
                parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim());
                if (parts.containsKey("data")) json = JsonParser.parseString(part("data")).getAsJsonObject();
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("[")) json = JsonParser.parseString(text).getAsJsonArray().get(0).getAsJsonObject();
                else if (!text.isEmpty()) json = JsonParser.parseString(text).getAsJsonObject();
            }
            type = str(json, "type");
            data = json.has("data") && json.get("data").isJsonObject() ? json.getAsJsonObject("data") : json;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) bearer = decode(auth.substring(7));
            if (auth != null && auth.startsWith("Basic ")) basic = decode(auth.substring(6));
        }

        private String decode(String b64) {
            try {
                return new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        JsonObject user() {
            return bearer == null ? null : store.userOfAccessToken(bearer);
        }

        String part(String name) {
            byte[] b = parts.get(name);
            return b == null ? "" : new String(b, StandardCharsets.UTF_8);
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2;
                int next = indexOf(body, delim, start);
                if (next < 0 || start >= body.length) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = attribute(head, "name");
                if (name != null) {
                    parts.put(name, Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
                    String fileName = attribute(head, "filename");
                    if (fileName != null) fileNames.put(name, fileName);
                }
                pos = next;
            }
        }

        private String attribute(String head, String key) {
            int i = head.indexOf(" " + key + "=\"");
            if (i < 0) i = head.indexOf(";" + key + "=\"");
            if (i < 0) return null;
            int from = i + key.length() + 3;
            return head.substring(from, head.indexOf('"', from));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- endpoints ----

    private String dispatch(String name, Request r) throws IOException {
        switch (name) {
            case "getuserauth": return getUserAuth(r);
            case "loginviaoauth": return loginViaOAuth(r);
            case "refreshtoken": return refreshToken(r);
            case "forgotpassword": return forgotPassword(r);
            case "migrateuser": return migrateUser(r);
            case "useraccount":
                if (r.type.equals("login") || r.type.equals("createAccount")) return channelAccount(r);
                break;
            default:
                break;
        }
        JsonObject user = r.user();
        if (user == null) return resp("3");
        switch (name) {
            case "getappmeta": return wrap("app_meta", store.appMeta.deepCopy());
            case "getknowledgebase": return knowledgeBase(user);
            case "getcouchdbdetails": return couchDbDetails(r);
            case "checkforupdate": return checkForUpdate(r);
            case "useraccount": return userAccount(r, user);
            case "registerpushtoken": return registerPushToken(r, user);
            case "usernotificationsubmit": return logged("notification_actions", r, user);
            case "contentaction": return contentAction(r, user);
            case "contentinbox": return contentInbox(r, user);
            case "getcategorycontent": return categoryContent(r, user);
            case "contentdownload": return contentDownload(r, user);
            case "contentaccessed":
            case "videoaccessed": return accessed(name, r, user);
            case "deferredhits": return logged("deferred_hits", r, user);
            case "getstreamurl": return streamUrl(r);
            case "community": return community(r, user);
            case "appcatalogue": return appCatalogue(r, user);
            case "ugc": return ugc(r, user);
            case "multipartupload": return multipartUpload(r, user);
            case "userprofileimgupload": return profileImage(r, user);
            case "logscreenshot": return logged("screenshot_log", r, user);
            case "logbugfeedback": return bugFeedback(r, user);
            default: return null;
        }
    }

    private boolean clientOk(Request r) {
        return (str(store.config, "client_id") + ":" + str(store.config, "client_secret")).equals(r.basic);
    }

    // sign-in, tokens, accounts

    private String getUserAuth(Request r) {
        if (!clientOk(r)) return resp("100");
        String email = first(r.data, "email", "user_email", "email_id");
        if (email.isEmpty()) return resp("9");
        JsonObject user = store.userByEmail(email);
        if (user == null) return resp("10");
        if (deactivated(user)) return resp("7");
        if (!r.data.has("password")) {
            // first step: how this user signs in
            JsonObject o = new JsonObject();
            o.addProperty("auth_type", str(user, "auth_type").isEmpty() ? "DHQ" : str(user, "auth_type"));
            o.addProperty("app_name", str(store.config, "app_name"));
            o.addProperty("channel_name", str(user, "channel_name"));
            if (user.has("login_url")) o.add("login_url", user.get("login_url"));
            if (user.has("callback_url")) o.add("callback_url", user.get("callback_url"));
            return o.toString();
        }
        return signIn(user, r.data);
    }

    /**
     * Sign-in without client credentials: a JWT of a third-party sign-in ({"token": ..., HS256 with
     * config.jwt_secret, claims user_email, user_name, action "signup" to create the account), or
     * e-mail and password from the web login page.
     */
    private String loginViaOAuth(Request r) {
        JsonObject d = r.data;
        String device = first(r.json, "did", "device_id").isEmpty() ? str(d, "device_id") : first(r.json, "did", "device_id");
        if (d.has("token")) {
            JsonObject claims = verifyJwt(str(d, "token"));
            if (claims == null) return resp("6");
            JsonObject user = store.userByEmail(str(claims, "user_email"));
            if (user == null && "signup".equals(str(claims, "action"))) {
                user = createUser(str(claims, "user_email"), str(claims, "user_name"));
            }
            if (user == null) return resp("10");
            if (deactivated(user)) return resp("7");
            return tokenReply(user, device);
        }
        JsonObject user = store.userByEmail(first(d, "email", "user_email", "email_id"));
        if (user == null) return resp("10");
        if (deactivated(user)) return resp("7");
        return signIn(user, d);
    }

    /** The claims of an HS256 JWT signed with config.jwt_secret by config.jwt_issuer; null otherwise. */
    private JsonObject verifyJwt(String jwt) {
        String[] p = jwt.split("\\.");
        if (p.length != 3) return null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(str(store.config, "jwt_secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal((p[0] + "." + p[1]).getBytes(StandardCharsets.US_ASCII));
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(p[2]))) return null;
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            return str(claims, "iss").equals(str(store.config, "jwt_issuer")) ? claims : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String signIn(JsonObject user, JsonObject d) {
        if (!store.checkPassword(user, str(d, "password"))) return resp("6");
        if (str(user, "channel_id").isEmpty()) {
            // Not in a channel yet: the app has the user join one (its channel screen), the
            // server's channel offered by default.
            JsonObject o = new JsonObject();
            o.addProperty("resp", "4");
            o.add("default_channel", store.config.getAsJsonObject("channel").get("channel_name"));
            o.addProperty("type", "allow");
            return o.toString();
        }
        return tokenReply(user, first(d, "did", "device_id"));
    }

    private String tokenReply(JsonObject user, String deviceId) {
        JsonObject reply = store.issueTokens(str(user, "uid"), deviceId);
        reply.add("user", store.profile(user));
        reply.add("app_meta", store.appMeta.deepCopy());
        return reply.toString();
    }

    private String refreshToken(Request r) {
        if (!clientOk(r)) return resp("100");
        // No refresh token at all (no one signed in on the device): a bad request, not a revoked
        // token, which "3" would report.
        if (str(r.data, "refresh_token").isEmpty()) return resp("1");
        JsonObject user = store.useRefreshToken(str(r.data, "refresh_token"));
        if (user == null) return resp("3");
        return store.issueTokens(str(user, "uid"), str(r.data, "device_id")).toString();
    }

    /** Sets a new password and mails it (the mail goes to outbox.jsonl in the state folder). */
    private String forgotPassword(Request r) {
        if (!clientOk(r)) return resp("100");
        JsonObject user = store.userByEmail(first(r.data, "email", "user_email", "email_id"));
        if (user == null) return resp("9");
        String password = BackendStore.randomToken(4);
        store.setPassword(user, password);
        mail(user, "Your new password", "Your new password is " + password);
        return success();
    }

    private void mail(JsonObject user, String subject, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("to", str(user, "user_email"));
        m.addProperty("subject", subject);
        m.addProperty("text", text);
        store.log("outbox", m);
    }

    /** Moves the old app's registration (its uid) to this install: new tokens. */
    private String migrateUser(Request r) {
        if (!clientOk(r)) return resp("100");
        JsonObject user = store.user(str(r.data, "uid"));
        if (user == null) return resp("3");
        if (deactivated(user)) return resp("7");
        JsonObject reply = store.issueTokens(str(user, "uid"), str(r.data, "device_id"));
        reply.add("user", store.profile(user));
        return reply.toString();
    }

    /**
     * Channel sign-in ("login") and sign-up ("createAccount") of the channel screen, into the
     * server's channel (resp 5 for another name); a user not in a channel yet joins it.
     */
    private String channelAccount(Request r) {
        JsonObject d = r.data;
        JsonObject channel = store.config.getAsJsonObject("channel");
        if (d.has("channel") && !str(d, "channel").trim().equalsIgnoreCase(str(channel, "channel_name"))) return resp("5");
        JsonObject user = store.userByEmail(first(d, "email_id", "email"));
        if (r.type.equals("login")) {
            if (user == null) return resp("10");
            if (!store.checkPassword(user, str(d, "password"))) return resp("6");
            if (deactivated(user)) return resp("7");
            if (str(user, "channel_id").isEmpty()) {
                user.add("channel_id", channel.get("channel_id"));
                user.add("channel_name", channel.get("channel_name"));
            }
        } else {
            if (user != null) return resp("8");
            user = createUser(first(d, "email_id", "email"), str(d, "name"));
        }
        JsonObject o = new JsonObject();
        o.add("uid", user.get("uid"));
        o.add("channel_id", user.get("channel_id"));
        o.add("channel_name", user.get("channel_name"));
        return o.toString();
    }

    /** A new account of the channel, with a password that is mailed to it. */
    private JsonObject createUser(String email, String name) {
        JsonObject user = new JsonObject();
        String uid = store.nextId();
        user.addProperty("uid", uid);
        user.addProperty("user_email", email);
        user.addProperty("user_name", name);
        user.add("channel_id", store.config.getAsJsonObject("channel").get("channel_id"));
        user.add("channel_name", store.config.getAsJsonObject("channel").get("channel_name"));
        user.addProperty("auth_type", "DHQ");
        user.addProperty("status", "active");
        String password = BackendStore.randomToken(4);
        store.setPassword(user, password);
        store.section("users").add(uid, user);
        mail(user, "Welcome", "Your password is " + password);
        return user;
    }

    private String userAccount(Request r, JsonObject user) {
        JsonObject d = r.data;
        switch (r.type) {
            case "getMyInfo": {
                JsonObject info = store.profile(user);
                info.addProperty("readonly", str(user, "readonly").isEmpty() ? "0" : str(user, "readonly"));
                return wrap("user_info", info);
            }
            case "updateMyInfo":
                for (String k : new String[]{"user_name", "user_desig", "user_about", "user_curr_country", "user_curr_city"}) {
                    if (d.has(k)) user.add(k, d.get(k));
                }
                return success();
            case "changePassword":
                if (!store.checkPassword(user, str(d, "old_pass"))) return resp("9");
                if (str(d, "new_pass").isEmpty()) return resp("1");
                store.setPassword(user, str(d, "new_pass"));
                return success();
            case "getWebDiscover":
                return store.config.has("web_discover") ? wrap("web_discover", store.config.get("web_discover")) : resp("2");
            default: {
                // device check-in: who this token belongs to; the device and its app version are logged
                store.log("device_checkins", r.json.deepCopy());
                JsonObject o = new JsonObject();
                o.add("uid", user.get("uid"));
                o.add("channel_id", user.get("channel_id"));
                o.add("channel_name", user.get("channel_name"));
                return o.toString();
            }
        }
    }

    // meta, categories, settings

    private String knowledgeBase(JsonObject user) {
        String uid = str(user, "uid");
        JsonObject kb = store.knowledgeBase.deepCopy();
        JsonObject fav = store.section("favourites", uid);
        for (String key : new String[]{"category", "action_button"}) {
            if (!kb.has(key)) continue;
            for (JsonElement e : kb.getAsJsonArray(key)) {
                JsonObject c = e.getAsJsonObject();
                String id = key.equals("category") ? str(c, "cat_id") : str(c, "ab_id");
                c.addProperty("my_fav", fav.has(id) ? 1 : 0);
                if (key.equals("action_button")) {
                    JsonObject ratings = store.section("ratings", id);
                    c.addProperty("total_rating", ratings.size());
                    c.addProperty("average_rating", average(ratings));
                    c.addProperty("my_rating", ratings.has(uid) ? ratings.get(uid).getAsInt() : 0);
                }
            }
        }
        return wrap("knowledge_base", kb);
    }

    /**
     * The channel's CouchDB (config.couchdb: url, database_name, and couch_api_url where its
     * document API lives elsewhere); "2" (no database set) when none is configured, as shipped.
     */
    private String couchDbDetails(Request r) {
        if (!store.config.has("couchdb")) return resp("2");
        JsonObject c = store.config.getAsJsonObject("couchdb").deepCopy();
        c.addProperty("is_wipe", "false");
        c.addProperty("access_token", r.bearer);
        return c.toString();
    }

    private String checkForUpdate(Request r) {
        JsonObject c = store.config;
        JsonObject o = new JsonObject();
        boolean newer = compareVersions(str(c, "latest_app_version"), str(r.data, "app_version")) > 0;
        o.addProperty("upgrade_type", newer ? str(c, "upgrade_type") : "NONE");
        o.add("latest_version", c.get("latest_app_version"));
        o.add("download_link", c.get("download_link"));
        o.add("release_notes", c.get("release_notes"));
        return o.toString();
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p > q ? 1 : -1;
        }
        return 0;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String registerPushToken(Request r, JsonObject user) {
        String device = str(r.data, "device_id");
        JsonObject push = store.section("push_tokens", device);
        if (!push.has("registration_id")) push.addProperty("registration_id", store.nextId());
        push.add("uid", user.get("uid"));
        push.addProperty("push_token", str(r.data, "push_token"));
        push.addProperty("push_type", str(r.data, "push_type"));
        JsonObject o = new JsonObject();
        o.addProperty("success", "1");
        o.add("registration_id", push.get("registration_id"));
        return o.toString();
    }

    // content

    private String contentAction(Request r, JsonObject user) {
        String uid = str(user, "uid");
        JsonObject d = r.data;
        switch (r.type) {
            case "shortContentJson": {
                JsonObject item = store.item(str(d, "cid"));
                return item == null ? resp("2") : wrap("content_json", store.itemFor(item, uid));
            }
            case "getMyBookmark": {
                JsonArray marks = store.list("bookmarks", uid);
                long cursor = num(d, "bookmark_id");
                long count = num(d, "bookmark_count") > 0 ? num(d, "bookmark_count") : 10;
                JsonArray page = new JsonArray();
                for (int i = marks.size() - 1; i >= 0 && page.size() < count; i--) {
                    JsonObject b = marks.get(i).getAsJsonObject();
                    JsonObject item = store.item(str(b, "cid"));
                    if (item == null || (cursor > 0 && num(b, "bookmark_id") >= cursor)) continue;
                    JsonObject e = new JsonObject();
                    e.add("bookmark_id", b.get("bookmark_id"));
                    e.add("content_json", store.itemFor(item, uid));
                    page.add(e);
                }
                return wrap("user_bookmark", page);
            }
            case "deleteInboxContent":
                store.list("inbox_deleted", uid).add(str(d, "inbox_id"));
                return success();
            case "getMigratedContent": {
                // The content the user kept in the old app: their downloads, under the same cid.
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonElement> e : store.section("downloads", uid).entrySet()) {
                    JsonObject item = store.item(e.getKey());
                    if (item == null) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("old_cid", e.getKey());
                    o.addProperty("cid", e.getKey());
                    o.add("content_json", store.itemFor(item, uid));
                    list.add(o);
                }
                return wrap("content_list", list);
            }
            default:
                return resp("1");
        }
    }

    private String contentInbox(Request r, JsonObject user) {
        String uid = str(user, "uid");
        JsonObject d = r.data;
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : store.inbox) entries.add(e.getAsJsonObject());
        for (JsonElement e : store.list("inbox", "personal")) {
            if (str(e.getAsJsonObject(), "to_uid").equals(uid)) entries.add(e.getAsJsonObject());
        }
        entries.sort((a, b) -> Long.compare(num(b, "Inbox_id"), num(a, "Inbox_id")));
        JsonArray deleted = store.list("inbox_deleted", uid);
        long start = num(d, "inbox_id");
        long count = num(d, "inbox_count") > 0 ? num(d, "inbox_count") : 10;
        JsonArray page = new JsonArray();
        for (JsonObject e : entries) {
            if (page.size() >= count) break;
            JsonObject item = store.item(str(e, "cid"));
            if (item == null || deleted.contains(BackendStore.text(str(e, "Inbox_id"))) || (start > 0 && num(e, "Inbox_id") >= start)
                    || !matches(item, str(d, "filter_type"), str(d, "search_text"))) continue;
            JsonObject env = new JsonObject();
            env.add("Inbox_id", BackendStore.text(str(e, "Inbox_id")));
            env.addProperty("module_type", "CONTENT");
            env.add("pushDate", e.get("pushDate"));
            env.add("modify_date", e.get("pushDate"));
            env.addProperty("is_read", false);
            if (e.has("content_from")) env.add("content_from", e.get("content_from"));
            if (e.has("recomm_data")) env.add("recomm_data", e.get("recomm_data"));
            env.add("content_json", store.itemFor(item, uid));
            page.add(env);
        }
        return wrap("moduleInbox", page);
    }

    private static boolean matches(JsonObject item, String filter, String search) {
        if (!filter.isEmpty() && !Arrays.asList(filter.split(",")).contains(str(item, "type"))) return false;
        return search.isEmpty() || (str(item, "title") + " " + str(item, "description")).toLowerCase(Locale.ROOT)
                .contains(search.toLowerCase(Locale.ROOT));
    }

    private String categoryContent(Request r, JsonObject user) {
        String uid = str(user, "uid");
        JsonObject d = r.data;
        if (r.type.equals("longContentJson")) {
            JsonObject item = store.item(str(d, "cid"));
            return item == null ? resp("2") : store.itemFor(item, uid).toString();
        }
        if (d.has("action")) {
            // categoryAccessed and the like: an event
            return logged("events", r, user);
        }
        String cat = str(d, "cat_id");
        long start = num(d, "start_index");
        long size = num(d, "expected_size") > 0 ? num(d, "expected_size") : 10;
        JsonArray found = new JsonArray();
        for (JsonElement e : store.allItems()) {
            JsonObject item = e.getAsJsonObject();
            if ((cat.isEmpty() || cat.equals(str(item, "cat_id"))) && matches(item, str(d, "filter_type"), str(d, "search_text"))) {
                found.add(item);
            }
        }
        JsonArray page = new JsonArray();
        for (long i = start; i < found.size() && page.size() < size; i++) {
            page.add(store.itemFor(found.get((int) i).getAsJsonObject(), uid));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_result_count", String.valueOf(found.size()));
        o.add("module_content", page);
        return o.toString();
    }

    private String contentDownload(Request r, JsonObject user) {
        String uid = str(user, "uid");
        JsonObject downloads = store.section("downloads", uid);
        if (r.type.equals("getMydownloadContent")) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : downloads.entrySet()) {
                JsonObject item = store.item(e.getKey());
                if (item == null) continue;
                JsonObject o = new JsonObject();
                o.add("content_downloaddate", e.getValue());
                o.add("content_json", store.itemFor(item, uid));
                list.add(o);
            }
            return wrap("mydownlaodContent", list);
        }
        String cid = str(r.data, "cid");
        if (cid.isEmpty()) return resp("1");
        if (r.data.has("size_unit")) downloads.addProperty(cid, BackendStore.now());   // saveToDb
        else downloads.remove(cid);                                                     // downloadContentDelete
        return success();
    }

    /** ContentAccessed / VideoAccessed: kept as events; views and quiz attempts counted. */
    private String accessed(String name, Request r, JsonObject user) {
        String cid = str(r.data, "cid");
        if (!cid.isEmpty()) {
            JsonObject views = store.section("views");
            views.addProperty(cid, num(views, cid) + 1);
            if (r.type.equals("quizWatched")) {
                JsonObject attempts = store.section("quiz_attempts", str(user, "uid"));
                attempts.addProperty(cid, num(attempts, cid) + 1);
                JsonObject item = store.item(cid);
                if (item != null && item.has("quiz_data")) {
                    logged("events", r, user);
                    // The app shows "result" as the score and counts the attempt.
                    JsonObject o = new JsonObject();
                    o.addProperty("success", "1");
                    o.addProperty("result", quizScore(item.getAsJsonObject("quiz_data"), arrayOf(r.data, "options_selected")));
                    return o.toString();
                }
            }
        }
        return logged(name.equals("videoaccessed") ? "video_accessed" : "events", r, user);
    }

    /**
     * The score of a quiz answer: a question counts when the options chosen ("o": 1-based option
     * numbers, in question order) are exactly its correct options.
     */
    private static String quizScore(JsonObject quiz, JsonArray answers) {
        JsonArray questions = arrayOf(quiz, "question");
        int right = 0;
        for (int i = 0; i < questions.size(); i++) {
            JsonObject q = questions.get(i).getAsJsonObject();
            JsonArray options = arrayOf(q, "option");
            List<String> correct = new ArrayList<>();
            for (JsonElement c : arrayOf(q, "correct_option")) {
                for (int j = 0; j < options.size(); j++) {
                    if (options.get(j).getAsString().equals(c.getAsString())) correct.add(String.valueOf(j + 1));
                }
            }
            List<String> chosen = new ArrayList<>();
            if (i < answers.size() && answers.get(i).isJsonObject()) {
                for (JsonElement o : arrayOf(answers.get(i).getAsJsonObject(), "o")) chosen.add(o.getAsString());
            }
            if (!correct.isEmpty() && chosen.size() == correct.size() && chosen.containsAll(correct)) right++;
        }
        return "You scored " + right + " out of " + questions.size() + ".";
    }

    private String streamUrl(Request r) {
        JsonObject item = store.item(str(r.data, "cid"));
        if (item == null || !item.has("video_url")) return resp("2");
        JsonObject v = item.getAsJsonObject("video_url");
        return wrap("http_stream_url", BackendStore.text(first(v, "high_url", "med_url", "low_url")));
    }

    // community

    private String community(Request r, JsonObject user) {
        String uid = str(user, "uid");
        JsonObject d = r.data;
        String cid = str(d, "cid");
        switch (r.type) {
            case "getComments": {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.list("comments", cid)) list.add(withAuthor(e.getAsJsonObject()));
                return wrap("comment_list", list);
            }
            case "addComment": {
                if (store.item(cid) == null || str(d, "user_comment").trim().isEmpty()) return resp("1");
                JsonObject c = new JsonObject();
                c.addProperty("comment_id", store.nextId());
                c.addProperty("uid", uid);
                c.addProperty("user_comment", str(d, "user_comment"));
                c.addProperty("comment_date", BackendStore.now());
                store.list("comments", cid).add(c);
                JsonObject o = new JsonObject();
                o.addProperty("success", "1");
                o.add("comment_id", c.get("comment_id"));
                o.addProperty("comment_count", store.list("comments", cid).size());
                return o.toString();
            }
            case "getLikes": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonElement> e : store.section("likes", cid).entrySet()) {
                    list.add(withAuthor(e.getValue().getAsJsonObject()));
                }
                return wrap("likes_list", list);
            }
            case "setLike": {
                if (store.item(cid) == null) return resp("1");
                JsonObject likes = store.section("likes", cid);
                if (str(d, "like_status").equals("1")) {
                    JsonObject l = new JsonObject();
                    l.addProperty("like_id", store.nextId());
                    l.addProperty("uid", uid);
                    likes.add(uid, l);
                } else {
                    likes.remove(uid);
                }
                JsonObject o = new JsonObject();
                o.addProperty("success", "1");
                o.addProperty("like_count", num(store.item(cid), "like_count") + likes.size());
                return o.toString();
            }
            case "setBookmark": {
                if (store.item(cid) == null) return resp("1");
                JsonObject mark = store.bookmarkOf(uid, cid);
                if (str(d, "bookmark_status").equals("1") && mark == null) {
                    mark = new JsonObject();
                    mark.addProperty("bookmark_id", store.nextId());
                    mark.addProperty("cid", cid);
                    store.list("bookmarks", uid).add(mark);
                } else if (!str(d, "bookmark_status").equals("1") && mark != null) {
                    store.list("bookmarks", uid).remove(mark);
                }
                return success();
            }
            case "getUserList":
            case "getUserListNew":
                return userList(r, uid);
            case "setRecommend":
                return recommend(user, cid, arrayOf(d, "recomm_to_uid"), "");
            case "recommendContent":
                return recommend(user, cid, arrayOf(d, "fuid_list"), str(d, "user_message"));
            case "share2Feed":
                return logged("feed_shares", r, user);
            default:
                return resp("1");
        }
    }

    /** The entry with the name and picture of its user (uid). */
    private JsonObject withAuthor(JsonObject e) {
        JsonObject o = e.deepCopy();
        JsonObject u = store.user(str(e, "uid"));
        o.addProperty("user_name", u == null ? "" : str(u, "user_name"));
        o.addProperty("user_profile_url", u == null ? "" : str(u, "user_profile_image"));
        return o;
    }

    /** The channel's other users, by search text or first letter, one page. */
    private String userList(Request r, String uid) {
        JsonObject d = r.data;
        String search = first(d, "search_text", "search_key").toLowerCase(Locale.ROOT);
        String letter = str(d, "start_with_alphabet").toLowerCase(Locale.ROOT);
        long start = num(d, "start_index");
        long size = toLong(first(d, "expected_size", "page_size")) > 0 ? toLong(first(d, "expected_size", "page_size")) : 20;
        JsonObject self = store.user(uid);
        List<JsonObject> users = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.section("users").entrySet()) {
            JsonObject u = e.getValue().getAsJsonObject();
            String name = str(u, "user_name").toLowerCase(Locale.ROOT);
            if (e.getKey().equals(uid) || !str(u, "channel_id").equals(str(self, "channel_id"))
                    || deactivated(u)
                    || !name.contains(search) || !name.startsWith(letter)) continue;
            users.add(u);
        }
        users.sort((a, b) -> str(a, "user_name").compareToIgnoreCase(str(b, "user_name")));
        JsonArray page = new JsonArray();
        for (long i = start; i < users.size() && page.size() < size; i++) {
            JsonObject u = users.get((int) i);
            JsonObject o = new JsonObject();
            o.add("uid", u.get("uid"));
            o.add("fuid", u.get("uid"));
            o.add("jabber_id", u.get("uid"));
            o.add("user_name", u.get("user_name"));
            o.add("name", u.get("user_name"));
            o.addProperty("designation", str(u, "user_desig"));
            o.addProperty("user_profile_url", str(u, "user_profile_image"));
            o.addProperty("last_activity_time", str(u, "last_activity_time"));
            o.addProperty("is_recommend_allowed", "1");
            page.add(o);
        }
        if (page.size() == 0 && r.type.equals("getUserList")) return resp("2");
        JsonObject o = new JsonObject();
        o.add("user_list", page);
        o.addProperty("result_count", String.valueOf(users.size()));
        return o.toString();
    }

    /** Puts the content in each recipient's inbox, marked as recommended by the sender. */
    private String recommend(JsonObject from, String cid, JsonArray to, String message) {
        if (store.item(cid) == null || to.size() == 0) return resp("1");
        JsonObject by = new JsonObject();
        by.add("recomm_uid", from.get("uid"));
        by.add("recomm_user_name", from.get("user_name"));
        by.addProperty("recomm_user_profile_url", str(from, "user_profile_image"));
        JsonArray recommData = new JsonArray();
        recommData.add(by);
        int sent = 0;
        for (JsonElement e : to) {
            String target = e.isJsonObject() ? first(e.getAsJsonObject(), "uid", "fuid") : e.getAsString();
            if (store.user(target) == null) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("Inbox_id", store.nextId());
            entry.addProperty("to_uid", target);
            entry.addProperty("cid", cid);
            entry.addProperty("pushDate", BackendStore.now());
            entry.addProperty("content_from", "RECOMMEND");
            entry.addProperty("message", message);
            entry.add("recomm_data", recommData);
            store.list("inbox", "personal").add(entry);
            sent++;
        }
        return sent == 0 ? resp("2") : success();
    }

    // micro-app catalogue

    private String appCatalogue(Request r, JsonObject user) {
        String uid = str(user, "uid");
        JsonObject d = r.data;
        switch (r.type) {
            case "setFavIcon": {
                JsonObject fav = store.section("favourites", uid);
                for (JsonElement e : arrayOf(d, "add_icons")) fav.add(str(e.getAsJsonObject(), "id"), e.getAsJsonObject().get("type"));
                for (JsonElement e : arrayOf(d, "remove_icons")) fav.remove(str(e.getAsJsonObject(), "id"));
                return success();
            }
            case "ratePluginApp": {
                JsonObject ratings = store.section("ratings", str(d, "icon_id"));
                long rating = num(d, "rating");
                if (rating < 1 || rating > 5) return resp("1");
                ratings.addProperty(uid, rating);
                JsonObject o = new JsonObject();
                o.addProperty("success", "1");
                o.addProperty("total_rating", ratings.size());
                o.addProperty("avg_rating", average(ratings));
                return o.toString();
            }
            case "setAppFeedback": {
                JsonArray list = store.list("app_feedback", str(d, "icon_id"));
                String id = num(d, "feedback_id") > 0 ? str(d, "feedback_id") : store.nextId();
                for (int i = list.size() - 1; i >= 0; i--) {
                    JsonObject f = list.get(i).getAsJsonObject();
                    if (str(f, "feedback_id").equals(id) && str(f, "uid").equals(uid)) list.remove(i);
                }
                JsonObject f = new JsonObject();
                f.addProperty("feedback_id", id);
                f.addProperty("uid", uid);
                f.addProperty("feedback_text", str(d, "feedback_text"));
                f.addProperty("app_version", str(d, "app_version"));
                f.addProperty("feedback_date", BackendStore.now());
                list.add(f);
                JsonObject o = new JsonObject();
                o.addProperty("success", "1");
                o.addProperty("feedback_id", id);
                return o.toString();
            }
            case "getAppFeedback": {
                List<JsonObject> all = new ArrayList<>();
                for (JsonElement e : store.list("app_feedback", str(d, "icon_id"))) all.add(e.getAsJsonObject());
                all.sort((a, b) -> Long.compare(num(b, "feedback_id"), num(a, "feedback_id")));
                long max = num(d, "max_feedback_id");
                long count = num(d, "max_result_count") > 0 ? num(d, "max_result_count") : 10;
                JsonArray page = new JsonArray();
                for (JsonObject f : all) {
                    if (page.size() >= count) break;
                    if (max <= 0 || num(f, "feedback_id") < max) page.add(withAuthor(f));
                }
                JsonObject o = new JsonObject();
                o.addProperty("success", "1");
                o.add("feedback_list", page);
                return o.toString();
            }
            default:
                return resp("1");
        }
    }

    private static double average(JsonObject ratings) {
        double sum = 0;
        for (Map.Entry<String, JsonElement> e : ratings.entrySet()) sum += e.getValue().getAsDouble();
        return ratings.size() == 0 ? 0 : Math.round(sum / ratings.size() * 10) / 10.0;
    }

    // uploads

    /** UGC metadata: a new content item from the uploaded file(s), shared with its user list. */
    private String ugc(Request r, JsonObject user) {
        JsonObject d = r.data;
        if (!r.type.equals("createContent") && !r.type.equals("createGalleryContent")) return logged("ugc_requests", r, user);
        List<String> urls = new ArrayList<>();
        JsonArray ids = d.has("upload_id") && d.get("upload_id").isJsonArray() ? d.getAsJsonArray("upload_id") : null;
        if (ids == null) {
            ids = new JsonArray();
            ids.add(str(d, "upload_id"));
        }
        for (JsonElement e : ids) {
            String key = e.isJsonObject() ? str(e.getAsJsonObject(), "id") : e.getAsString();
            JsonObject up = store.section("uploads").has(key) ? store.section("uploads").getAsJsonObject(key) : null;
            if (up == null) return resp("2");
            urls.add(store.uploadsUrl + str(up, "file"));
        }
        String type = r.type.equals("createGalleryContent") ? "ig" : str(d, "content_type");
        String cid = store.nextId();
        JsonObject item = new JsonObject();
        item.addProperty("cid", cid);
        item.addProperty("type", type);
        item.addProperty("title", first(d, "title", "share_message", "content_title"));
        item.addProperty("description", str(d, "share_message"));
        item.add("author", user.get("user_name"));
        item.addProperty("cat_id", "ugc");
        item.addProperty("category", "Uploads");
        item.addProperty("modify_date", BackendStore.now());
        item.addProperty("can_comment", "1");
        item.addProperty("can_recommend", "1");
        item.add("uploaded_by", user.get("uid"));
        String url = urls.get(0);
        JsonObject o = new JsonObject();
        switch (type) {
            case "v":
                o.addProperty("high_url", url);
                o.addProperty("med_url", url);
                o.addProperty("low_url", url);
                item.add("video_url", o);
                break;
            case "pdf":
                o.addProperty("pdf_url", url);
                item.add("pdf_url", o);
                break;
            case "audio":
                o.addProperty("audio_url", url);
                item.add("audio_url", o);
                break;
            case "ig": {
                JsonArray images = new JsonArray();
                for (int i = 0; i < urls.size(); i++) {
                    JsonObject img = new JsonObject();
                    img.addProperty("image_id", cid + "_" + i);
                    img.addProperty("image_url", urls.get(i));
                    img.addProperty("image_thumb_url", urls.get(i));
                    img.addProperty("image_caption", "");
                    img.addProperty("image_display_index", String.valueOf(i));
                    images.add(img);
                }
                item.add("image_url", images);
                item.addProperty("thumburl", url);
                break;
            }
            default:
                item.addProperty("contentUrl", url);
                item.addProperty("thumburl", url);
        }
        store.section("ugc").add(cid, item);
        JsonArray to = arrayOf(d, "user_list");
        if (to.size() > 0) recommend(user, cid, to, str(d, "share_message"));
        return wrap("cid", BackendStore.text(cid));
    }

    /** One chunk of an upload: the bytes from "offset" of the file "key"."ext"; answers "1". */
    private String multipartUpload(Request r, JsonObject user) throws IOException {
        byte[] bytes = r.parts.get("file");
        String key = r.part("key");
        if (bytes == null || key.isEmpty()) return "0";
        String file = safeName(key) + "." + safeName(r.part("ext"));
        long offset = toLong(r.part("offset"));
        File f = new File(store.uploadDir, file);
        if (offset > (f.exists() ? f.length() : 0)) return "0";
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(offset);
            out.seek(offset);
            out.write(bytes);
        }
        JsonObject up = new JsonObject();
        up.addProperty("file", file);
        up.addProperty("bytes", f.length());
        up.add("uid", user.get("uid"));
        up.addProperty("type", r.part("type"));
        store.section("uploads").add(key, up);
        return "1";
    }

    private String profileImage(Request r, JsonObject user) throws IOException {
        byte[] bytes = r.parts.get("file");
        if (bytes == null) return resp("1");
        String file = "profile_" + str(user, "uid") + "." + safeName(r.part("ext").isEmpty() ? "png" : r.part("ext"));
        Files.write(new File(store.uploadDir, file).toPath(), bytes);
        user.addProperty("user_profile_image", store.uploadsUrl + file);
        JsonObject o = new JsonObject();
        o.addProperty("success", "1");
        o.add("profile_image_url", user.get("user_profile_image"));
        return o.toString();
    }

    /** A bug report, as JSON or as an upload with its screenshot (kept in the uploads folder). */
    private String bugFeedback(Request r, JsonObject user) throws IOException {
        byte[] shot = r.parts.get("file");
        String id = store.nextId();
        JsonObject entry = r.json.deepCopy();
        if (shot != null) {
            String file = "bug_" + id + "." + safeName(r.part("ext").isEmpty() ? "png" : r.part("ext"));
            Files.write(new File(store.uploadDir, file).toPath(), shot);
            entry.addProperty("screenshot", store.uploadsUrl + file);
        }
        entry.addProperty("feedback_id", id);
        entry.add("uid", user.get("uid"));
        store.log("bug_feedback", entry);
        JsonObject o = new JsonObject();
        o.addProperty("success", "1");
        o.addProperty("feedback_id", id);
        return o.toString();
    }

    // helpers

    /** Keeps the request, with its user, in the named log; answers success. */
    private String logged(String log, Request r, JsonObject user) {
        JsonObject entry = new JsonObject();
        entry.add("uid", user.get("uid"));
        entry.add("request", r.json);
        store.log(log, entry);
        return success();
    }

    private static JsonArray arrayOf(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) if (!str(o, k).isEmpty()) return str(o, k);
        return "";
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String safeName(String s) {
        String n = s.replaceAll("[^A-Za-z0-9._-]", "_");
        return n.startsWith(".") ? "_" + n : n;
    }

    private static String wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o.toString();
    }

    private static String resp(String code) {
        return wrap("resp", BackendStore.text(code));
    }

    private static String success() {
        return wrap("success", BackendStore.text("1"));
    }
}
