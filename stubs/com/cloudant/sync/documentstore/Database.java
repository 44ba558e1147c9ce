/*
 * Stand-in for Cloudant sync's com.cloudant.sync.documentstore.Database (Cloudant sync isn't
 * served): the documents of a DocumentStore, kept in a plain SQLite file (Android's
 * android.database.sqlite; not encrypted) with their latest revision. Each change is posted on its
 * EventBus as DocumentCreated, DocumentUpdated or DocumentDeleted. The public methods below
 * getEventBus serve the stand-in's Query and replicator.
 */
package com.cloudant.sync.documentstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cloudant.sync.event.EventBus;
import com.cloudant.sync.event.notifications.DocumentCreated;
import com.cloudant.sync.event.notifications.DocumentDeleted;
import com.cloudant.sync.event.notifications.DocumentUpdated;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Database {

    private final SQLiteDatabase db;
    private final EventBus eventBus = new EventBus();

    Database(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS docs (doc_id TEXT PRIMARY KEY, rev TEXT, deleted INTEGER NOT NULL DEFAULT 0, body TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS local_values (key TEXT PRIMARY KEY, value TEXT)");
    }

    boolean isOpen() {
        return db.isOpen();
    }

    void close() {
        db.close();
    }

    /** Documents whose latest revision is not deleted. */
    public int getDocumentCount() throws DocumentStoreException {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM docs WHERE deleted = 0", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (RuntimeException e) {
            throw new DocumentStoreException("Counting documents failed", e);
        }
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /** The latest revision of every document that is not deleted. */
    public List<DocumentRevision> readAllDocuments() throws DocumentStoreException {
        List<DocumentRevision> revisions = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT doc_id, rev, body FROM docs WHERE deleted = 0 ORDER BY doc_id", null)) {
            while (cursor.moveToNext()) {
                revisions.add(new DocumentRevision(cursor.getString(0), cursor.getString(1), false,
                        new DocumentBody(cursor.getString(2))));
            }
        } catch (RuntimeException e) {
            throw new DocumentStoreException("Reading documents failed", e);
        }
        return revisions;
    }

    /**
     * Stores a revision pulled from a remote database as the document's latest (its body without
     * the _-prefixed metadata), and posts the change. Used by the stand-in's replicator.
     */
    public DocumentRevision putRevision(String id, String rev, boolean deleted, JSONObject doc)
            throws DocumentStoreException {
        DocumentRevision previous = read(id);
        JSONObject json = new JSONObject();
        try {
            if (doc != null) {
                Iterator<String> keys = doc.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!key.startsWith("_")) {
                        json.put(key, doc.opt(key));
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put("doc_id", id);
            values.put("rev", rev);
            values.put("deleted", deleted ? 1 : 0);
            values.put("body", json.toString());
            // CONFLICT_REPLACE overwrites the document's single row, so this stub keeps one
            // revision per document and no conflicts, unlike Cloudant sync, which keeps each
            // document's revision tree.
            db.insertWithOnConflict("docs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            throw new DocumentStoreException("Storing document " + id + " failed", e);
        }
        DocumentRevision revision = new DocumentRevision(id, rev, deleted, new DocumentBody(json.toString()));
        if (deleted) {
            eventBus.post(new DocumentDeleted(previous, revision));
        } else if (previous == null || previous.isDeleted()) {
            eventBus.post(new DocumentCreated(previous, revision));
        } else {
            eventBus.post(new DocumentUpdated(previous, revision));
        }
        return revision;
    }

    private DocumentRevision read(String id) throws DocumentStoreException {
        try (Cursor cursor = db.rawQuery("SELECT rev, deleted, body FROM docs WHERE doc_id = ?", new String[]{id})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new DocumentRevision(id, cursor.getString(0), cursor.getInt(1) != 0, new DocumentBody(cursor.getString(2)));
        } catch (RuntimeException e) {
            throw new DocumentStoreException("Reading document " + id + " failed", e);
        }
    }

    /** A value kept with the store but not replicated (replication checkpoints, index definitions). */
    public String getLocalValue(String key) throws DocumentStoreException {
        try (Cursor cursor = db.rawQuery("SELECT value FROM local_values WHERE key = ?", new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            throw new DocumentStoreException("Reading " + key + " failed", e);
        }
    }

    public List<String> getLocalValuesStartingWith(String prefix) throws DocumentStoreException {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT key, value FROM local_values ORDER BY key", null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0).startsWith(prefix)) {
                    values.add(cursor.getString(1));
                }
            }
        } catch (RuntimeException e) {
            throw new DocumentStoreException("Reading " + prefix + " failed", e);
        }
        return values;
    }

    public void setLocalValue(String key, String value) throws DocumentStoreException {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            db.insertWithOnConflict("local_values", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (RuntimeException e) {
            throw new DocumentStoreException("Writing " + key + " failed", e);
        }
    }
}
