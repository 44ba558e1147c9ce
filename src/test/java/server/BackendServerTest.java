/*
 * Starts a BackendServer before each test on port 0, with data from stubs/server-data and a fresh
 * temporary state folder, and stops it after each test. Each test talks to it over HTTP through
 * post(), which sends the Authorization header and a JSON body, requires status 200 and parses the
 * reply as a JSON object. One test signs in and sends the returned access token, Base64-encoded
 * behind Bearer, on the next call. The other checks that a wrong password gives resp "6" and no
 * token, and that an unknown token gives resp "3".
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The backend stand-in: the shipped user signs in, the token is accepted by the next call, and a
 * wrong password or an unknown token is refused.
 */
public class BackendServerTest {

    /**
     * HTTP Basic auth sends the client pair Base64-encoded; sign-in is posted with this header.
     */
    private static final String CLIENT = "Basic " + b64("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET");

    /**
     * JUnit makes this folder empty before each test and deletes it afterwards, so state the
     * server writes in one test is not seen by the next.
     */
    @Rule
    public TemporaryFolder state = new TemporaryFolder();

    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0, new File("stubs/server-data"), state.getRoot());
    }

    @After
    public void stop() {
        // Runs after every test, including failing ones, so each test's server is stopped.
        server.stop();
    }

    @Test
    public void signInGivesATokenTheNextCallAccepts() throws Exception {
        JsonObject login = post("getuserauth.aspx", CLIENT, "{\"email\":\"demo@example.com\",\"password\":\"Demo@1234\",\"did\":\"d1\"}");
        assertTrue(login.has("access_token"));
        assertEquals("1001", login.getAsJsonObject("user").get("uid").getAsString());

        // The token is Base64-encoded again rather than sent as returned, and the uid matches the
        // one the sign-in reply gave.
        JsonObject meta = post("GetAppMeta.aspx", "Bearer " + b64(login.get("access_token").getAsString()), "{\"uid\":\"1001\"}");
        assertTrue(meta.has("app_meta"));
        // A refused call carries resp, as the other test shows, so its absence here confirms the
        // token was accepted.
        assertFalse(meta.has("resp"));
    }

    @Test
    public void wrongPasswordAndUnknownTokenAreRefused() throws Exception {
        JsonObject login = post("getuserauth.aspx", CLIENT, "{\"email\":\"demo@example.com\",\"password\":\"wrong\",\"did\":\"d1\"}");
        assertEquals("6", login.get("resp").getAsString());
        assertFalse(login.has("access_token"));

        JsonObject meta = post("GetAppMeta.aspx", "Bearer " + b64("not-a-token"), "{\"uid\":\"1001\"}");
        assertEquals("3", meta.get("resp").getAsString());
    }

    private JsonObject post(String endpoint, String auth, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.setRequestProperty("Authorization", auth);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Refusals still arrive as 200 with a resp field, so status alone cannot tell success from
        // refusal.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
        }
        // getAsJsonObject throws if the reply is not a JSON object, which fails the test.
        return JsonParser.parseString(reply.toString("UTF-8")).getAsJsonObject();
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
