/*
 * Checks that a signed-in install pulls the channel's documents from a CouchDB-style server
 * through CloudantSyncWorker. setUp starts a local HTTP server that answers the _changes feed and
 * writes its address and the database name channel301 into the server's config.json. It then
 * starts a session, launches the app and signs in, so the home screen fetches those details. The
 * test runs the worker with BackgroundJobsTest.runWorker and checks both the recorded HTTP
 * requests and the manager's channel data.
 */
package com.cysaro.dronalite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker;

import com.cysaro.dronalite.StartRunner;
import com.cysaro.dronalite.StartSession;
import com.cysaro.dronalite.cloudant.CloudantManager;
import com.cysaro.dronalite.cloudant.CloudantSyncWorker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;

/**
 * The channel's live data: the server names the channel's CouchDB (GetCouchdbDetails, fetched by the
 * home screen), and CloudantSyncWorker pulls its documents into the local store, where micro-apps
 * query them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCloudantTest {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StartSession session;
    /**
     * Bound to an ephemeral loopback port in setUp and stopped in tearDown.
     */
    private com.sun.net.httpserver.HttpServer couch;
    /**
     * One entry per request as "METHOD URI Authorization body"; synchronized because the server's
     * handler threads add to it while the test thread reads it.
     */
    private final List<String> couchRequests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        EncryptedDbHelper.releaseInstance();
        // A test before this one in the same JVM may have left the manager bound to its application
        // (its data folder, its replicator): this process starts without one, as the app does.
        java.lang.reflect.Field manager = CloudantManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        // The receiver is null because sInstance is a static field.
        manager.set(null, null);
        // The channel's CouchDB: its _changes feed holds one channel document.
        couch = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        couch.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A request without an Authorization header is recorded with "null" in that place.
            couchRequests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Authorization") + " " + body);
            String reply;
            try {
                // Only a _changes request whose query contains since=0 gets the document; a
                // _changes request with no query at all throws inside the try and gets "{}".
                if (ex.getRequestURI().getPath().endsWith("/_changes") && ex.getRequestURI().getQuery().contains("since=0")) {
                    JSONObject doc = new JSONObject().put("_id", "branch-1").put("_rev", "1-a").put("channel_id", "301")
                            .put("sync", true).put("plugin_id", 0).put("table_id", "branches").put("table_type", "record")
                            .put("row_seq", 1).put("name", "Pune branch");
                    reply = new JSONObject().put("results", new JSONArray().put(new JSONObject().put("seq", "1").put("id", "branch-1")
                            .put("changes", new JSONArray().put(new JSONObject().put("rev", "1-a"))).put("doc", doc)))
                            .put("last_seq", "1").toString();
                } else {
                    // Every other request gets an empty result list with last_seq "1", so reading
                    // on from sequence 1 finds nothing new.
                    reply = new JSONObject().put("results", new JSONArray()).put("last_seq", "1").toString();
                }
            } catch (Exception e) {
                // Any exception while building the reply still yields status 200, with an empty
                // JSON object as the body.
                reply = "{}";
            }
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 reply, so the body is sent with a
            // fixed length.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        couch.start();

        // Replaces the opening text of the "channel" object with a "couchdb" entry followed by
        // that same text, so the entry sits just before "channel"; this happens before the session
        // and its server start.
        StartSession.serverWithData("config.json", "\"channel\": {", "\"couchdb\": " + new JSONObject()
                .put("url", "http://127.0.0.1:" + couch.getAddress().getPort()).put("database_name", "channel301") + ",\n  \"channel\": {");

        session = StartSession.forTest(printed);
        session.startServer();
        session.runner.launch();
        session.signIn(null, null);
    }

    @After
    public void tearDown() {
        session.close();
        // Stops with a zero-second delay after the session is closed.
        couch.stop(0);
    }

    @Test
    public void cloudantSyncWorkerPullsTheChannelDocuments() throws Exception {
        // Non-empty couch details show the home screen fetched them during sign-in, before the
        // worker runs.
        assertTrue("the home screen fetched the couch details", LocalDataStore.getInstance().getCouchDbDetails().length() > 0);
        ListenableWorker.Result result = BackgroundJobsTest.runWorker(CloudantSyncWorker.class, Data.EMPTY);
        assertEquals(ListenableWorker.Result.success(), result);
        assertTrue("the _changes feed is read: " + couchRequests, couchRequests.size() > 0);
        // The first request must read channel301's _changes feed and carry a bearer token.
        assertTrue(couchRequests.get(0), couchRequests.get(0).contains("/channel301/_changes") && couchRequests.get(0).contains("Bearer "));
        Object channel = CloudantManager.getInstance(StartRunner.app()).getChannelData();
        assertNotNull(channel);
        // The document's name field must appear in the manager's channel data.
        assertTrue(String.valueOf(channel), String.valueOf(channel).contains("Pune branch"));
    }
}
