/*
 * Keeps one encrypted local document store that is filled by pull replication from a remote
 * database and read through JSON-style queries. startPullReplication2 opens the store on first use
 * through initialize, builds a pull replicator with a selector of channel and plugin filters plus
 * a bearer header, and starts it. The replicator then reports back through its event bus to
 * onReplicationCompleted or onReplicationErrored on this instance, which clear the pull flag and
 * wake the thread waiting on the object given to setSyncLock. The query methods turn a JSON filter
 * into a nested map, run it against the store and return the non-deleted documents as a JSONArray.
 * The datastore field is shared by all of these: queries need it opened first, and
 * deleteAllDatabases sets it back to null.
 */
package com.cysaro.dronalite.cloudant;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.documentstore.DocumentStoreNotOpenedException;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;
import com.cloudant.sync.event.Subscribe;
import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.cloudant.sync.query.FieldSort;
import com.cloudant.sync.query.QueryException;
import com.cloudant.sync.replication.Replicator;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;

import app.db.LocalDataStore;
import com.cloudant.http.HttpConnectionRequestInterceptor;
import app.storage.AppConfig;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudantManager {

    /**
     * Opened lazily by initialize, then closed and set back to null by deleteAllDatabases;
     * needsInitialize tests only this field, so while it is null the next pull start rebuilds the
     * store, index, handler and replicator.
     */
    private DocumentStore datastore;
    private Context appContext;
    private static CloudantManager sInstance;
    private Replicator replicator;
    private SyncCallback syncCallback;
    /**
     * Set true only after replicator.start() returns in startPullReplication2, and set false by
     * the completed or errored event, by resetSync, or when no replicator could be built; callers
     * read it through isPullStarted.
     */
    private boolean pullStarted = false;
    /**
     * Main-looper handler created in initialize before setUpReplicator hands it to the
     * ChangeListener; scheduleRestart posts the delayed restart on it, so the restart runs on the
     * main thread.
     */
    private Handler handler;
    private ChangeListener changeListener;
    /**
     * Static, so it is shared by every instance; it is cleared at each pull start, and
     * notifyDocumentChanges reads it to pick the documents for its broadcasts.
     */
    private static ArrayList<DocumentRevision> changedDocs = new ArrayList<>();
    private com.cloudant.sync.query.Index index;
    private int restartDelay;
    private String currentPluginId = null;
    /**
     * Monitor object supplied through setSyncLock by a thread that waits for a pull to finish;
     * while it is null, notifyWaiter does nothing.
     */
    private Object syncLock;
    private boolean triggersEnabled = false;

    public CloudantManager(Context context) {
        this.appContext = context;
    }

    /**
     * Lazily creates the single shared instance; synchronized so that two threads making the first
     * call at once cannot create two instances. The context passed on later calls is ignored and
     * the first one is kept for the life of the instance.
     */
    public static synchronized CloudantManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CloudantManager(context);
        }
        return sInstance;
    }

    /**
     * Runs only while datastore is null: it loads the SQLCipher native libraries before the
     * encrypted store is opened, gets the key through an Android key provider, and opens the store
     * in a couchdb folder under the app's CloudantDB database path. Every exception is logged and
     * swallowed. If setUpReplicator fails after the store has opened, datastore is set but
     * replicator stays null, and startPullReplication2 handles that case.
     */
    private void initialize() {
        try {
            if(needsInitialize()){
                Utils.logWithLevel("e","CloudantManager","Starting Initialize");
                File path = appContext.getApplicationContext().getDatabasePath("CloudantDB");
                SQLiteDatabase.loadLibs(appContext);
                com.cloudant.sync.datastore.encryption.AndroidKeyProvider cryptoProvider = new com.cloudant.sync.datastore.encryption.AndroidKeyProvider(appContext, "CloudantDB", "CloudantDBIdentifier");
                datastore = DocumentStore.getInstance(new File(path, "couchdb"),cryptoProvider);
                com.cloudant.sync.query.Query queryManager = datastore.query();

                // The index covers table_id, table_type, plugin_id and row_seq for the query and
                // sort methods below; if creating it fails, the error is only logged and setup
                // continues without it.
                try {
                    //create index in the database
                    index = queryManager.createJsonIndex(Arrays.asList(new FieldSort("table_id")
                            ,new FieldSort("table_type"),new FieldSort("plugin_id"),new FieldSort("row_seq")), "cloudantIndex_new");
                }catch (Exception ex){
                    Utils.logException(ex,"fnInitialize","CloudantManager");
                }

                Utils.logWithLevel("e","CloudantManager", "Set up database at " + path.getAbsolutePath());
                // The handler is assigned before the replicator and its change listener are
                // built.
                handler = new Handler(Looper.getMainLooper());
                setUpReplicator();
                Utils.logWithLevel("e","CloudantManager", "CloudantManager set up " + path.getAbsolutePath());
            }
        } catch (URISyntaxException e) {
            Utils.logException(e,"CloudantManager()","CloudantManager");
        } catch (DocumentStoreNotOpenedException e) {
            Utils.logException(e,"CloudantManager()","CloudantManager");
        } catch (Exception e) {
            Utils.logException(e,"CloudantManager()","CloudantManager");
        }
    }

    /**
     * Stops current replication
     */
    public void stopReplication() {
        if (replicator != null) {
            replicator.stop();
        }
    }

    /**
     * Entry point for a sync. It returns without doing anything when no remote database details
     * are stored, opens the store on first use, rebuilds the replicator if an earlier setup left
     * it null, and then starts it. changedDocs is cleared before the start so that
     * notifyDocumentChanges sees only this round's documents. Failures are only logged.
     */
    public void startPullReplication2() {
        try {

            // Check if couchdbDetails is present or not before initialize cloudant
            JSONArray couchDbDetails = LocalDataStore.getInstance().getCouchDbDetails();
            if (couchDbDetails == null || couchDbDetails.length() <= 0) {
                return;
            }
            // initialize also builds the replicator, so the else branch is for a store that opened
            // while the replicator setup failed.
            if(needsInitialize()){
                initialize();
            } else if (replicator == null) {
                setUpReplicator();
            }

            changedDocs.clear();
            if(replicator != null) {
                replicator.start();
                setPullStarted(true);
                Utils.logWithLevel("e","CloudantManager", "Cloudant Pull replication started");
            }else{
                setPullStarted(false);
                Utils.logWithLevel("e","CloudantManager", "Pull replication not set up correctly");
            }
        } catch (Exception ex) {
            Utils.logException(ex, "startPullReplication()", "CloudantManager");
        }
    }

    public void setUpReplicator() throws URISyntaxException {
        stopReplication();
        URI uri = buildReplicationUri();

        JSONObject syncString = new JSONObject();
        try {
            syncString.put("selector", buildSelectorFilter());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.logWithLevel("e","CloudantManager", "selector query: "+syncString.toString());

        // The token is read once here, so a token stored later takes effect only after the
        // replicator is rebuilt.
        String headerValue = getAuthorizationHeader();
        replicator = ((com.cloudant.sync.replication.ReplicatorBuilder.Pull) com.cloudant.sync.replication.ReplicatorBuilder.pull().from(uri)).to(datastore).selector(syncString.toString())
                .addRequestInterceptors(new HttpConnectionRequestInterceptor[]{new AuthHeaderInterceptor(headerValue)}).build();
        replicator.getEventBus().register(this);
        changeListener = new ChangeListener(datastore.database(), handler, syncCallback);
        datastore.database().getEventBus().register(changeListener);
        Utils.logWithLevel("e","CloudantManager", "Set up replicators for URI:" + uri.toString());
    }

    /**
     * Creates a selector filter for pull replication.
     *
     * @return instance of {@link org.json.JSONObject}
     */
    private JSONObject buildSelectorFilter() {
        // The filter has the form channel_id, sync true, and $or holding one plugin_id and env
        // entry per allowed pair. For example, two beta suffixes and one category whose env list
        // holds two names give four $or entries: two with plugin_id 0 and two with that category's
        // id.
        String deviceId = AppState.getInstance().getDeviceId(appContext);
        // The stored channel id must be numeric. This line is outside the try block, so a parse
        // failure goes up through setUpReplicator to the catch blocks of its callers.
        int channelId = Integer.parseInt(LocalDataStore.getInstance().getChannelId(deviceId, appContext));

        JSONObject filterObject = new JSONObject();
        try {
            filterObject.put("channel_id", channelId);
            filterObject.put("sync", true);

            JSONArray jsonArray = new JSONArray();

            // Each suffix adds one entry with plugin_id 0, the same id that notifyDocumentChanges
            // sorts into the channel broadcast.
            String[] betaSuffixes = AppConfig.getBetaSuffixes();

            for (int i = 0; i < betaSuffixes.length; i++) {
                jsonArray.put(buildPluginFilter("0", betaSuffixes[i]));
            }

            ArrayList<CategoryVO> actionarray = AppState.getInstance().getMeta().getActionarray();
            for (int i = 0; i < actionarray.size(); i++) {
                // A folderview entry is a grouping: its child categories are added in its place.
                // Only one level is expanded, because addCategoryFilter does not recurse.
                if (actionarray.get(i).getDescription().equalsIgnoreCase("folderview")) {
                    ArrayList<CategoryVO> actionarray1 = actionarray.get(i).getActionarray();
                    for (int j = 0; j < actionarray1.size(); j++) {
                        addCategoryFilter(actionarray1.get(j), jsonArray);
                    }
                } else {
                    addCategoryFilter(actionarray.get(i), jsonArray);
                }
            }

            // If anything above throws, the catch returns filterObject with only the keys already
            // put, possibly without $or.
            filterObject.put("$or", jsonArray);
        } catch (Exception e) {
            Utils.logException(e, "fnGetFilterJsonObject()", "CloudantManager");
        }
        return filterObject;
    }


    /**
     * Adds one filter for each env name the category lists. When that list is null or empty, it
     * adds a single filter with an empty suffix, but only if the category id is non-empty. A null
     * category or array, or a category with neither an env list nor an id, adds nothing.
     */
    private void addCategoryFilter(CategoryVO object, JSONArray jsonArray) {
        if (object != null && jsonArray != null) {
            if (object.getEnvList() != null && !object.getEnvList().isEmpty()) {
                for (int i = 0; i < object.getEnvList().size(); i++) {
                    String suffixToEnvName = object.getEnvList().get(i);
                    jsonArray.put(buildPluginFilter(object.getCategoryId(), suffixToEnvName));
                }
            } else if (object.getCategoryId() != null && !object.getCategoryId().isEmpty()) {
                jsonArray.put(buildPluginFilter(object.getCategoryId(), ""));
            }
        }
    }

    /**
     * @param pluginId pluginId of the plugin
     * @return JSONObject for search criteria
     */
    private JSONObject buildPluginFilter(String pluginId, String suffix) {
        // If pluginId is not an integer, parseInt throws before anything is put, so the caller
        // adds an empty object to its $or array.
        JSONObject filterValues = new JSONObject();
        try {
            filterValues.put("plugin_id", Integer.parseInt(pluginId));
            filterValues.put("env", Utils.suffixToEnvName(suffix));
        } catch (Exception ex) {
            Utils.logException(ex, "fnGetIndividualPluginFilterObject", "Utils");
        }
        return filterValues;
    }

    /**
     * Method to build the URI for the remote database that we want to
     * replicate with.
     *
     * @throws URISyntaxException
     */
    private URI buildReplicationUri() throws URISyntaxException {
        String URI_SCHEME = "https";
        JSONArray couchDbDetails = LocalDataStore.getInstance().getCouchDbDetails();
        String URI_HOST = null;
        String URI_DATABASE = null;
        int URI_PORT = -1;
        JSONObject jsonObject;
        // Only the first stored entry is used, and its url is split by hand. For example, a url
        // made of scheme https, host h and port 6984 splits on :// and then on the colon into
        // those three parts, and the result is that scheme, host and port followed by a slash and
        // database_name.
        if (couchDbDetails != null && couchDbDetails.length() > 0) {
            jsonObject = couchDbDetails.optJSONObject(0);
            if (jsonObject != null) {
                URI_DATABASE = jsonObject.optString("database_name");
                String url = jsonObject.optString("url");

                if (url.contains("://")) {
                    String[] p1 = url.split("://");
                    if (p1.length > 1) {
                        URI_SCHEME = p1[0];
                        URI_HOST = p1[1];
                        if (URI_HOST.contains(":")) {
                            String[] p2 = URI_HOST.split(":");
                            if (p2.length > 1) {
                                URI_HOST = p2[0];
                                URI_PORT = Integer.parseInt(p2[1]);
                            }
                        }
                    }
                }
            }
        }
        boolean URI_SSL = !URI_SCHEME.equals("http");

        // A port of -1, meaning none was found, or of 0 is left out of the URI.
        String uri = URI_SCHEME + "://" + URI_HOST + (URI_PORT > 0 ? ":" + URI_PORT : "") + "/" + URI_DATABASE;
        return new URI(uri);
    }


    /**
     * Acts only for a non-null pluginId. It first broadcasts the documents collected in
     * changedDocs, then posts startPullReplication2 on the main-looper handler after the delay
     * converted to milliseconds (for example, 30 gives 30000 ms). The handler is created by
     * initialize, so a store must have been opened before this is called.
     */
    public void scheduleRestart(String pluginId, int seconds) {
        this.restartDelay = seconds;

        if (pluginId != null) {

            notifyDocumentChanges();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPullReplication2();
                }
            }, seconds * 1000);
            Utils.logWithLevel("e","CloudantManager", "Restarting replication in " + seconds + " secs");

        }
    }

    /**
     * Splits changedDocs by plugin and sends up to two local broadcasts, each carrying its
     * documents as a JSON array string under changed_data. Nothing is sent without a current
     * plugin id or when Utils.lastApiResponse maps to no env name. A document is kept only if it
     * has both plugin_id and env and its env matches the current one, ignoring case. plugin_id 0
     * goes to the channel broadcast, a plugin_id equal to currentPluginId goes to the micro-app
     * broadcast, and all others are dropped.
     */
    private void notifyDocumentChanges() {
        if (currentPluginId == null) return;
        String env = Utils.suffixToEnvName(Utils.lastApiResponse);
        if (env == null) return;

        try {
            // currentPluginId must be numeric; otherwise parseInt throws and the catch below ends
            // the method with no broadcast.
            int micorAppId = Integer.parseInt(currentPluginId);
            JSONArray channelDocArray = new JSONArray();
            JSONArray currentMicroAppDocArray = new JSONArray();
            if (changedDocs != null && changedDocs.size() > 0) {

                for (int i = 0; i < changedDocs.size(); i++) {
                    DocumentRevision documentRevision = changedDocs.get(i);
                    JSONObject documentjson = DocumentJson.toJson(documentRevision);
                    if (documentjson == null) continue;
                    if (!documentjson.has("plugin_id") || !documentjson.has("env")) continue;
                    int pluginId = documentjson.optInt("plugin_id");
                    if (!env.equalsIgnoreCase(documentjson.optString("env"))) continue;

                    if (pluginId == Integer.parseInt("0")) {
                        channelDocArray.put(documentjson);
                    } else if (pluginId == micorAppId) {
                        currentMicroAppDocArray.put(documentjson);
                    }
                }
            }

            if (channelDocArray.length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("changed_data", String.valueOf(channelDocArray));
                Utils.sendLocalBroadcast("channeldocumentupdated", appContext, bundle);
                Utils.logWithLevel("e","CloudantManager", "Channel document update BroadCast sent, Total Document changed: " + channelDocArray.length());
            }

            // Broadcast for currentMicroAppDocArray
            if (currentMicroAppDocArray.length() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("changed_data", String.valueOf(currentMicroAppDocArray));
                Utils.sendLocalBroadcast("currentmicroappdocumentupdated", appContext, bundle);
                Utils.logWithLevel("e","CloudantManager", "MicroApp document update BroadCast sent, Total Document changed: " + currentMicroAppDocArray.length());
            }

            if (channelDocArray.length() == 0 && currentMicroAppDocArray.length() == 0) {
                Utils.logWithLevel("e","CloudantManager", "No update trigger sent");
            }
        } catch (Exception ex) {
            Utils.logException(ex, "fnProcessDocsForTriggerOnSyncCompletion", "CouchDBManager");
        }
    }

    /**
     * Holds the database, main-looper handler and sync callback it is built with, and lastSequence
     * starts at -1; setUpReplicator creates and registers a new one at each setup.
     */
    public static class ChangeListener {

        com.cloudant.sync.documentstore.Database documentStore;
        long lastSequence = -1;
        SyncCallback syncCallback;
        Handler handler;

        public ChangeListener(com.cloudant.sync.documentstore.Database documentStore, Handler handler, SyncCallback callback) {
            this.documentStore = documentStore;
            this.handler = handler;
            this.syncCallback = callback;
        }

    }

    /**
     * The replicator reports here (setUpReplicator registers this manager on its event bus) when a
     * pull has finished: the pull is over and a worker waiting on the sync lock is woken.
     */
    @Subscribe
    public void onReplicationCompleted(ReplicationCompleted event) {
        Utils.logWithLevel("e","CloudantManager", "Cloudant Pull replication completed, documents: " + event.documentsReplicated);
        setPullStarted(false);
        notifyWaiter();
    }

    /**
     * Takes the same steps as completion: a failed pull also clears the flag and wakes the waiter,
     * so the waiting thread cannot tell the two outcomes apart from the wake-up alone. errorInfo
     * is only logged.
     */
    @Subscribe
    public void onReplicationErrored(ReplicationErrored event) {
        Utils.logWithLevel("e","CloudantManager", "Cloudant Pull replication failed: " + event.errorInfo);
        setPullStarted(false);
        notifyWaiter();
    }

    /**
     * Wakes one thread waiting on the sync lock. The synchronized block is needed because notify
     * requires holding the lock's monitor. If no thread is waiting, the notify has no effect.
     */
    public void notifyWaiter() {
        if(syncLock != null) {
            synchronized (syncLock) {
                syncLock.notify();
            }
        }
    }

    /**
     * findKeys is parsed as a JSON object into a nested map; a null, empty or unparsable string
     * gives a null map, which is passed on as it is.
     */
    public Object queryDocuments(String findKeys, int skip, int limit, String tableType, JSONArray fieldName, JSONArray sort) {
        Map<String, Object> query = parseQueryMap(findKeys);
        return queryDocumentsByMap(query, skip, limit, tableType, fieldName, sort);
    }

    /**
     * Runs a find on the local store with the given skip and limit, optional field list and sort,
     * and returns the matching non-deleted documents as a JSONArray of their JSON form. A
     * QueryException returns a JSONObject holding a data message instead, so callers can receive
     * either type. A DocumentStoreException leaves qr null and gives an empty array. Documents
     * that convert to null are left out, and an error during iteration keeps the documents added
     * so far.
     */
    public Object queryDocumentsByMap(Map<String, Object> query, int skip, int limit, String tableType, JSONArray fieldName, JSONArray sort) {
        List<String> listOfFields = getFieldNames(tableType, fieldName);
        List<FieldSort> listOfFieldToSort = getSortFields(sort);
        com.cloudant.sync.query.QueryResult qr = null;
        JSONObject result = new JSONObject();
        try {
            // getDocumentCount is used only for this log line, but it needs the store to be open.
            Utils.logWithLevel("e","CloudantManager","Total Docs " +datastore.database().getDocumentCount());
            Utils.logWithLevel("e","CloudantManager","QueryStart");
            qr = datastore.query().find(query, skip, limit, listOfFields, listOfFieldToSort);
            Utils.logWithLevel("e","CloudantManager","QueryStop");
        } catch (QueryException ex) {
            Utils.logException(ex, "fnGetCloudantDBData", "CloudantManager");
            try {
                return result.put("data", "Please check the sorting keys, requested field not indexed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (DocumentStoreException e) {
            e.printStackTrace();
        }
        JSONArray resultarr = new JSONArray();
        if (qr != null) {
            try {
                for (DocumentRevision rev : qr) {
                    // deleted revisions are skipped
                    if (!rev.isDeleted()) {
                        JSONObject documentjson = DocumentJson.toJson(rev);
                        if (documentjson != null) {
                            resultarr.put(documentjson);
                        }
                    }
                }
            } catch (Exception e) {
                Utils.logException(e, "fnGetCloudantDBData", "CloudantManager");
            }
        }
        return resultarr;
    }


    /**
     * Returns null, so no field list is passed, unless both a table type and a non-empty field
     * list are given. For record and internal tables, schema is added to the list; for example,
     * tableType record with name and age gives name, age, schema.
     */
    private List<String> getFieldNames(String tableType, JSONArray fieldName) {
        List<String> listOfFields = null;
        try {
            if (!TextUtils.isEmpty(tableType) && fieldName != null && fieldName.length() > 0) {
                listOfFields = new ArrayList<>();
                for (int j = 0; j < fieldName.length(); j++) {
                    listOfFields.add(fieldName.get(j).toString());
                }
                if (tableType.equalsIgnoreCase("record") || tableType.equalsIgnoreCase("internal")) {
                    listOfFields.add("schema");
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "getListOfFields", "CloudantManager");
        }
        return listOfFields;
    }

    /**
     * Each array item is an object of field-to-direction pairs; for example, one item mapping
     * row_seq to desc gives one descending sort on row_seq. Keys within one object are added in
     * the order the object iterates them. A null or empty array gives null, and a malformed item
     * stops the loop and returns the sorts built so far.
     */
    private List<FieldSort> getSortFields(JSONArray sort) {
        List<FieldSort> listOfFieldToSort = null;
        try {
            if(sort != null && sort.length() > 0) {
                listOfFieldToSort= new ArrayList<>();
                for (int i = 0; i < sort.length(); i++) {
                    JSONObject jsonObject = sort.getJSONObject(i);
                    Iterator<String> keys = jsonObject.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        listOfFieldToSort.add(new FieldSort(key, parseSortDirection(jsonObject.getString(key))));
                    }
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "getListOfFieldsToBeSorted", "CloudantManager");
        }
        return listOfFieldToSort;
    }

    /**
     * Only asc, ASC, desc and DESC are recognised; any other value, such as Desc, falls back to
     * ascending. A null string makes the switch throw a NullPointerException.
     */
    private FieldSort.Direction parseSortDirection(String asc) {
        FieldSort.Direction sortDirection;
        switch (asc){
            case "asc":
            case "ASC":
                sortDirection = FieldSort.Direction.ASCENDING;
                break;
            case "desc":
            case "DESC":
                sortDirection = FieldSort.Direction.DESCENDING;
                break;
            default:sortDirection = FieldSort.Direction.ASCENDING;
        }
        return sortDirection;
    }

    public boolean isPullStarted() {
        return pullStarted;
    }

    public void setPullStarted(boolean pullStarted) {
        this.pullStarted = pullStarted;
    }

    public void setCurrentPluginId(String currentPluginId) {
        this.currentPluginId = currentPluginId;
    }

    public void setSyncLock(Object syncLock) {
        this.syncLock = syncLock;
    }

    /**
     * Returns the sync state to idle. It stops replication, clears the pull flag, wakes any waiter
     * so it is not left blocked, and clears the plugin id so notifyDocumentChanges sends nothing
     * until a new id is set.
     */
    public void resetSync() {
        stopReplication();
        setPullStarted(false);
        notifyWaiter();
        setCurrentPluginId(null);
    }

    /**
     * Queries for up to 15 documents with plugin_id 0, with no field list and no sort; returns
     * null if building the filter throws.
     */
    public Object getChannelData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("plugin_id", Integer.parseInt("0"));
            return queryDocuments(jsonObject.toString(), 0, 15, null, null, null);
        } catch (Exception ex) {
            Utils.logException(ex, "getChannelData", "CouchDBManager");
        }
        return null;
    }

    /**
     * Same as getChannelData for the given plugin id; a non-numeric id makes parseInt throw, and
     * the method returns null.
     */
    public Object getMicroAppData(String micorAppId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("plugin_id", Integer.parseInt(micorAppId));
            return queryDocuments(jsonObject.toString(), 0, 15, null, null, null);
        } catch (Exception ex) {
            Utils.logException(ex, "getMicroAppData", "CouchDBManager");
        }
        return null;
    }

    /**
     * Builds a find filter from the selector, or from an empty object, adds table_id when given,
     * then table_type and plugin_id, and queries the store. A non-empty selector is modified in
     * place, so the caller's JSONObject gains these keys. For record and internal tables, the
     * result is an object holding data, the matching rows, and schema, the first record_schema or
     * internal_schema document of the same table, or a text message when none is stored. Other
     * table types return the query result directly.
     */
    public Object getDocument(String tableId, JSONObject selector, String tableType, int microAppId, int offset, int limit, JSONArray fieldName, JSONArray sort) {
        try {
            //Use the selector object if it is not empty, otherwise create a new JSON object.
            JSONObject filterValues = null;
            if (selector != null && selector.length() > 0) {
                filterValues = selector;
            }
            if (filterValues == null) {
                filterValues = new JSONObject();
            }
            //Add the table id and table type as filters
            if (tableId != null && tableId.length() > 0) {
                filterValues.put("table_id", tableId);
            }

            // With a null tableType, the equalsIgnoreCase call below throws, and the inner catch
            // handles it like any other query failure.
            filterValues.put("table_type", tableType);
            try {
                filterValues.put("plugin_id", microAppId);
                if (tableType.equalsIgnoreCase("record") || tableType.equalsIgnoreCase("internal")) {
                    JSONObject result = new JSONObject();
                    result.put("data", queryDocuments(filterValues.toString(), offset, limit, tableType, fieldName, sort));
                    //Fetch the schema document of the table
                    if (tableType.equalsIgnoreCase("record"))
                        filterValues.put("table_type", "record_schema");
                    else if (tableType.equalsIgnoreCase("internal"))
                        filterValues.put("table_type", "internal_schema");
                    // The schema query starts at offset 0 and uses the same limit as the data
                    // query, but no sort.
                    JSONArray schema = (JSONArray) queryDocuments(filterValues.toString(), 0, limit, tableType, fieldName, null);

                    if (schema != null && schema.length() != 0)
                        result.put("schema", schema.opt(0));
                    else
                        result.put("schema", "Schema document not found. Probably it is not synced yet.");
                    return result;
                } else {
                    return queryDocuments(filterValues.toString(), offset, limit, tableType, fieldName, sort);
                }
            } catch (Exception e1) {
                // On any failure the lookup is retried once without the field list. The retry
                // passes null for fieldName, so a second failure returns null instead of recursing
                // again.
                Utils.logException(e1, "getDocument", "CouchDBManager");
                if (fieldName == null) return null;
                //Retry without the requested field names
                return getDocument(tableId, selector, tableType, microAppId, offset, limit, null, sort);
            }
        } catch (Exception ex) {
            Utils.logException(ex, "getDocument", "CouchDBManager");
            if (fieldName == null) return null;
            return getDocument(tableId, selector, tableType, microAppId, offset, limit, null, sort);
        }
    }

    private boolean needsInitialize(){
        return datastore ==null;
    }


    /**
     * Resets the sync state, closes the store and sets it to null so that the next
     * startPullReplication2 re-creates it, then deletes the whole CloudantDB database path, which
     * includes the couchdb folder opened by initialize. Any error is only logged.
     */
    public void deleteAllDatabases() {
        try {
            resetSync();
            if (datastore != null) {
                datastore.close();
                datastore = null;
            }
            File path = appContext.getApplicationContext().getDatabasePath("CloudantDB");
            Utils.deleteFile(path);
        } catch (Exception ex) {
            Utils.logException(ex, "deleteAllCouchBaseDatabases", "CloudantManager");
        }
    }

    private Map<String, Object> parseQueryMap(String findKeys){
        Map<String,Object> findMap = null;
        try {
            if(findKeys != null && findKeys.length()>0) {
                findMap=jsonToMap(new JSONObject(findKeys));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return findMap;
    }

    /**
     * Converts a JSON object into plain maps and lists, recursing into nested objects and arrays,
     * for the map-based find call. Other values, including JSONObject.NULL, are kept as they are.
     * For example, a plugin_id of 3 plus an $or array holding one object becomes a map whose $or
     * value is a list holding one map.
     */
    private Map<String,Object> jsonToMap(JSONObject json) {
        Map<String,Object> retMap = new HashMap<String, Object>();
        try {
            Iterator<String> keysItr = json.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                Object value = json.opt(key);
                if(value instanceof JSONObject) {
                    value = jsonToMap((JSONObject) value);
                } else if(value instanceof JSONArray) {
                    value = jsonArrayToList((JSONArray) value);
                }
                retMap.put(key,value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retMap;
    }

    /**
     * Same conversion for arrays, keeping element order; a null or empty array gives an empty
     * list.
     */
    private List<Object> jsonArrayToList(JSONArray jsonArray) {
        List<Object> entities = new ArrayList<Object>();
        if(jsonArray != null && jsonArray.length() > 0) {
            for(int i = 0; i < jsonArray.length(); i++){
                Object value = jsonArray.opt(i);
                if(value instanceof JSONObject) {
                    value = jsonToMap((JSONObject) value);
                    entities.add(value);
                } else if (value instanceof JSONArray) {
                    value = jsonArrayToList((JSONArray) value);
                    entities.add(value);
                } else {
                    entities.add(value);
                }
            }
        }
        return entities;
    }

    public void setTriggersEnabled(boolean triggersEnabled) {
        this.triggersEnabled = triggersEnabled;
    }

    /**
     * Builds the bearer value from the access_token of the first stored database entry. If the
     * details are missing or the first item is not an object, the exception is printed and an
     * empty string is returned; a missing access_token still yields the Bearer prefix.
     */
    public static String getAuthorizationHeader() {
        String headerValue = "";
        JSONArray couchDbDetails;
        try {
            couchDbDetails = LocalDataStore.getInstance().getCouchDbDetails();
            String token = couchDbDetails.getJSONObject(0).optString("access_token");
            headerValue += "Bearer " + token;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headerValue;
    }

}
