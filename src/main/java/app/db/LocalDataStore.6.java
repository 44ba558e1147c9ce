package app.db;

import android.content.Context;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.NotificationsVO;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Manager class for all Database operations.
 */
public class LocalDataStore {

    private final String logTag = LocalDataStore.class.getSimpleName();

    /**
     * Values bind in the order of the column list, one through eight, with timeout as an integer.
     * If anything throws, it is logged and no row is inserted.
     */
    public void insertUploadSync(String url, String method, String data, String imgPath, String sync_on, String header, int timeout, String appId) {
        try {
            SQLiteStatement isInCache = DatabaseHolder.getDatabase().compileStatement("INSERT INTO upload_sync_table(remote_url , request_method , request_data , upload_image_path , last_sync_on ,request_header ,timeout ,microapp_id) values (?,?,?,?,?,?,?,?)");
            isInCache.bindString(1, url);
            isInCache.bindString(2, method);
            isInCache.bindString(3, data);
            isInCache.bindString(4, imgPath);
            isInCache.bindString(5, sync_on);
            isInCache.bindString(6, header);
            isInCache.bindLong(7, timeout);
            isInCache.bindString(8, appId);
            isInCache.execute();
            isInCache.close();
        } catch (Exception e) {
            logDbError(e, "insertUploadSyncTable");
        }
    }

    public void deleteUploadSync(int id) {
        try {
            // The id is an int joined into the text, so only its digits reach the statement. It
            // removes the single row whose request_id matches, or nothing if none does.
            SQLiteStatement saveToDownloads = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM upload_sync_table WHERE request_id = " + id + ";");
            saveToDownloads.execute();
            saveToDownloads.close();
        } catch (Exception e) {
            logDbError(e, "deleteOfflineUploadSyncData");
        }
    }

    /**
     * This method is to delete a download Sync data from db.
     *
     * @param remoteUrl
     * @param localPath
     */
    public void deleteDownloadSync(String remoteUrl, String localPath) {
        try {
            SQLiteStatement saveToDownloads = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM download_sync_table WHERE remote_url = ? AND local_path = ?;");
            // String.valueOf turns a null argument into the text "null", so a null matches rows
            // holding that text rather than SQL NULL.
            saveToDownloads.bindString(1, String.valueOf(remoteUrl));
            saveToDownloads.bindString(2, String.valueOf(localPath));
            saveToDownloads.execute();
            saveToDownloads.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");

        }
    }

    /**
     * This method is to get count of Upload sync count.
     *
     * @param appId
     */
    public int getPendingUploadSyncCount(String appId) {
        // Stays 0 when the query fails or returns no row, so callers cannot tell an error from an
        // empty queue.
        int syncCount = 0;
        Cursor c = null;
        try {
            // Rows with an empty microapp_id are counted for every app as well as the rows tagged
            // with appId.
            c = DatabaseHolder.getDatabase().rawQuery("select COUNT(*) from upload_sync_table where microapp_id=? OR microapp_id='';", new String[]{String.valueOf(appId)});
            if (c.moveToFirst()) {
                syncCount = Integer.parseInt(c.getString(0));
            }

        } catch (Exception e) {
            Utils.logException(e, "getPendingUploadSyncCount", "DBManager");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return syncCount;

    }

    /**
     * This always adds a row and never replaces one. updateMpin only changes rows that already
     * exist, so a device needs this insert first.
     */
    public void insertMpin(String deviceId, String mpin) {
        try {
            SQLiteStatement folderHierarchyVo = DatabaseHolder.getDatabase().compileStatement("INSERT INTO mpin_table(device_id , mpin) values (?,?)");
            folderHierarchyVo.bindString(1, deviceId);
            folderHierarchyVo.bindString(2, mpin);
            folderHierarchyVo.execute();
            folderHierarchyVo.close();
        } catch (Exception e) {
            Utils.logException(e, "insertIntoMpin", "DBManager");
        }
    }

    public void updateMpin(String deviceId, String mpin) {
        try {
            // A device with no row is not created here; the statement then changes nothing.
            SQLiteStatement contentValues = DatabaseHolder.getDatabase().compileStatement("UPDATE mpin_table SET mpin = ? WHERE device_id = ?;");
            contentValues.bindString(1, String.valueOf(mpin));
            contentValues.bindString(2, String.valueOf(deviceId));
            contentValues.execute();
            contentValues.close();

        } catch (Exception e) {
            Utils.logException(e, "updateMpin", "DBManager");
        }
    }

    /**
     * Returns "" when no row matches or the query fails.
     */
    public String getMpin(String deviceId) {
        String mpin = "";
        Cursor hierarchyIterator = null;
        try {
            hierarchyIterator = DatabaseHolder.getDatabase().rawQuery("select mpin from mpin_table where device_id = ?;", new String[]{String.valueOf(deviceId)});
            if (hierarchyIterator.moveToFirst()) {
                // If several rows share the device id, the value from the last row read is the one
                // returned.
                do {
                    mpin = hierarchyIterator.getString(0);
                } while (hierarchyIterator.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "getMpinFromDB", "DBManager");
        } finally {
            if (hierarchyIterator != null) {
                hierarchyIterator.close();
            }
        }
        return mpin;

    }

    /**
     * This method is used to delete the old data i.e. old data table after migration.
     *
     * @param ctx
     */
    public void deleteOldDataOnMigration(Context ctx) {
        try {

            // Rows whose _cid is still in the downloading-video list are kept; every other row in
            // data is removed.
            if (tableExists("data")) {
                ArrayList<String> cidList = getDownloadingVideoIds();
                String sql = "DELETE  FROM data WHERE _cid NOT IN ( ";
                // For n ids this writes n-1 "?, " markers and closes with "? );". For example,
                // three ids give "NOT IN ( ?, ?, ? );", so the marker count equals the values
                // bindCids binds.
                for (int i = 0; i < cidList.size(); i++) {
                    if (i == cidList.size() - 1) {
                        sql = sql + "? );";
                    } else {
                        sql = sql + "?, ";
                    }
                }
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement(sql);
                bindCids(stmt, cidList);
                stmt.execute();
                stmt.close();
            }
            // Each table is checked before its DELETE so that a table missing from this schema
            // does not throw. All steps share one try, so the first failure skips every table
            // after it.
            if (tableExists("seamless_data_table")) {
                SQLiteStatement stmt2 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM seamless_data_table;");
                stmt2.execute();
            }
            if (tableExists("pending_access_table")) {
                SQLiteStatement stmt7 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_access_table;");
                stmt7.execute();
            }
            if (tableExists("settings_table")) {
                SQLiteStatement stmt8 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM settings_table;");
                stmt8.execute();
            }
            if (tableExists("settingstemp_table")) {
                SQLiteStatement stmt9 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM settingstemp_table;");
                stmt9.execute();
            }
            if (tableExists("notifications_table")) {
                SQLiteStatement stmt14 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                stmt14.execute();
            }
            if (tableExists("offlline_days_table")) {
                SQLiteStatement stmt13 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM offlline_days_table;");
                stmt13.execute();
            }

            if (tableExists("file_uploading_table")) {
                SQLiteStatement stmt13 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM file_uploading_table;");
                stmt13.execute();
            }
            if (tableExists("sent_draft_table")) {
                SQLiteStatement stmt14 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM sent_draft_table;");
                stmt14.execute();
            }

            if (tableExists("bookmark_table")) {
                SQLiteStatement stmt11 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM bookmark_table;");
                stmt11.execute();
            }
            if (tableExists("notifications_table")) {
                SQLiteStatement stmt12 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                stmt12.execute();
            }
            if (tableExists("cache_table")) {
                SQLiteStatement stmt25 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM cache_table;");
                stmt25.execute();
            }
            if (tableExists("knowledge_feeds_table")) {
                SQLiteStatement stmt26 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM knowledge_feeds_table;");
                stmt26.execute();
            }
            if (tableExists("saveToDownloads")) {
                SQLiteStatement stmt27 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM saveToDownloads;");
                stmt27.execute();
            }
            if (tableExists("tempCacheLongJSON")) {
                SQLiteStatement stmt28 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM tempCacheLongJSON;");
                stmt28.execute();
            }
            if (tableExists("reshareAuthorList_table")) {
                SQLiteStatement stmt30 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM reshareAuthorList_table;");
                stmt30.execute();
            }
            if (tableExists("pending_inbox_notifications_table")) {
                SQLiteStatement stmt33 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_inbox_notifications_table;");
                stmt33.execute();
            }
            if (tableExists("pending_notifications_table")) {
                SQLiteStatement stmt29 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_notifications_table;");
                stmt29.execute();
            }
            if (tableExists("inbox_cache_table")) {
                SQLiteStatement stmt31 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM inbox_cache_table;");
                stmt31.execute();
            }
        } catch (Exception ex) {
            Utils.reportError(555, "deleteAllOldDataFromDB_OnMigration() Exception Message:" + ex.toString(), AppState.getInstance().getDeviceId(ctx), ctx, ex);
            Utils.logException(ex, "", "");

        }
    }

    /**
     * This Method is to get extra downloaded files which are not in the list getting from varient.
     *
     * @param ctx
     * @param cidList
     * @return
     */
    public ArrayList<DataVO> getExtraDownloadedFiles(Context ctx, ArrayList<String> cidList) {
        // Returns the stored data rows whose _cid is not in cidList, deserialized into DataVO
        // objects. If a step fails, the result holds whatever rows were collected before it.
        JSONDeserializer<DataVO> deserializer = new JSONDeserializer<>();
        ArrayList<String> videoCidList = new ArrayList<>();
        ArrayList<DataVO> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (tableExists("video_downloading_table")) {
                String sql = "Select _videocid FROM video_downloading_table WHERE _videocid NOT IN ( ";
                ArrayList<String> args = new ArrayList<>();
                // The marker text and args grow together, one "?" per added value, so the bind
                // array length always matches the markers in the SQL.
                for (int i = 0; i < cidList.size(); i++) {
                    if (i == cidList.size() - 1) {
                        sql = sql + "? );";
                        args.add(cidList.get(i));
                    } else {
                        if (cidList.get(i).equals("") && (cidList.get(i).equals(" ") && cidList.get(i) == null)) {
                            continue;
                        }
                        sql = sql + "?, ";
                        args.add(cidList.get(i));
                    }
                }
                cursor = DatabaseHolder.getDatabase().rawQuery(sql, args.toArray(new String[0]));
                if (cursor.moveToFirst()) {
                    do {
                        videoCidList.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            }
            if (tableExists("data")) {
                // Same NOT IN clause as the video query, built again from cidList so that its args
                // list starts empty.
                String sql = "Select dataarray FROM data WHERE _cid NOT IN ( ";
                ArrayList<String> args = new ArrayList<>();
                for (int i = 0; i < cidList.size(); i++) {
                    if (i == cidList.size() - 1) {
                        sql = sql + "? );";
                        args.add(cidList.get(i));
                    } else {
                        if (cidList.get(i).equals("") && (cidList.get(i).equals(" ") && cidList.get(i) == null)) {
                            continue;
                        }
                        sql = sql + "?, ";
                        args.add(cidList.get(i));
                    }
                }
                cursor = DatabaseHolder.getDatabase().rawQuery(sql, args.toArray(new String[0]));
                if (cursor.moveToFirst()) {
                    do {
                        new DataVO();
                        // Each dataarray cell holds the JSON of one DataVO.
                        dataList.add(deserializer.deserialize(cursor.getString(0), DataVO.class));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
            logDbError(e, "getExtraDownloadedFileListFromDB");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataList;
    }

    /**
     * This Method is used to delete data of files which are not in the list getting from varient.
     *
     * @param ctx
     * @param cidList
     */
    public void deleteUnlistedSyncData(Context ctx, ArrayList<String> cidList) {
        // The same cidList filters all three tables, so an id kept in one table is kept in all of
        // them.
        try {
            if (tableExists("data")) {
                // For n ids the clause ends up as n markers, with the last one followed by " );".
                String hall_sql = "DELETE  FROM data WHERE _cid NOT IN ( ";
                for (int i = 0; i < cidList.size(); i++) {
                    if (i == cidList.size() - 1) {
                        hall_sql = hall_sql + "? );";
                    } else {
                        hall_sql = hall_sql + "?, ";
                    }
                }
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement(hall_sql);
                bindCids(stmt, cidList);
                stmt.execute();
                stmt.close();
            }
            if (tableExists("video_downloading_table")) {
                String hall_sql = "DELETE  FROM video_downloading_table WHERE _videocid NOT IN ( ";
                for (int i = 0; i < cidList.size(); i++) {
                    if (i == cidList.size() - 1) {
                        hall_sql = hall_sql + "? );";
                    } else {
                        hall_sql = hall_sql + "?, ";
                    }
                }
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement(hall_sql);
                bindCids(stmt, cidList);
                stmt.execute();
                stmt.close();
            }
            // Any failure inside this try is dropped without logging, and the tables after the
            // failing one are left untouched.
            if (tableExists("saveToDownloads")) {
                String hall_sql = "DELETE  FROM saveToDownloads WHERE _cid NOT IN ( ";
                for (int i = 0; i < cidList.size(); i++) {
                    if (i == cidList.size() - 1) {
                        hall_sql = hall_sql + "? );";
                    } else {
                        hall_sql = hall_sql + "?, ";
                    }
                }
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement(hall_sql);
                bindCids(stmt, cidList);
                stmt.execute();
                stmt.close();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Passing "" means user_id_table is cleared too, because only the name "wnc" spares it.
     */
    public void clearAllData(Context ctx) {
        deleteAllData(ctx, "");
    }

    /**
     * SQLite parameters are numbered from 1, so list entry i binds to index i + 1. The list must
     * be in the same order as the markers built by the caller.
     */
    private static void bindCids(SQLiteStatement stmt, ArrayList<String> cidList) {
        for (int i = 0; i < cidList.size(); i++) {
            // A null entry binds SQL NULL. Under SQL rules, NOT IN with a NULL in its list is
            // never true, so such a statement matches no rows.
            if (cidList.get(i) == null) {
                stmt.bindNull(i + 1);
            } else {
                stmt.bindString(i + 1, cidList.get(i));
            }
        }
    }

    /**
     * This Method is to delete data from db.
     *
     * @param ctx
     * @param name
     */
    public void deleteAllData(Context ctx, String name) {
        // Clears every listed table that exists. Each step is guarded by tableExists, and the
        // first exception stops the rest and is reported.
        try {
            if (tableExists("data")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM data;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("video_downloading_table")) {
                SQLiteStatement stmt20 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM video_downloading_table;");
                stmt20.execute();
            }
            if (tableExists("quiz_attempt_count_table")) {
                SQLiteStatement stmt21 = DatabaseHolder.getDatabase().compileStatement(" DELETE  FROM quiz_attempt_count_table;");
                stmt21.execute();
            }
            if (tableExists("quiz_answers_table")) {
                SQLiteStatement stmt23 = DatabaseHolder.getDatabase().compileStatement(" DELETE  FROM quiz_answers_table;");
                stmt23.execute();
            }
            if (tableExists("seamless_data_table")) {
                SQLiteStatement stmt2 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM seamless_data_table;");
                stmt2.execute();
            }
            // When name is "wnc", user_id_table keeps its rows while every other table is emptied.
            if (tableExists("user_id_table") && !name.equals("wnc")) {
                SQLiteStatement stmt4 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM user_id_table;");
                stmt4.execute();
            }
            if (tableExists("pending_access_table")) {
                SQLiteStatement stmt7 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_access_table;");
                stmt7.execute();
            }
            if (tableExists("settings_table")) {
                SQLiteStatement stmt8 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM settings_table;");
                stmt8.execute();
            }
            if (tableExists("meta_data_table")) {
                SQLiteStatement metaTable = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM meta_data_table;");
                metaTable.execute();
            }
            if (tableExists("notifications_table")) {
                SQLiteStatement stmt14 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                stmt14.execute();
            }
            if (tableExists("offlline_days_table")) {
                SQLiteStatement stmt13 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM offlline_days_table;");
                stmt13.execute();
            }

            if (tableExists("file_uploading_table")) {
                SQLiteStatement stmt13 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM file_uploading_table;");
                stmt13.execute();
            }
            if (tableExists("sent_draft_table")) {
                SQLiteStatement stmt14 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM sent_draft_table;");
                stmt14.execute();
            }
            if (tableExists("bookmark_table")) {
                SQLiteStatement stmt11 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM bookmark_table;");
                stmt11.execute();
            }
            if (tableExists("notifications_table")) {
                SQLiteStatement stmt12 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                stmt12.execute();
                stmt12.close();
            }
            if (tableExists("cache_table")) {
                SQLiteStatement stmt25 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM cache_table;");
                stmt25.execute();
            }
            if (tableExists("knowledge_feeds_table")) {
                SQLiteStatement stmt26 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM knowledge_feeds_table;");
                stmt26.execute();
                stmt26.close();
            }
            if (tableExists("saveToDownloads")) {
                SQLiteStatement stmt27 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM saveToDownloads;");
                stmt27.execute();
                stmt27.close();
            }
            if (tableExists("tempCacheLongJSON")) {
                SQLiteStatement stmt28 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM tempCacheLongJSON;");
                stmt28.execute();
                stmt28.close();
            }
            if (tableExists("reshareAuthorList_table")) {
                SQLiteStatement stmt30 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM reshareAuthorList_table;");
                stmt30.execute();
                stmt30.close();
            }
            if (tableExists("pending_inbox_notifications_table")) {
                SQLiteStatement stmt33 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_inbox_notifications_table;");
                stmt33.execute();
                stmt33.close();
            }
            if (tableExists("pending_notifications_table")) {
                SQLiteStatement stmt29 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_notifications_table;");
                stmt29.execute();
                stmt29.close();
            }
            if (tableExists("inbox_cache_table")) {
                SQLiteStatement stmt31 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM inbox_cache_table;");
                stmt31.execute();
                stmt31.close();
            }
            if (tableExists("pending_zip_downloaded_notifications_table")) {
                SQLiteStatement stmt32 = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_zip_downloaded_notifications_table;");
                stmt32.execute();
                stmt32.close();
            }
            if (tableExists("app_notification_table")) {
                SQLiteStatement app_notification_table = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM app_notification_table;");
                app_notification_table.execute();
                app_notification_table.close();
            }
            if (tableExists("download_sync_table")) {
                SQLiteStatement download_sync_table = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM download_sync_table;");
                download_sync_table.execute();
                download_sync_table.close();
            }
            if (tableExists("mpin_table")) {
                SQLiteStatement download_sync_table = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM mpin_table;");
                download_sync_table.execute();
                download_sync_table.close();
            }
            if (tableExists("al_new_table")) {
                SQLiteStatement download_sync_table = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM al_new_table;");
                download_sync_table.execute();
                download_sync_table.close();
            }
            if (tableExists("old_custom_homescreen_table")) {
                SQLiteStatement custom_homescreen_table = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM old_custom_homescreen_table;");
                custom_homescreen_table.execute();
                custom_homescreen_table.close();
            }
            if (tableExists("raw_app_meta_table")) {
                SQLiteStatement app_meta_table = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM raw_app_meta_table;");
                app_meta_table.execute();
                app_meta_table.close();
            }
            if (tableExists("raw_inbox_data_table")) {
                SQLiteStatement raw_inbox_data_table = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM raw_inbox_data_table;");
                raw_inbox_data_table.execute();
                raw_inbox_data_table.close();
            }
            if (tableExists("microapp_local_storage_table")) {
                SQLiteStatement microapp_local_storage_table = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM microapp_local_storage_table;");
                microapp_local_storage_table.execute();
                microapp_local_storage_table.close();
            }
            if (tableExists("offline_sync_table")) {
                SQLiteStatement offline_sync_table = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM offline_sync_table;");
                offline_sync_table.execute();
                offline_sync_table.close();
            }
            // Clearing this table goes through deleteCouchDbDetails instead of a direct DELETE.
            if (tableExists("couch_db_details_table")) {
                deleteCouchDbDetails();
            }
        } catch (Exception ex) {
            Utils.reportError(555, "deleteAllDataFromDB() Exception Message:" + ex.toString(), AppState.getInstance().getDeviceId(ctx), ctx, ex);
            Utils.logException(ex, "", "");

        }
    }

    /**
     * This Method is used to save notification data.
     *
     * @param notificationsVO
     * @param checkDuplicate
     */

    public void saveNotification(NotificationsVO notificationsVO, boolean checkDuplicate) {
        try {
            // If checkDuplicate is set and the _cid is already stored, no new row is inserted. An
            // existing row is rewritten only when one with the same desc, ignoring case, is found.
            // Otherwise the notification is dropped.
            if (checkDuplicate && existsInTable(notificationsVO.getId(), "notifications_table", "_cid")) {
                NotificationsVO vo = findDuplicateNotification(notificationsVO);
                if (vo != null) {
                    updateNotification(vo.getUniqueId(), vo);
                }
            } else {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("INSERT INTO notifications_table(_cid, notification_vo) values (?,?)");
                JSONSerializer jzr = new JSONSerializer();
                String jsonDesc = jzr.deepSerialize(notificationsVO);
                jsonDesc = jsonDesc.replaceAll("'", "''");
                stmt.bindString(1, notificationsVO.getId());
                stmt.bindString(2, jsonDesc);
                stmt.execute();
                stmt.close();

                // The new row's _id is read straight after the insert. last_insert_rowid reports
                // the latest insert on this connection, so another insert in between would give
                // the wrong id.
                int uid = getInstance().getLastInsertId("notifications_table");
                notificationsVO.setUniqueId(uid);
                // The JSON saved by the insert had no uniqueId. This rewrite stores it again with
                // the row's own _id inside.
                updateNotification(notificationsVO.getUniqueId(), notificationsVO);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * This Method is used to update notification data.
     *
     * @param uid
     * @param notificationsVO
     */
    public void updateNotification(int uid, NotificationsVO notificationsVO) {
        // uid selects the row by its _id, not by _cid, so only that one row is rewritten even when
        // several share a _cid.
        try {
            JSONSerializer jzr = new JSONSerializer();
            String jsonDesc = jzr.deepSerialize(notificationsVO);
            jsonDesc = jsonDesc.replaceAll("'", "''");
            SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("UPDATE notifications_table SET notification_vo = '" + jsonDesc + "' WHERE _id = " + uid + ";");
            stmt.execute();
            stmt.close();

            getNotifications(notificationsVO.getId());
        } catch (Exception ex) {
            Utils.logException(ex, "", "");

        }
    }

    /**
     * This Method is to return last inserted id.
     *
     * @param tablename
     * @return
     */
    public int getLastInsertId(String tablename) {
        // tablename does not affect the query. The value is whatever row id SQLite last assigned
        // on this connection, in any table. It is 0 on failure.
        Cursor iterator = null;
        int last_id = 0;
        try {

            iterator = DatabaseHolder.getDatabase().rawQuery("SELECT last_insert_rowid()", null);

            if (iterator.moveToFirst()) {
                do {
                    last_id = Integer.parseInt(iterator.getString(0));
                } while (iterator.moveToNext());
            }
        } catch (Exception ex) {
            System.out.println(logTag + " :" + ex);
        } finally {
            if (iterator != null) {
                iterator.close();
            }
        }
        return last_id;
    }

    /**
     * This Method is to find for duplicate notification.
     *
     * @param latestNotificationsVO
     * @return
     */
    public NotificationsVO findDuplicateNotification(NotificationsVO latestNotificationsVO) {
        try {
            // Rows are compared by desc, ignoring case, among all rows sharing this _cid. The
            // first match wins.
            if (existsInTable(latestNotificationsVO.getId(), "notifications_table", "_cid")) {
                ArrayList<NotificationsVO> notificationsVOList = getNotifications(latestNotificationsVO.getId());
                for (int i = 0; i < notificationsVOList.size(); i++) {
                    NotificationsVO notificationsVO = notificationsVOList.get(i);
                    if (notificationsVO.getDesc().equalsIgnoreCase(latestNotificationsVO.getDesc())) {
                        // The argument itself is changed and returned, carrying the stored row's
                        // uniqueId, so the caller's object now points at the existing row.
                        latestNotificationsVO.setUniqueId(notificationsVO.getUniqueId());
                        return latestNotificationsVO;
                    }
                }

            }
        } catch (Exception ex) {
            // Any failure, including a null desc on either side, ends up here and the method
            // returns null as if no duplicate existed.
            System.out.println(ex.toString());
        }
        return null;
    }

}
