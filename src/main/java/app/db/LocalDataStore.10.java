package app.db;

import android.content.ContentValues;
import android.content.Context;

import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.google.gson.Gson;
import com.icicipru.iSmartQuotes.R;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes the app's local tables: micro-app key/value storage, the account lock, the
 * saved home-screen category, queued offline requests and CouchDB details. Every method catches
 * its own errors, logs them, and reports failure through a callback or a null, empty or -1 return.
 */
public class LocalDataStore {
    private final String logTag = LocalDataStore.class.getSimpleName();

    /**
     * Delete a local value as specified by 'microAppId' and 'key'.
     * This value could be either a global or private value, depending on 'storageType' (1 = global).
     */


    public void removeFromLocalStorage(String microAppId, String key, Context context, CallbackContext callbackContext, String envType, long storageType) {
        SQLiteStatement sqLiteStatement;
        try {
            // When the table is missing, no callback is sent at all.
            if (tableExists("microapp_local_storage_table")) {
                // The key is checked across the whole store first, so an unknown key gets the
                // no-value error before any global or private check.
                if (!getInstance().hasLocalStorageKey(key)) {
                    //data not found
                    DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value_no_value), callbackContext);
                    return;
                }
                // storageType 1 selects the global branch, and any other value is treated as
                // private.
                if (storageType == 1L) {
                    // A restricted global value is refused before the shared-value lookup, so it
                    // is never deleted from here.
                    if (hasRestrictedGlobalValue(microAppId, key, envType)) {
                        //User doesn't have permission to the data
                        DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value_no_permission), callbackContext);
                        return;
                    }
                    //Check if a shared value exists
                    if (getInstance().hasSharedValue(microAppId, key, envType)) {

                        String deleteSql = "DELETE  " +
                                "FROM microapp_local_storage_table " +
                                "WHERE ((microapp_id = ? AND is_global = '1') " +
                                " OR (is_global = 1 AND permission = 'true')) " +
                                " AND key = ? " +
                                " AND env_type = ? ;";
                        sqLiteStatement = DatabaseHolder.getDatabase().compileStatement(deleteSql);

                        sqLiteStatement.bindString(1, microAppId);
                        sqLiteStatement.bindString(2, key);
                        sqLiteStatement.bindString(3, envType);

                        sqLiteStatement.execute();
                        sqLiteStatement.close();

                        //data deleted successfully
                        DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_removed_successfully), callbackContext);
                        return;
                    }
                    //No shared value exists
                    DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value_no_value), callbackContext);
                    return;
                }

                //if it is not a global value, then search for private value
                if (getInstance().hasAppPrivateValue(microAppId, key, envType)) {

                    //Private value exists, delete it
                    String deleteSql = "DELETE  " +
                            "FROM microapp_local_storage_table " +
                            "WHERE (microapp_id = ? AND is_global = 0) " +
                            " AND key = ? " +
                            " AND env_type = ? ;";
                    sqLiteStatement = DatabaseHolder.getDatabase().compileStatement(deleteSql);

                    sqLiteStatement.bindString(1, microAppId);
                    sqLiteStatement.bindString(2, key);
                    sqLiteStatement.bindString(3, envType);

                    sqLiteStatement.execute();
                    sqLiteStatement.close();

                    //value removed successfully
                    DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_removed_successfully), callbackContext);
                    return;
                }
                //No info found
                DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value_no_value), callbackContext);
            }
        } catch (SQLException sqe) {
            //Error removing value
            DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value), callbackContext);
            logDbError(sqe, "removeFromLocalStorageTable");
        }
    }

    /**
     * Get all the values stored in the local storage
     *
     * @return ArrayList of the stored values
     */
    public ArrayList<String> getAllLocalValues(String microAppId, String envType) {
        // Both private and global values of this app in this env_type are returned, with no key
        // names.
        ArrayList<String> values = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectSQL = "SELECT " +
                    "value" +
                    " " +
                    "FROM microapp_local_storage_table " +
                    "WHERE microapp_id = ? " +
                    "AND env_type = ?";

            cursor = DatabaseHolder.getDatabase().rawQuery(selectSQL, new String[]{microAppId, envType});
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 is the only selected column, value.
                    values.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logDbError(e, "getAllValuesFromLocalStorageTable");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // On a query error the list holds whatever was read before the failure, or nothing.
        return values;
    }

    /**
     * Delete all local values
     *
     * @param scope                (0 = Delete both private and global values, 1= private, 2 = global)
     * @param localStorageCallback callback context returning success or error
     */
    public void deleteLocalValuesByScope(int scope, String microAppId, Context context, CallbackContext localStorageCallback,
                                         String envType) {


        // Success sends no callback. Only an SQLException reaches the caller, and only when the
        // callback is non-null.
        try {
            //Delete all values
            if (scope == 0) {
                if (tableExists("microapp_local_storage_table")) {
                    SQLiteStatement sqLiteStatement;
                    String deleteSql = "DELETE  " +
                            "FROM microapp_local_storage_table " +
                            "WHERE microapp_id = ? " +
                            "AND env_type = ?";
                    sqLiteStatement = DatabaseHolder.getDatabase().compileStatement(deleteSql);

                    sqLiteStatement.bindString(1, microAppId);
                    sqLiteStatement.bindString(2, envType);

                    sqLiteStatement.execute();
                    sqLiteStatement.close();
                }
            }
            //Delete only private values
            else if (scope == 1) {

                if (tableExists("microapp_local_storage_table")) {
                    SQLiteStatement sqLiteStatement;
                    String deleteSql = "DELETE  " +
                            "FROM microapp_local_storage_table " +
                            "WHERE microapp_id = ? " +
                            "AND is_global = 0 " +
                            "AND env_type = ?";
                    sqLiteStatement = DatabaseHolder.getDatabase().compileStatement(deleteSql);

                    sqLiteStatement.bindString(1, microAppId);
                    sqLiteStatement.bindString(2, envType);

                    sqLiteStatement.execute();
                    sqLiteStatement.close();
                }
            }

            //Delete only global values
            else if (scope == 2) {
                // Scope 2 removes only this app's global rows. Global rows owned by other apps
                // stay.
                if (tableExists("microapp_local_storage_table")) {
                    SQLiteStatement sqLiteStatement;
                    String deleteSql = "DELETE  " +
                            "FROM microapp_local_storage_table " +
                            "WHERE microapp_id = ? " +
                            "AND is_global = 1 " +
                            "AND env_type = ?";
                    sqLiteStatement = DatabaseHolder.getDatabase().compileStatement(deleteSql);

                    sqLiteStatement.bindString(1, microAppId);
                    sqLiteStatement.bindString(2, envType);

                    sqLiteStatement.execute();
                    sqLiteStatement.close();
                }
            }
        } catch (SQLException sqe) {
            if (localStorageCallback != null) {
                //Error removing  values
                DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value), localStorageCallback);
            }

            logDbError(sqe, "deleteAllValuesFromLocalStorageTable");
        }
    }

    /**
     * Logs the same exception twice, first tagged with the operation name and then with empty
     * labels.
     */
    private void logDbError(Exception e, String operation) {
        Utils.logException(e, operation, "DBManager");
        Utils.logException(e, "", "");
    }

    public void insertAccountLock(String lockKey, String message, String infoURL, String imageURL, String actionButtonText) {
        try {
            // if i am not having any entry for persistence
            if (!getInstance().hasAccountLock()) {
                String insertQuery = "INSERT INTO al_new_table(al_key, al_message, al_infourl, al_imageurl, al_actionbuttontext) values (?,?,?,?,?)";
                SQLiteStatement sqLiteStatement = DatabaseHolder.getDatabase().compileStatement(insertQuery);
                sqLiteStatement.bindString(1, lockKey);
                sqLiteStatement.bindString(2, message);
                sqLiteStatement.bindString(3, infoURL);
                sqLiteStatement.bindString(4, imageURL);
                sqLiteStatement.bindString(5, actionButtonText);
                sqLiteStatement.execute();
                sqLiteStatement.close();
            } else {
                // The update matches on al_key, so if the stored lock has a different key than
                // lockKey, nothing changes and no new row is added.
                String updateSql = "UPDATE al_new_table " +
                        "SET al_infourl = ?, al_message = ?, al_imageurl = ?, al_actionbuttontext = ? " +
                        "WHERE al_key = ?";
                SQLiteStatement sqLiteStatement = DatabaseHolder.getDatabase().compileStatement(updateSql);
                // Bind positions follow the SET order, which differs from the INSERT above:
                // infoURL is first here and lockKey is last, for the WHERE.
                sqLiteStatement.bindString(1, infoURL);
                sqLiteStatement.bindString(2, message);
                sqLiteStatement.bindString(3, imageURL);
                sqLiteStatement.bindString(4, actionButtonText);
                sqLiteStatement.bindString(5, lockKey);

                sqLiteStatement.execute();
                sqLiteStatement.close();
            }
        } catch (Exception e) {
            logDbError(e, "insertAccountLockInformation");
        }
    }

    /**
     * True when the table has at least one row, whatever its key. A query error also reads as
     * false.
     */
    public boolean hasAccountLock() {
        boolean hasAccountLock = false;
        String selectSql = "SELECT * FROM al_new_table;";
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery(selectSql, null);
            if (cursor.moveToFirst())
                hasAccountLock = true;
        } catch (Exception e) {
            Utils.printLog("v", "DBManager", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return hasAccountLock;
    }

    /**
     * Returns null when no lock row exists or reading fails. Only the first row is read.
     */
    public JSONObject getAccountLock() {
        JSONObject accountLock = null;
        String selectSql = "SELECT * FROM al_new_table;";
        Cursor cursor = null;
        try {
            // The existence check costs a second query on the same table before the row is read.
            if (hasAccountLock()) {
                cursor = DatabaseHolder.getDatabase().rawQuery(selectSql, null);
                if (cursor.moveToFirst()) {
                    String lockKey = cursor.getString(cursor.getColumnIndex("al_key"));
                    String lockMsg = cursor.getString(cursor.getColumnIndex("al_message"));
                    String infoURL = cursor.getString(cursor.getColumnIndex("al_infourl"));
                    String imgURL = cursor.getString(cursor.getColumnIndex("al_imageurl"));
                    String actionBtnText = cursor.getString(cursor.getColumnIndex("al_actionbuttontext"));
                    accountLock = new JSONObject();
                    accountLock.put("account_lock_key", lockKey);
                    accountLock.put("lock_msg", lockMsg);
                    accountLock.put("info_url", infoURL);
                    accountLock.put("img_url", imgURL);
                    accountLock.put("action_button_text", actionBtnText);
                }
            }
        } catch (Exception e) {
            // Errors here go to standard output only, not through logDbError.
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return accountLock;
    }

    public void deleteAccountLock() {
        try {
            if (tableExists("al_new_table")) {
                // Skips compiling the delete when the table is empty.
                if (getInstance().hasAccountLock()) {
                    // Only the row whose al_key is the text account_lock_key is removed. SQLite
                    // reads the double-quoted token as a string here because the table has no
                    // column of that name, so a lock stored under any other key stays.
                    String deleteSql = "DELETE " +
                            "FROM al_new_table " +
                            "WHERE al_key = \"account_lock_key\";";
                    SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(deleteSql);
                    statement.execute();
                    statement.close();
                }
            }
        } catch (SQLException sqe) {
            Utils.logException(sqe, "deleteAccountLockTable", "DBManager");
        }
    }


    public void insertOldHomescreenCatvo(String catvo) {

        try {

            // if i am not having any entry for persistence
            if (getOldHomescreenCatvo() == null) {
                String insertQuery = "INSERT INTO old_custom_homescreen_table(old_homescreen_catvo_text) values (?)";
                SQLiteStatement sqLiteStatement = DatabaseHolder.getDatabase().compileStatement(insertQuery);
                sqLiteStatement.bindString(1, catvo);
                sqLiteStatement.execute();
                sqLiteStatement.close();
            } else {
                // The update assumes the single stored row got _id 1 when it was first inserted.
                String updateSql = "UPDATE old_custom_homescreen_table " +
                        "SET old_homescreen_catvo_text = ? " +
                        " WHERE _id = 1";
                SQLiteStatement sqLiteStatement = DatabaseHolder.getDatabase().compileStatement(updateSql);
                sqLiteStatement.bindString(1, catvo);

                sqLiteStatement.execute();
                sqLiteStatement.close();
            }

        } catch (Exception e) {
            Utils.logException(e, "insertOldHomescreenCatvoData", "DBManager");
        }

    }

    /**
     * Only the first row is read. Its JSON text is turned into a CategoryVO with Gson.
     */
    public CategoryVO getOldHomescreenCatvo() {

        CategoryVO catvo = null;
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT * FROM old_custom_homescreen_table ;", new String[]{});
            if (cursor.moveToFirst()) {
                String catvoAsJSON = cursor.getString(cursor.getColumnIndex("old_homescreen_catvo_text"));
                // A stored JSON text of null gives a null result, the same as an empty table.
                catvo = new Gson().fromJson(catvoAsJSON, CategoryVO.class);
            }
        } catch (Exception e) {
            logDbError(e, "getValueFromLocalStorageTable");
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return catvo;
    }


    ///uses offline sync table to save offline data
    public long insertOfflineSync(OfflineSyncVO offlineSyncRequest) {

        //return successful row id
        long id = -1;

        try {
            int isDelete;
            int isComplete;
            int isCorrupted;

            //Convert boolean to int
            isDelete = offlineSyncRequest.isDelete() ? 1 : 0;
            isComplete = offlineSyncRequest.isComplete() ? 1 : 0;
            isCorrupted = offlineSyncRequest.isCorrupted() ? 1 : 0;

            // The eighteen placeholders map one-to-one, in order, to the column list.
            SQLiteStatement sqLiteStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO offline_sync_table(url , method , data , upload_image_path , last_sync_on ,header ,timeout ,micro_app_id ,group_id ,order_index ,is_delete ,number_of_retries ,is_complete ,response ,is_corrupted ,ttl ,request_time ,env_type) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            // A null string from the VO makes bindString throw. The catch then logs it and -1 is
            // returned.
            sqLiteStatement.bindString(1, offlineSyncRequest.getRemoteUrl());
            sqLiteStatement.bindString(2, offlineSyncRequest.getRequestMethod());
            sqLiteStatement.bindString(3, offlineSyncRequest.getRequestData());
            sqLiteStatement.bindString(4, offlineSyncRequest.getUploadImagePath());
            sqLiteStatement.bindLong(5, offlineSyncRequest.getLastSyncOn());
            sqLiteStatement.bindString(6, offlineSyncRequest.getRequestHeaders());
            sqLiteStatement.bindLong(7, offlineSyncRequest.getRequestTimeout());
            sqLiteStatement.bindString(8, offlineSyncRequest.getMicroAppId());
            sqLiteStatement.bindString(9, offlineSyncRequest.getGroupId());

            sqLiteStatement.bindLong(10, offlineSyncRequest.getOrderIndex());
            sqLiteStatement.bindLong(11, isDelete);
            sqLiteStatement.bindLong(12, offlineSyncRequest.getNumberOfRetries());
            sqLiteStatement.bindLong(13, isComplete);
            sqLiteStatement.bindString(14, offlineSyncRequest.getResponsePath());
            sqLiteStatement.bindLong(15, isCorrupted);
            sqLiteStatement.bindLong(16, offlineSyncRequest.getTimeToLive());
            sqLiteStatement.bindLong(17, offlineSyncRequest.getRequestTime());
            sqLiteStatement.bindString(18, offlineSyncRequest.getEnvironmentType());

            // executeInsert returns the new row id, and that id is later matched as the id column
            // in updateOfflineSync.
            id = sqLiteStatement.executeInsert();
            sqLiteStatement.close();

        } catch (Exception e) {
            logDbError(e, "insertOfflineSyncTable");
        }

        // -1 means nothing was inserted.
        return id;
    }

    public ArrayList<OfflineSyncVO> getOfflineSyncRequests(String where, String[] whereArgs) {
        ArrayList<OfflineSyncVO> offlineSyncVOs = new ArrayList<>();
        Cursor cursor = null;
        try {

            // A null where returns every row. Ordering by id ascending keeps the requests in
            // insertion order.
            cursor = DatabaseHolder.getDatabase().query(
                    "offline_sync_table", //Table to query
                    null,             //columns to return
                    where,            //column for the where clause
                    whereArgs,         //values for the where clause
                    null,             //columns to group by
                    null,             //columns to filter by row groups
                    "id ASC"         //sort order
            );

            if (cursor.moveToFirst()) {
                do {
                    OfflineSyncVO offlineSyncVO = new OfflineSyncVO();
                    offlineSyncVO.setRequestID(cursor.getInt(cursor.getColumnIndex("id")));
                    offlineSyncVO.setRemoteUrl(cursor.getString(cursor.getColumnIndex("url")));
                    offlineSyncVO.setRequestMethod(cursor.getString(cursor.getColumnIndex("method")));
                    offlineSyncVO.setRequestData(cursor.getString((cursor.getColumnIndex("data"))));
                    offlineSyncVO.setUploadImagePath(cursor.getString(cursor.getColumnIndex("upload_image_path")));
                    offlineSyncVO.setLastSyncOn(cursor.getLong(cursor.getColumnIndex("last_sync_on")));
                    offlineSyncVO.setRequestHeaders(cursor.getString(cursor.getColumnIndex("header")));
                    offlineSyncVO.setRequestTimeout(cursor.getLong(cursor.getColumnIndex("timeout")));
                    offlineSyncVO.setMicroAppId(cursor.getString(cursor.getColumnIndex("micro_app_id")));
                    offlineSyncVO.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                    offlineSyncVO.setOrderIndex(cursor.getInt(cursor.getColumnIndex("order_index")));

                    int isDelete = cursor.getInt(cursor.getColumnIndex("is_delete"));
                    int isComplete = cursor.getInt(cursor.getColumnIndex("is_complete"));
                    int isCorrupted = cursor.getInt(cursor.getColumnIndex("is_corrupted"));

                    // Only a stored 1 counts as true, and any other integer reads as false.
                    boolean deleted = isDelete == 1;
                    boolean completed = isComplete == 1;
                    boolean corrupted = isCorrupted == 1;

                    offlineSyncVO.setDelete(deleted);
                    offlineSyncVO.setComplete(completed);
                    offlineSyncVO.setCorrupted(corrupted);

                    offlineSyncVO.setNumberOfRetries(cursor.getInt(cursor.getColumnIndex("number_of_retries")));
                    offlineSyncVO.setResponsePath(cursor.getString(cursor.getColumnIndex("response")));
                    offlineSyncVO.setTimeToLive(cursor.getLong(cursor.getColumnIndex("ttl")));
                    offlineSyncVO.setRequestTime(cursor.getLong(cursor.getColumnIndex("request_time")));
                    offlineSyncVO.setEnvironmentType(cursor.getString(cursor.getColumnIndex("env_type")));

                    offlineSyncVOs.add(offlineSyncVO);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "getOfflineSyncRequest", "DBManager");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // An error partway through returns the rows built so far.
        return offlineSyncVOs;
    }

    public void updateOfflineSync(OfflineSyncVO offlineSyncVO) {
        try {

            int isDelete;
            int isComplete;
            int isCorrupted;

            //Convert boolean to int
            isDelete = offlineSyncVO.isDelete() ? 1 : 0;
            isComplete = offlineSyncVO.isComplete() ? 1 : 0;
            isCorrupted = offlineSyncVO.isCorrupted() ? 1 : 0;

            // Only the sync-state columns change. The URL, body, headers and ordering fields stay
            // as they were inserted.
            ContentValues values = new ContentValues();
            values.put("last_sync_on", offlineSyncVO.getLastSyncOn());
            values.put("is_delete", isDelete);
            values.put("number_of_retries", offlineSyncVO.getNumberOfRetries());
            values.put("is_complete", isComplete);
            values.put("response", offlineSyncVO.getResponsePath());
            values.put("is_corrupted", isCorrupted);

            // Which row to update, based on the ID
            String selection = "id = ?";
            // The numeric id is passed as a string argument to match the id column.
            String[] selectionArgs = {"" + offlineSyncVO.getRequestID()};

            // An id that matches no row updates nothing and raises no error.
            DatabaseHolder.getDatabase().update("offline_sync_table", values, selection, selectionArgs);

        } catch (Exception e) {
            Utils.logException(e, "updateOfflineSyncVO", "DBManager");
        }
    }


    public void saveCouchDbDetails(JSONObject couchDbDetails) {

        try {

            // The table is kept to one row with _id 1, so a second save overwrites the first
            // instead of appending.
            if (!existsInTable("1", "couch_db_details_table", "_id")) {

                SQLiteStatement sqLiteStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO " +
                        "couch_db_details_table" + "(" +
                        "couch_db_details_json" + ") " +
                        "values (?)");
                sqLiteStatement.bindString(1, couchDbDetails.toString());
                sqLiteStatement.execute();
                sqLiteStatement.close();
            } else {

                String updateQuery = "UPDATE couch_db_details_table " +
                        "SET couch_db_details_json = ? " +
                        "WHERE _id= 1";
                SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(updateQuery);
                statement.bindString(1, couchDbDetails.toString());
                statement.execute();
                statement.close();
            }
        } catch (Exception e) {
            Utils.logException(e, "insertCouchDbDetails", "DBManager");
        }
    }


    /**
     * Each row's JSON text becomes one element of the array. An empty table gives an empty array.
     */
    public JSONArray getCouchDbDetails() {
        JSONArray couchDbDetails = new JSONArray();
        Cursor cursor = null;
        JSONObject couchDbObj = new JSONObject();
        try {
            String selectQuery = "SELECT * FROM couch_db_details_table ;";

            cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {

                do {

                    // A row that does not parse as JSON ends the loop through the catch. Rows read
                    // before it stay in the returned array.
                    String couchDbJson = cursor.getString(cursor.getColumnIndex("couch_db_details_json"));
                    couchDbObj = new JSONObject(couchDbJson);
                    couchDbDetails.put(couchDbObj);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "getCouchDbDetailsFromDb", "DBManager");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return couchDbDetails;
    }

    public void deleteCouchDbDetails() {
        try {

            // Clears every row, so the next save inserts again.
            String deleteQuery = "DELETE FROM couch_db_details_table;";
            SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(deleteQuery);
            statement.execute();
            statement.close();
        } catch (Exception e) {
            Utils.logException(e, "deleteCouchDbDetailsFromDb", "DBManager");
        }
    }
}
