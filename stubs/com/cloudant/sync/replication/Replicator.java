/*
 * Stand-in for Cloudant sync's com.cloudant.sync.replication.Replicator (Cloudant sync isn't
 * served): a pull replication from a remote CouchDB/Cloudant database into a DocumentStore, made
 * by ReplicatorBuilder. start() runs it on its own thread: it reads the remote _changes feed
 * (with the docs, filtered by the builder's selector, in batches, from the checkpoint the last
 * run kept), stores each changed document through the store's Database, keeps the new
 * checkpoint, and posts ReplicationCompleted on its EventBus when the feed is exhausted, or
 * ReplicationErrored when a request or a write fails. stop() ends a run after the current batch
 * without posting. The request interceptors may change each request's headers.
 */
package com.cloudant.sync.replication;

import com.cloudant.http.HttpConnection;
import com.cloudant.http.HttpConnectionInterceptorContext;
import com.cloudant.http.HttpConnectionRequestInterceptor;
import com.cloudant.sync.documentstore.Database;
import com.cloudant.sync.documentstore.DocumentStore;
import com.cloudant.sync.event.EventBus;
import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The pull runs on its own thread over plain HttpURLConnection requests. Each change is written as
 * a single revision, and the checkpoint is kept through the local store's setLocalValue.
 */
public class Replicator {

    private static final int BATCH_SIZE = 500;
    private static final int TIMEOUT_MS = 30000;

    private final URI source;
    private final DocumentStore target;
    private final JSONObject selectorBody;
    private final List<HttpConnectionRequestInterceptor> interceptors;
    private final EventBus eventBus = new EventBus();
    private Thread thread;
    private volatile boolean stopRequested;

    Replicator(URI source, DocumentStore target, JSONObject selectorBody, List<HttpConnectionRequestInterceptor> interceptors) {
        this.source = source;
        this.target = target;
        this.selectorBody = selectorBody;
        this.interceptors = interceptors;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /** Starts a run unless one is going. */
    public synchronized void start() {
        if (thread != null && thread.isAlive()) {
            return;
        }
        stopRequested = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                replicate();
            }
        }, "Replicator " + source.getHost());
        thread.start();
    }

    public synchronized void stop() {
        stopRequested = true;
    }

    private void replicate() {
        int documents = 0;
        int batches = 0;
        try {
            Database database = target.database();
            String checkpointKey = "_replication/" + source + "|" + (selectorBody == null ? "" : selectorBody.toString());
            String since = database.getLocalValue(checkpointKey);
            if (since == null) {
                since = "0";
            }
            String base = source.toString().replaceAll("/+$", "");
            while (!stopRequested) {
                // style=main_only asks only for each document's winning revision, so conflicting
                // branches and revision history are never pulled, whereas the library's pull asks
                // for all leaf revisions.
                String url = base + "/_changes?style=main_only&include_docs=true&limit=" + BATCH_SIZE
                        + "&since=" + URLEncoder.encode(since, "UTF-8")
                        + (selectorBody != null ? "&filter=_selector" : "");
                JSONObject answer = request(new URL(url), selectorBody);
                JSONArray results = answer.optJSONArray("results");
                int count = results == null ? 0 : results.length();
                for (int i = 0; i < count; i++) {
                    JSONObject change = results.getJSONObject(i);
                    String id = change.optString("id");
                    if (id.isEmpty() || id.startsWith("_design/")) {
                        continue;
                    }
                    JSONObject doc = change.optJSONObject("doc");
                    JSONArray changes = change.optJSONArray("changes");
                    String rev = changes != null && changes.length() > 0
                            ? changes.getJSONObject(0).optString("rev") : (doc != null ? doc.optString("_rev") : "");
                    database.putRevision(id, rev, change.optBoolean("deleted", false), doc);
                    documents++;
                }
                if (answer.has("last_seq")) {
                    since = String.valueOf(answer.get("last_seq"));
                    database.setLocalValue(checkpointKey, since);
                }
                if (count > 0) {
                    batches++;
                }
                if (count < BATCH_SIZE) {
                    if (!stopRequested) {
                        eventBus.post(new ReplicationCompleted(this, documents, batches));
                    }
                    return;
                }
            }
        } catch (Exception e) {
            eventBus.post(new ReplicationErrored(this, e));
        }
    }

    /** POSTs the selector body (or GETs without one) and reads the JSON answer. */
    private JSONObject request(URL url, JSONObject body) throws IOException, JSONException {
        String method = body != null ? "POST" : "GET";
        HttpConnectionInterceptorContext context = new HttpConnectionInterceptorContext(new HttpConnection(method, url));
        context.connection.requestProperties.put("Accept", "application/json");
        if (body != null) {
            context.connection.requestProperties.put("Content-Type", "application/json");
        }
        for (HttpConnectionRequestInterceptor interceptor : interceptors) {
            context = interceptor.interceptRequest(context);
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : context.connection.requestProperties.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + url + ": " + text);
            }
            return new JSONObject(text);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
