/*
 * Stand-in for the app's backend (the server behind <base>/interface/v3/<Name>.aspx), part 2: its
 * data. The shipped data files (stubs/server-data: config, users, app meta, knowledge base,
 * content, inbox, files/) are read at start and never written; what the requests change (users'
 * passwords and profiles, tokens, comments, likes, bookmarks, favourites, ratings, feedback,
 * downloads, inbox deletions and recommendations, push tokens, uploads, uploaded content) is kept
 * in state.json in the state folder, and logs (events, bug feedback, screenshot logs, notification
 * actions, mails sent) are appended there as JSON lines. Plain Java and Gson, no Android classes.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class BackendStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    final File dataDir;
    final File stateDir;
    final File uploadDir;
    final JsonObject config;
    final JsonObject appMeta;
    final JsonObject knowledgeBase;
    final JsonArray content;
    final JsonArray inbox;
    final String filesUrl;
    final String uploadsUrl;
    JsonObject state;

    /**
     * Reads the data files; serverUrl (e.g. "http://127.0.0.1:8089/") replaces "${server}" in them,
     * so file links point at this server.
     */
    public BackendStore(File dataDir, File stateDir, String serverUrl) throws IOException {
        this.dataDir = dataDir;
        this.stateDir = stateDir;
        this.uploadDir = new File(stateDir, "uploads");
        this.filesUrl = serverUrl + "files/";
        this.uploadsUrl = serverUrl + "uploads/";
        uploadDir.mkdirs();
        config = read("config.json", serverUrl).getAsJsonObject();
        appMeta = read("app_meta.json", serverUrl).getAsJsonObject();
        knowledgeBase = read("knowledge_base.json", serverUrl).getAsJsonObject();
        content = read("content.json", serverUrl).getAsJsonArray();
        inbox = read("inbox.json", serverUrl).getAsJsonArray();
        File stateFile = new File(stateDir, "state.json");
        if (stateFile.exists()) {
            state = JsonParser.parseString(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } else {
            state = new JsonObject();
            state.addProperty("next_id", 5000);
            JsonObject users = new JsonObject();
            for (JsonElement u : read("users.json", serverUrl).getAsJsonArray()) {
                users.add(str(u.getAsJsonObject(), "uid"), u);
            }
            state.add("users", users);
            save();
        }
    }

    private JsonElement read(String name, String serverUrl) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${server}", serverUrl));
    }

    public synchronized void save() {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(stateDir, "state.json")), StandardCharsets.UTF_8)) {
            GSON.toJson(state, w);
        } catch (IOException e) {
            System.err.println("backend: state not saved: " + e);
        }
    }

    /**
     * Appends the entry, with its time, as one JSON line to the named log in the state folder.
     */
    public synchronized void log(String name, JsonObject entry) {
        entry.addProperty("logged_at", now());
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(stateDir, name + ".jsonl"), true), StandardCharsets.UTF_8)) {
            w.write(new Gson().toJson(entry) + "\n");
        } catch (IOException e) {
            System.err.println("backend: log " + name + " not written: " + e);
        }
    }

    // ---- state sections ----

    /** The object under key in the state, created when absent. */
    public synchronized JsonObject section(String key) {
        if (!state.has(key)) state.add(key, new JsonObject());
        return state.getAsJsonObject(key);
    }

    public synchronized JsonObject section(String key, String sub) {
        JsonObject s = section(key);
        if (!s.has(sub)) s.add(sub, new JsonObject());
        return s.getAsJsonObject(sub);
    }

    public synchronized JsonArray list(String key, String sub) {
        JsonObject s = section(key);
        if (!s.has(sub)) s.add(sub, new JsonArray());
        return s.getAsJsonArray(sub);
    }

    public synchronized String nextId() {
        int id = state.get("next_id").getAsInt();
        state.addProperty("next_id", id + 1);
        return String.valueOf(id);
    }

    // ---- users and tokens ----

    public synchronized JsonObject user(String uid) {
        return uid == null ? null : section("users").has(uid) ? section("users").getAsJsonObject(uid) : null;
    }

    public synchronized JsonObject userByEmail(String email) {
        if (email == null) return null;
        for (Map.Entry<String, JsonElement> e : section("users").entrySet()) {
            if (email.trim().equalsIgnoreCase(str(e.getValue().getAsJsonObject(), "user_email"))) {
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    public boolean checkPassword(JsonObject user, String password) {
        return password != null && hash(str(user, "password_salt"), password).equals(str(user, "password_sha256"));
    }

    public synchronized void setPassword(JsonObject user, String password) {
        String salt = randomToken(8);
        user.addProperty("password_salt", salt);
        user.addProperty("password_sha256", hash(salt, password));
    }

    /**
     * A new access token (valid config.access_token_ttl seconds) and refresh token (valid
     * config.refresh_token_ttl seconds) for the user on the device.
     */
    public synchronized JsonObject issueTokens(String uid, String deviceId) {
        long now = System.currentTimeMillis();
        long accessTtl = config.get("access_token_ttl").getAsLong();
        String access = randomToken(24);
        String refresh = randomToken(24);
        JsonObject a = new JsonObject();
        a.addProperty("uid", uid);
        a.addProperty("device_id", deviceId);
        a.addProperty("expires_at", now + accessTtl * 1000);
        section("access_tokens").add(access, a);
        JsonObject r = a.deepCopy();
        r.addProperty("expires_at", now + config.get("refresh_token_ttl").getAsLong() * 1000);
        section("refresh_tokens").add(refresh, r);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", access);
        reply.addProperty("refresh_token", refresh);
        reply.addProperty("expires_in", accessTtl);
        reply.addProperty("token_type", "bearer");
        return reply;
    }

    /**
     * The user whose unexpired access token this is; null otherwise (expired ones are dropped, and
     * a user deactivated since signing in is refused).
     */
    public synchronized JsonObject userOfAccessToken(String token) {
        return userOfToken("access_tokens", token, false);
    }

    /** The user of an unexpired refresh token, which is used up by the call; null as above. */
    public synchronized JsonObject useRefreshToken(String token) {
        return userOfToken("refresh_tokens", token, true);
    }

    private JsonObject userOfToken(String kind, String token, boolean remove) {
        JsonObject tokens = section(kind);
        if (token == null || !tokens.has(token)) return null;
        JsonObject t = tokens.getAsJsonObject(token);
        if (remove || t.get("expires_at").getAsLong() < System.currentTimeMillis()) tokens.remove(token);
        if (t.get("expires_at").getAsLong() < System.currentTimeMillis()) return null;
        JsonObject user = user(str(t, "uid"));
        return deactivated(user) ? null : user;
    }

    /** The profile fields the app reads for a user ("user" of a sign-in, "user_info"). */
    public JsonObject profile(JsonObject user) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"uid", "user_name", "user_email", "user_group", "user_desig", "user_profile_image",
                "user_curr_country", "user_curr_city", "user_about", "channel_id", "channel_name"}) {
            p.addProperty(k, str(user, k));
        }
        return p;
    }

    // ---- content ----

    /** A shipped or uploaded content item by cid; null when there is none. */
    public synchronized JsonObject item(String cid) {
        for (JsonElement e : content) {
            if (str(e.getAsJsonObject(), "cid").equals(cid)) return e.getAsJsonObject();
        }
        JsonObject ugc = section("ugc");
        return cid != null && ugc.has(cid) ? ugc.getAsJsonObject(cid) : null;
    }

    /** All content items: the shipped ones, then the uploaded ones. */
    public synchronized JsonArray allItems() {
        JsonArray all = content.deepCopy();
        for (Map.Entry<String, JsonElement> e : section("ugc").entrySet()) all.add(e.getValue());
        return all;
    }

    /**
     * A copy of the item as this user sees it: likes, comments, views and bookmark from the state.
     */
    public synchronized JsonObject itemFor(JsonObject item, String uid) {
        JsonObject copy = item.deepCopy();
        String cid = str(item, "cid");
        JsonObject likes = section("likes", cid);
        copy.addProperty("like_count", num(item, "like_count") + likes.size());
        copy.addProperty("comment_count", num(item, "comment_count") + list("comments", cid).size());
        copy.addProperty("view", num(item, "view") + num(section("views"), cid));
        copy.addProperty("bookMarked", bookmarkOf(uid, cid) != null);
        return copy;
    }

    public synchronized JsonObject bookmarkOf(String uid, String cid) {
        for (JsonElement e : list("bookmarks", uid)) {
            if (str(e.getAsJsonObject(), "cid").equals(cid)) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- files ----

    public File dataFile(String name) {
        return safeChild(new File(dataDir, "files"), name);
    }

    public File uploadFile(String name) {
        return safeChild(uploadDir, name);
    }

    private static File safeChild(File dir, String name) {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        File f = new File(dir, name);
        return f.isFile() ? f : null;
    }

    // ---- helpers ----

    /** Whether the user's account is deactivated (status "deactivated"). */
    public static boolean deactivated(JsonObject user) {
        return "deactivated".equalsIgnoreCase(str(user, "status"));
    }

    public static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static JsonPrimitive text(String s) {
        return new JsonPrimitive(s == null ? "" : s);
    }

    public static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }

    public static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
