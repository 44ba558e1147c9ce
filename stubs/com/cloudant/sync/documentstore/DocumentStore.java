/*
 * Stand-in for Cloudant sync's com.cloudant.sync.documentstore.DocumentStore (Cloudant sync isn't
 * served): a document store in a directory, with its Database and its Query. One instance per
 * directory in the process; a store whose file was deleted is opened afresh. The KeyProvider is
 * accepted and NOT used for encryption: the documents are kept in plain SQLite
 * (documents.sqlite in the directory).
 */
package com.cloudant.sync.documentstore;

import android.database.sqlite.SQLiteDatabase;

import com.cloudant.sync.datastore.encryption.KeyProvider;
import com.cloudant.sync.query.Query;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DocumentStore {

    private static final Map<String, DocumentStore> stores = new HashMap<>();

    private final File file;
    private final Database database;
    private final Query query;

    private DocumentStore(File file, Database database) {
        this.file = file;
        this.database = database;
        this.query = new Query(database);
    }

    public static synchronized DocumentStore getInstance(File location, KeyProvider provider)
            throws DocumentStoreNotOpenedException {
        File file = new File(location, "documents.sqlite");
        String key = file.getAbsolutePath();
        DocumentStore store = stores.get(key);
        if (store != null && store.file.exists() && store.database.isOpen()) {
            return store;
        }
        if (store != null) {
            store.database.close();
        }
        try {
            if (!location.isDirectory() && !location.mkdirs()) {
                throw new IllegalStateException("Can't make " + location);
            }
            store = new DocumentStore(file, new Database(SQLiteDatabase.openOrCreateDatabase(file, null)));
        } catch (RuntimeException e) {
            throw new DocumentStoreNotOpenedException("Can't open the document store at " + location, e);
        }
        stores.put(key, store);
        return store;
    }

    public Database database() {
        return database;
    }

    public Query query() {
        return query;
    }

    public void close() {
        synchronized (DocumentStore.class) {
            stores.remove(file.getAbsolutePath());
        }
        database.close();
    }
}
