/*
 * Provides the app's local reads and writes against the SQLCipher database returned by
 * DatabaseHolder.getDatabase(), through the lazily created singleton from getInstance(). Most
 * methods open their own cursor or compiled statement, close it before returning and catch their
 * own exceptions, so a failure usually surfaces as a default such as null, an empty string, -1, 0
 * or an empty list rather than as a thrown error. Structured objects are stored as JSON text
 * written with flexjson serializers and read back with deserializers. Keyed rows are mostly
 * written with an exists-then-insert-or-update pattern built on existsInTable, existsInTable2 and
 * rowExists. Bulk cleanups such as deleteAllData and deleteOldDataOnMigration check tableExists
 * before each DELETE so that absent tables are skipped, and the micro app storage methods report
 * their outcomes through Cordova callback contexts.
 */
package app.db;
import android.content.Context;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.MetaVO;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;
import org.json.JSONObject;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.UploadedVO;
import java.util.ArrayList;
import net.sqlcipher.SQLException;
import org.json.JSONArray;
import com.icicipru.iSmartQuotes.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import java.util.LinkedList;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.vo.KnowledgeFeedReshareAuthors;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import java.util.List;
import com.cysaro.dronalite.vo.LongJsonVO;
import java.util.ConcurrentModificationException;
import net.sqlcipher.database.SQLiteDatabase;
import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.Utils.DownloadUploadUtils;
import com.cysaro.dronalite.vo.AppNotificationVO;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.UploadSyncVo;
import org.apache.cordova.CallbackContext;
import android.content.ContentValues;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.OfflineSyncVO;
import com.google.gson.Gson;

/**
 * Manager class for all Database operations.
 */
public class LocalDataStore {

    /**
     * The single shared instance, created on the first call to getInstance. The class keeps no
     * other mutable state, so all data lives in the database.
     */
    private static LocalDataStore instance = null;
    /**
     * Prefix for the console messages printed by many catch blocks; it is the class's simple name.
     */
    private final String logTag = LocalDataStore.class.getSimpleName();

    /**
     * Private so that callers go through getInstance. Several methods also call getInstance()
     * internally, which returns this same object.
     */
    private LocalDataStore() {

    }

    /**
     * Synchronized so that two threads calling for the first time cannot each create an instance.
     * After the first call the null check is false and the existing object is returned.
     */
    public static synchronized LocalDataStore getInstance() {
        if (instance == null) {
            instance = new LocalDataStore();
        }

        return instance;
    }

    /**
     * Reports whether any row of tableName has primaryColumnName equal to primaryValue. The table
     * and column names are spliced into the SQL text while the value is bound as a parameter, so
     * the names must be literal identifiers. It returns false both when no row matches and when
     * the query throws, for example on an absent table. Many save methods use it to choose between
     * INSERT and UPDATE.
     */
    public Boolean existsInTable(String primaryValue, String tableName, String primaryColumnName) {
        Cursor cursor = null;
        try {

            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT " + primaryColumnName + " FROM " + tableName + " WHERE " + primaryColumnName + " = ?;", new String[]{primaryValue});


            // moveToFirst is true only when at least one row came back; the column value itself is
            // never read.
            if (cursor.moveToFirst()) {
                return true;
            }

        } catch (Exception e) {
            System.out.println(this.logTag + " :" + e);
        } finally {
            // The finally block also runs after the early return above, so the cursor is closed on
            // both paths.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Reads the single meta row stored with _id 1 and turns its JSON back into a MetaVO. When the
     * row is absent or the JSON cannot be parsed, the empty MetaVO created here is returned
     * instead of null.
     */
    public MetaVO getMetaData() {
        Cursor cursor = null;
        MetaVO metaVO = new MetaVO();
        // The deserializer is untyped, so the result class comes from the class names flexjson
        // records in the JSON by default, which saveMetaData and saveMetaData2 write.
        JSONDeserializer deserializer = new JSONDeserializer();
        try {

            cursor = DatabaseHolder.getDatabase().rawQuery("select _id , meta_data_array from meta_data_table where _id = 1;", null);

            if (cursor.moveToFirst()) {
                do {
                    String metaData;
                    metaData = cursor.getString(1);

                    // Column index 1 is meta_data_array, the second column of the explicit select
                    // list. If several rows matched, the last one read would win.
                    metaVO = (MetaVO) deserializer.deserialize(metaData);
                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            System.out.println(this.logTag + " :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return metaVO;
    }

    /**
     * Marks every still-unclicked row in pending_notifications_table as clicked without deleting
     * it. countUnclickedNotifications then drops to zero, while countPendingNotifications, which
     * counts all rows, is unchanged.
     */
    public void clearPendingNotifications() {
        try {
            SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("UPDATE pending_notifications_table SET _IsClicked = 1 WHERE _IsClicked = 0 ;");

            sql.execute();
            sql.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Unlike the previous method this has no WHERE clause, so every inbox row is set to clicked
     * and the rows remain. clearPendingInboxNotifications2 is the variant that deletes them.
     */
    public void clearPendingInboxNotifications() {
        try {
            SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("UPDATE pending_inbox_notifications_table SET _IsClicked = 1;");

            sql.execute();
            sql.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Sets every zip-downloaded notification to clicked. This empties the results of
     * countUnclickedZipDownloadedNotifications and getUnclickedZipDownloadedMessages, which both
     * filter on _IsClicked = 0.
     */
    public void clearPendingZipNotifications() {
        try {
            SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("UPDATE pending_zip_downloaded_notifications_table SET _IsClicked = 1;");

            sql.execute();
            sql.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Removes every stored raw app meta row. Because insertRawAppMeta appends rather than
     * replaces, calling this first keeps the table at one row, so getRawAppMeta has only one row
     * to choose from.
     */
    public void deleteRawAppMeta() {
        try {
            String sql = "DELETE FROM raw_app_meta_table;";
            SQLiteStatement rawAppMetaStmt = DatabaseHolder.getDatabase().compileStatement(sql);
            rawAppMetaStmt.execute();
            rawAppMetaStmt.close();

        } catch (Exception e) {
            logDbError(e, "deleteRawAppMetaFromDb");
        }

    }

    /**
     * Same role for the raw inbox table: it empties the table so that the next insertRawInboxData
     * leaves a single row for getRawInboxData to read.
     */
    public void deleteRawInboxData() {
        try {
            String sql = "DELETE FROM raw_inbox_data_table;";
            SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement(sql);
            stmt.execute();
            stmt.close();

        } catch (Exception e) {
            logDbError(e, "deleteRawInboxDataFromDb");
        }

    }

    /**
     * Stores the whole JSON object as its text form in a new row. There is no existence check, so
     * repeated calls without deleteRawAppMeta accumulate rows.
     */
    public void insertRawAppMeta(JSONObject appMeta) {

        try {
            String sql = "INSERT INTO raw_app_meta_table(app_meta_json) values (?)";

            SQLiteStatement rawAppMetaStmt = DatabaseHolder.getDatabase().compileStatement(sql);
            // A null appMeta fails at toString and the catch logs it, leaving the table untouched.
            rawAppMetaStmt.bindString(1, appMeta.toString());
            rawAppMetaStmt.execute();
            rawAppMetaStmt.close();

        } catch (Exception e) {
            logDbError(e, "insertRawAppMetaInDb");
        }
    }

    /**
     * Returns the JSON from the last row the unordered scan yields, or an empty JSONObject when
     * the table is empty. If a row's text is not valid JSON, the exception ends the loop and the
     * object parsed from an earlier row, or the empty one, is returned.
     */
    public JSONObject getRawAppMeta() {
        JSONObject appMeta = new JSONObject();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM raw_app_meta_table ;";
            cursor = DatabaseHolder.getDatabase().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    // The column is looked up by name, so this read does not depend on the column
                    // order of SELECT *.
                    String app_meta_json = cursor.getString(cursor.getColumnIndex("app_meta_json"));
                    JSONObject appMetaObj = new JSONObject(app_meta_json);
                    appMeta = appMetaObj;

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            logDbError(e, "getRawAppMetaFromDb");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return appMeta;
    }

    /**
     * Appends the inbox JSON as text with no existence check; pair it with deleteRawInboxData to
     * keep a single row.
     */
    public void insertRawInboxData(JSONObject inboxData) {
        try {
            String sql = "INSERT INTO raw_inbox_data_table(inbox_data_json) values (?)";

            SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement(sql);
            stmt.bindString(1, inboxData.toString());
            stmt.execute();
            stmt.close();

        } catch (Exception e) {
            logDbError(e, "insertRawInboxDataInDb");
        }
    }

    /**
     * Mirror of getRawAppMeta for inbox data. The last row read wins, an empty table gives an
     * empty JSONObject, and unparsable text stops the loop with the earlier result kept.
     */
    public JSONObject getRawInboxData() {
        JSONObject inboxData = new JSONObject();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM raw_inbox_data_table ;";
            cursor = DatabaseHolder.getDatabase().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    String inbox_data_json = cursor.getString(cursor.getColumnIndex("inbox_data_json"));
                    JSONObject inboxDataObj = new JSONObject(inbox_data_json);
                    inboxData = inboxDataObj;
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            logDbError(e, "getRawInboxDataFromDb");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return inboxData;
    }

    /**
     * Flags every app notification whose _nid equals nid as clicked, so getAppNotifications no
     * longer returns it. The int is placed directly in the SQL text.
     */
    public void markAppNotificationClicked(int nid) {
        try {
            SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("UPDATE app_notification_table SET _IsClicked = 1 WHERE _nid = " + nid + ";");

            sql.execute();
            sql.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Flags all notifications of one app as clicked. The id is bound as a parameter. For a null
     * appId the bound NULL makes the test _appid = NULL, which SQL never treats as true, so no row
     * changes.
     */
    public void markAppNotificationClickedByAppId(String appId) {
        try {
            SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("UPDATE app_notification_table SET _IsClicked = 1 WHERE _appid = ?;");
            if (appId == null) {
                sql.bindNull(1);
            } else {
                sql.bindString(1, appId);
            }

            sql.execute();
            sql.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }


    /**
     * Looks up the channel id stored for a device and returns an empty string when the device has
     * no row. Errors are printed and also sent through Utils.reportError with code 555 and the
     * device id, which is why this lookup, unlike the token getters, needs a Context.
     */
    public String getChannelId(String mac, Context context) {
        String channel_id = "";
        Cursor cursor = null;

        try {

            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT channel_id FROM user_id_table WHERE device_id = ?;", new String[]{mac});


            if (cursor.moveToFirst()) {
                do {
                    // If several rows share the device id the last one read wins. A NULL column
                    // yields null rather than the empty default.
                    channel_id = cursor.getString(0);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            System.out.println(this.logTag + " :" + e);
            Utils.reportError(555, "GetChannel_Id() Exception Message:" + e.toString(), mac, context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return channel_id;
    }

    /**
     * Same lookup for the channel column. Its fallback when no row exists or the query fails is a
     * fixed string literal rather than an empty string, and errors are reported the same way as in
     * getChannelId.
     */
    public String getChannel(String mac, Context context) {
        String channel = "drona5_team1496";
        Cursor cursor = null;

        try {

            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT channel FROM user_id_table WHERE device_id = ?;", new String[]{mac});


            if (cursor.moveToFirst()) {
                do {
                    channel = cursor.getString(0);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            System.out.println(this.logTag + " :" + e);
            Utils.reportError(555, "GetChannel() Exception Message:" + e.toString(), mac, context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return channel;
    }

    /**
     * Returns the user id for a device, or null when no row exists or the query fails, so callers
     * must handle null.
     */
    public String getUserId(String mac) {
        String user_id = null;
        Cursor cursor = null;

        try {

            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT user_id FROM user_id_table WHERE device_id = ?;", new String[]{mac});

            if (cursor.moveToFirst()) {
                do {
                    user_id = cursor.getString(0);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return user_id;
    }

    /**
     * Reads the access token for a device, or null when absent or on error. Tokens are written by
     * saveAccessToken and saveUserRegistrationWithToken.
     */
    public String getAccessToken(String mac) {
        String token = null;
        Cursor cursor = null;

        try {

            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT access_token FROM user_id_table WHERE device_id = ?;", new String[]{mac});

            if (cursor.moveToFirst()) {
                do {
                    token = cursor.getString(0);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {

            Utils.logException(e, "", "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return token;
    }

    /**
     * Reads the refresh token for a device, or null when absent or on error; it is written
     * together with the access token.
     */
    public String getRefreshToken(String mac) {
        String refresh_token = null;
        Cursor cursor = null;

        try {

            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT refresh_token FROM user_id_table WHERE device_id = ?;", new String[]{mac});

            if (cursor.moveToFirst()) {
                do {
                    refresh_token = cursor.getString(0);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {

            Utils.logException(e, "", "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return refresh_token;
    }

    // Inserts the meta data row on the first save, otherwise updates the stored row.
    public void saveMetaData(MetaVO metaVO) {
        try {
            // On the first save the channel on the caller's MetaVO is blanked before serializing,
            // so the caller's own object changes too. Later saves go through saveMetaData2 and
            // store the channel as given. A null user VO throws here and the catch logs it, with
            // nothing saved.
            if (isMetaDataStored() == false) {
                metaVO.getUserVO().setChannel("");
                JSONSerializer serializer = new JSONSerializer();
                String sql = "INSERT INTO meta_data_table(_id, meta_data_array) values (?,?)";
                SQLiteStatement metaDataStmt = DatabaseHolder.getDatabase().compileStatement(sql);
                String serializedMetaData = serializer.deepSerialize(metaVO);
                // The row is inserted with _id 1 explicitly because getMetaData, isMetaDataStored
                // and saveMetaData2 all address that id.
                metaDataStmt.bindLong(1, 1);
                metaDataStmt.bindString(2, serializedMetaData);
                metaDataStmt.execute();
                metaDataStmt.close();
            } else {

                saveMetaData2(metaVO);

            }


        } catch (Exception e) {
            logDbError(e, "insertMetaData");
        }

    }


    /**
     * True when the row with _id 1 exists, whatever its content. A failed query is logged and
     * reported as false, which makes saveMetaData take its insert branch.
     */
    public boolean isMetaDataStored() {
        boolean noAvail = false;
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT meta_data_array FROM meta_data_table WHERE _id = 1;", null);
            noAvail = cursor.moveToFirst();
        } catch (Exception e) {
            logDbError(e, "isMetaDATAinDB");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return noAvail;
    }

    /**
     * Overwrites the JSON in row 1. If that row does not exist the UPDATE changes nothing, so
     * first-time saves must go through saveMetaData.
     */
    public void saveMetaData2(MetaVO meta) {
        try {
            JSONSerializer serializer = new JSONSerializer();
            String metaArray = serializer.deepSerialize(meta);
            SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE meta_data_table SET meta_data_array = ? WHERE _id = 1;");
            // String.valueOf returns a String argument unchanged, or the text null for a null
            // reference, so bindString never receives null here.
            statement.bindString(1, String.valueOf(metaArray));
            statement.execute();
            statement.close();
        } catch (Exception e) {
            logDbError(e, "updateMetaData");
        }
    }

    /**
     * Returns every notification stored for the given _cid, newest first because rows are ordered
     * by descending _id. A row that fails to deserialize ends the loop, and the rows read before
     * it are still returned.
     */
    public ArrayList<NotificationsVO> getNotifications(String userId) {
        ArrayList<NotificationsVO> result = new ArrayList<>();
        JSONDeserializer<NotificationsVO> ser = new JSONDeserializer<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("select _id , _cid , notification_vo from "
                    + "notifications_table" + " where _cid = ? order by _id desc ;", new String[]{String.valueOf(userId)});
            if (cursor.moveToFirst()) {
                do {
                    // Column index 2 is notification_vo in the explicit select list.
                    String o = cursor.getString(2);
                    result.add(ser.deserialize(o));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            logDbError(e, "loadNotifications");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes all notifications for one _cid. Only SQLException is caught and it is dropped
     * without logging; any other exception reaches the caller.
     */
    public void deleteNotifications(String cid) {
        try {
            // delete notification only if the table exists
            if (tableExists("notifications_table")) {
                String sql  = "DELETE  FROM notifications_table WHERE _cid = ?;";
                SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(sql);
                statement.bindString(1, String.valueOf(cid));
                statement.execute();
                statement.close();
            }
        } catch (SQLException e) {
            // ignored
        }
    }

    /**
     * Checks sqlite_master for an entry whose tbl_name matches. Index and trigger entries name
     * their table there as well, and DISTINCT folds them together, so any positive count means the
     * table exists. A failed query yields false.
     */
    public boolean tableExists(String tableName) {
        boolean verificationRes = false;
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                    new String[]{String.valueOf(tableName)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    verificationRes = true;
                }
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return verificationRes;
    }

    /**
     * Replaces the serialized DataVO for an existing _cid in the data table. A null, empty or
     * single-space cid is skipped without error, and a cid with no row changes nothing, so new
     * content must go through saveData.
     */
    public void updateData(String cid, DataVO data) {
        try {
            if (!((cid == null) || cid.equals("") || cid.equals(" "))) {
                JSONSerializer serializer = new JSONSerializer();
                String dataArray = serializer.deepSerialize(data);
                SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE " + "data" + " SET dataarray = ?"
                        + " WHERE _cid = ?;");
                statement.bindString(1, String.valueOf(dataArray));
                statement.bindString(2, cid);
                statement.execute();
                statement.close();
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Overwrites the stored attempt count for a quiz id, skipping null, empty and single-space
     * ids. The row must already exist from insertQuizAttempt. The count is an int written straight
     * into the SQL text.
     */
    public void updateQuizAttemptCount(String cid, int count) {
        try {
            if (!((cid == null) || cid.equals("") || cid.equals(" "))) {
                SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE " + "quiz_attempt_count_table" + " SET attempt_count = "
                        + "" + count + " WHERE _cid = ?;");
                statement.bindString(1, cid);
                statement.execute();
                statement.close();
            }
        } catch (Exception e) {
            Utils.logException(e, "updateQuizAttemptCount", "DBManager");
        }
    }

    /**
     * Replaces the stored answers for a question. The id is stored with every underscore turned
     * into x, the same mapping that insertQuizAnswers and getSelectedAnswers apply, so all three
     * reach one row: for example q_12_a becomes qx12xa. Ids that differ only by underscore versus
     * x therefore share a row.
     */
    public void updateQuizAnswers(String qcid, JSONArray answers) {
        try {
            String questionCid = qcid.replace("_", "x");
            if (!((questionCid == null) || questionCid.equals("") || questionCid.equals(" "))) {
                SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE " + "quiz_answers_table" + " SET answers_selected = ? WHERE question_cid = ? ;");
                statement.bindString(1, answers.toString());
                statement.bindString(2, questionCid.toString());
                statement.execute();
                statement.close();
            }
        } catch (Exception e) {
            Utils.logException(e, "updateQuizAnswersTable", "DBManager");
        }
    }

    /**
     * Renames a data row's _cid and replaces its JSON in one statement, so the row is never seen
     * with the new id and the old content. If no row has cidOld, nothing changes.
     */
    public void updateDataWithCid(String cidOld, String cidNew, DataVO data) {
        try {
            JSONSerializer serializer = new JSONSerializer();
            String dataArray = serializer.deepSerialize(data);
            SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE " + "data" + " SET _cid = ?"
                    + ",dataarray = ? WHERE _cid = ?;");
            statement.bindString(1, String.valueOf(cidNew));
            statement.bindString(2, dataArray);
            statement.bindString(3, String.valueOf(cidOld));
            statement.execute();
            statement.close();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Returns the uploading flag of the UploadedVO saved for a cid by saveUploadingFile. A missing
     * row or unreadable JSON gives false.
     */
    public boolean isFileUploading(String cid) {
        boolean result = false;
        Cursor cursor = null;
        try {
            JSONDeserializer<UploadedVO> ser = new JSONDeserializer<>();
            cursor = DatabaseHolder.getDatabase().rawQuery("select * from " + "file_uploading_table" + " WHERE _cid = ?;",
                    new String[]{String.valueOf(cid)});
            if (cursor.moveToFirst()) {
                // Index 1 of SELECT * is taken as the JSON column, which ties this read to the
                // table's column order; getUploadedVO names its columns instead.
                String ob = cursor.getString(1);
                result = ser.deserialize(ob).isUploading();
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes rows by one column value. When the table is data, in any letter case, it also drops
     * the matching video download row so that the download list does not point at deleted content.
     * The recursive call passes video_downloading_table, so it does not recurse a second time.
     */
    public void deleteEntry(String cid, String table, String columnName) {
        try {
            deleteRow(cid, table, columnName);
            // If a data row is deleted, delete the corresponding row in the video download table.
            if (table.equalsIgnoreCase("data") && existsInTable(cid, "video_downloading_table", "_videocid")) {
                deleteEntry(cid, "video_downloading_table", "_videocid");
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Inserts a sent draft for the VO's cid or, if one exists, rewrites its JSON and its type with
     * two separate updates. The type string is what getSentDrafts filters on.
     */
    public void saveSentDraft(UploadedVO upLoaded, String sourceName) {
        try {
            Boolean exists;
            JSONSerializer serializer = new JSONSerializer();
            String dataArray = serializer.deepSerialize(upLoaded);
            exists = existsInTable(upLoaded.getCid(), "sent_draft_table", "_cid");
            if (!exists) {
                SQLiteStatement insertstmtennotification = DatabaseHolder.getDatabase().compileStatement("INSERT INTO " + "sent_draft_table" + "(_cid, type, dataarray) values (?,?,?)");
                insertstmtennotification.bindString(1, upLoaded.getCid());
                insertstmtennotification.bindString(2, sourceName);
                insertstmtennotification.bindString(3, dataArray);
                insertstmtennotification.execute();
                insertstmtennotification.close();
            } else {
                updateColumn(upLoaded.getCid(), dataArray, "sent_draft_table", "dataarray", "_cid");
                updateColumn(upLoaded.getCid(), sourceName, "sent_draft_table", "type", "_cid");
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Insert-or-update of the serialized UploadedVO keyed by its cid. isFileUploading,
     * getUploadedList and getUploadedVO read the same JSON back.
     */
    public void saveUploadingFile(UploadedVO upLoaded) {
        try {
            Boolean exists;
            JSONSerializer serializer = new JSONSerializer();
            String dataArray = serializer.deepSerialize(upLoaded);
            exists = existsInTable(upLoaded.getCid(), "file_uploading_table", "_cid");
            if (!exists) {
                SQLiteStatement insertstmtennotification = DatabaseHolder.getDatabase().compileStatement("INSERT INTO " + "file_uploading_table" + "(_cid, dataarray) values (?,?)");
                insertstmtennotification.bindString(1, upLoaded.getCid());
                insertstmtennotification.bindString(2, dataArray);
                insertstmtennotification.execute();
                insertstmtennotification.close();
            } else {
                updateColumn(upLoaded.getCid(), dataArray, "file_uploading_table", "dataarray", "_cid");
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * True only when the stored status_download text equals true in any letter case. A missing row
     * leaves the empty default and gives false. Statuses are written as strings by
     * insertVideoDownload and updateDownloadProgress.
     */
    public boolean isVideoDownloading(String videoCid) {
        String result = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT " + "status_download" + " FROM " + "video_downloading_table" + " WHERE " + "_videocid" + " = ?;",
                    new String[]{String.valueOf(videoCid)});
            if (cursor.moveToFirst()) {
                do {
                    result = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result.equalsIgnoreCase("true");
    }

    /**
     * Detects a download that stopped part way: status text false with a percentage strictly
     * between 0 and 100. For example, status false at 45 gives true, at 0 or 100 gives false, and
     * status true at 45 gives false.
     */
    public boolean isVideoDownloadIncomplete(String videoCid) {
        String res = "";
        String percentage = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT " + "status_download" + "," + "percentage_download" +
                    " FROM " + "video_downloading_table" + " WHERE " + "_videocid" + " = ?", new String[]{String.valueOf(videoCid)});
            if (cursor.moveToFirst()) {
                do {
                    res = cursor.getString(0);
                    percentage = cursor.getString(1);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int percCompleted = 0;
        // An empty or absent percentage counts as 0, which makes the result false.
        if (percentage != null && !percentage.isEmpty()) {
            percCompleted = Integer.parseInt(percentage);
        }
        if (res.equalsIgnoreCase("false") && percCompleted > 0 && percCompleted < 100) {
            return true;
        }
        return false;
    }

    /**
     * Writes progress and status together for one video. String.valueOf turns a null argument into
     * the text null, so a null never reaches bindString but is stored as that text.
     */
    public void updateDownloadProgress(String videoCid, String percentage, String status) {
        try {
            SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE " + "video_downloading_table" + " SET "
                    + "percentage_download" + " = ?"
                    + " , " + "status_download" + " = ? WHERE " + "_videocid" + " = ?;");
            statement.bindString(1, String.valueOf(percentage));
            statement.bindString(2, String.valueOf(status));
            statement.bindString(3, String.valueOf(videoCid));
            statement.execute();
            statement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Records the download task id, local file path and source URL for a video. Until this runs,
     * insertVideoDownload has left task id 0 and an empty path. The task id is an int placed
     * directly in the SQL.
     */
    public void setDownloadTaskDetails(String videoCid, int taskId, String filePath, String videoURL) {
        try {
            SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE " + "video_downloading_table" + " SET "
                    + "download_task_id" + " = "
                    + taskId + ", "
                    + "download_location_path" + " = ?, "
                    + "download_url" + " = ?" +
                    " WHERE " + "_videocid" + " = ?;");
            statement.bindString(1, String.valueOf(filePath));
            statement.bindString(2, String.valueOf(videoURL));
            statement.bindString(3, String.valueOf(videoCid));
            statement.execute();
            statement.close();
        } catch (Exception e) {
            Utils.logException(e, "insertDownloadTaskDetails", LocalDataStore.class.getSimpleName());
        }
    }

    /**
     * Returns the stored task id, or 0 when no row exists. The value is read as text and parsed; a
     * parse failure is logged and leaves the value from an earlier row, or 0.
     */
    public int getDownloadTaskId(String videoCid) {
        int taskId = 0;
        String result = "";
        Cursor res = null;
        try {
            res = DatabaseHolder.getDatabase().rawQuery("SELECT " + "download_task_id" + " FROM " + "video_downloading_table" + " WHERE " + "_videocid" + " = ?;",
                    new String[]{String.valueOf(videoCid)});
            if (res.moveToFirst()) {
                do {
                    result = res.getString(0);
                    taskId = Integer.parseInt(result);
                } while (res.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "getDownloadTaskId", LocalDataStore.class.getSimpleName());
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return taskId;
    }

    /**
     * Returns the source URL saved by setDownloadTaskDetails, or an empty string when no row
     * exists. The insert methods do not set download_url, so before the task details are saved the
     * result depends on the column's default and may be null.
     */
    public String getDownloadUrl(String videoCid) {
        String url = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT " + "download_url" + " FROM " + "video_downloading_table" + " WHERE " + "_videocid" + " = ?;",
                    new String[]{String.valueOf(videoCid)});
            if (cursor.moveToFirst()) {
                do {
                    url = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "getDownloadURL", LocalDataStore.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return url;
    }

    /**
     * Returns the local path saved for a video. Right after insertVideoDownload this is the empty
     * string that method binds, and a missing row also yields an empty string.
     */
    public String getDownloadPath(String videoCid) {
        String path = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT " + "download_location_path" + " FROM " + "video_downloading_table" + " WHERE " + "_videocid" + " = ?;",
                    new String[]{String.valueOf(videoCid)});
            if (cursor.moveToFirst()) {
                do {
                    path = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e, "getDownloadPath", LocalDataStore.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Moves a video download row to a new id. deleteEntry and the NOT IN cleanups match data _cid
     * against _videocid, so the two must be renamed together to stay linked. Nothing changes if
     * the old id has no row.
     */
    public void updateVideoCid(String oldVideoCid, String newVideoCid) {
        try {
            SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE " + "video_downloading_table" + " SET "
                    + "_videocid" + " = ? WHERE " + "_videocid" + " = ?;");
            statement.bindString(1, String.valueOf(newVideoCid));
            statement.bindString(2, String.valueOf(oldVideoCid));
            statement.execute();
            statement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

	// returns false when a notification stored for this cid already has the given description
	public boolean isDescriptionUnique(String videocid, String description) {
		if(existsInTable(videocid, "notifications_table", "_cid")) {
			ArrayList<NotificationsVO> nVO = getNotifications(videocid);
			// Compares case-insensitively against each stored description; when all differ, the
			// check at the last index returns true. If rows exist but getNotifications yields an
			// empty list, for instance after a deserialize failure, the loop is skipped and false
			// is returned.
			for(int i = 0; i < nVO.size(); i++){
				if(nVO.get(i).getDesc().equalsIgnoreCase(description)){
					return false;
				} else if(i== nVO.size() -1){
					return true;
				}
			}
			return  false;
		} else{
			// With no stored row for this cid, no description can clash.
			return true;
		}

	}
	
	//Method for getting download percentage 
	public int getDownloadPercentage(String cid){
		// -1 marks a video with no download row, which callers can tell apart from a row at 0
		// percent. The text column is parsed as an int; a parse failure is printed and leaves -1
		// or an earlier row's value.
		int percent = -1;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT percentage_download FROM video_downloading_table" + 
					" WHERE _videocid = ?;";
			
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{cid});
		    if (cursor.moveToFirst()) {
		        do {
		        	percent = Integer.parseInt(cursor.getString(0));
		        } while (cursor.moveToNext());
		    } else {
		    	percent= -1;
		    }

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return percent;
	}
	
	//method to get last offline day.
	public String getLastOfflineDay(){
		// Reads the single day string kept in row 1 of offlline_days_table, or an empty string
		// when it was never set or the query fails.
		String lastOfflineDay = "";
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT update_lastoffline_day FROM offlline_days_table" + 
					" WHERE _id = '1';";
			
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
		    if (cursor.moveToFirst()) {
		        do {
		        	lastOfflineDay = cursor.getString(0);
		        } while (cursor.moveToNext());
		    } 

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return lastOfflineDay;
	}
	
	//method to update last offline day.
	public void setLastOfflineDay(String day) {
		try {
			SQLiteStatement theStatement = null;
			// Updates row 1 when it exists, otherwise inserts. The insert does not supply _id, so
			// later calls reach the update branch only if the table assigns 1 to that first row.
			if(existsInTable("1", "offlline_days_table", "_id")){
				theStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE offlline_days_table"
						+ " SET update_lastoffline_day = ? WHERE _id"
						+ " = 1;");
				theStatement.bindString(1, day);
				theStatement.execute();
				theStatement.close();
			} else {
				String INSERT = "INSERT INTO offlline_days_table" 
						+ "(update_lastoffline_day) values (?)";
				theStatement = DatabaseHolder.getDatabase().compileStatement(INSERT);
				theStatement.bindString(1, day);
				theStatement.execute();
				theStatement.close();
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}
	
	/**
	 * Stamps today's date, formatted with the pattern from a string resource, into the row for the
	 * given id of access_interval_check_table, inserting the row on first use. getIntervalCheckDay
	 * reads the same string back.
	 */
	public void saveAccessIntervalDay(Context context, int _id) {
		try {
			String pattern = context.getResources().getString(R.string.standard_date_format);
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			String toDay = format.format(new Date());
			SQLiteStatement theStatement = null;
			// The id is turned into text for existsInTable2, which binds it as a parameter. The
			// update then writes the date and id straight into the SQL text.
			if(existsInTable2(_id + "", "access_interval_check_table", "_id")){
				theStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE access_interval_check_table"
						+ " SET update_lastoffline_day = '" + toDay + "' WHERE _id"
						+ " = " + _id + ";");
				theStatement.execute();
				theStatement.close();
			} else {
				String INSERT = "INSERT INTO access_interval_check_table" 
						+ "(_id , update_lastoffline_day) values (?,?)";
				theStatement = DatabaseHolder.getDatabase().compileStatement(INSERT);
				theStatement.bindLong(1, _id);
				theStatement.bindString(2, toDay);
				theStatement.execute();
				theStatement.close();
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}
	
	//method to get offline check value.
		public String[] getOfflineCheckValues(int _id){
			String onlineDate = "", offlineDate = "";
			String[] checkValues = new String[3];
			Cursor cursor = null;
			try {
				String selectQuery = "SELECT update_lastonline_date , "
						+ "open_count ,update_lastoffline_date FROM access_offline_check_table" 
						+ " WHERE _id = " + _id + ";";
				
				cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
			    if (cursor.moveToFirst()) {
			        do {
			        	onlineDate = cursor.getString(cursor.getColumnIndex("update_lastonline_date"));
			        	checkValues[0] = onlineDate;
			        	checkValues[1] = cursor.getString(cursor.getColumnIndex("open_count"));
			        	offlineDate = cursor.getString(cursor.getColumnIndex("update_lastoffline_date"));
			        	checkValues[2] = offlineDate;
			        } while (cursor.moveToNext());
			    } 

			} catch(Exception ex){
				System.out.println(logTag + " :" + ex);
			} finally {
				if(cursor != null)
					cursor.close();
			}
			return checkValues;
		}
	
	//method to update offline access date.
	public void recordOfflineAccess(Context context, int _id, boolean isOnline1) {
		// Keeps per-id offline bookkeeping in access_offline_check_table. Going online stamps
		// today as the last online date, clears the last offline date and resets the open count to
		// 0. Staying offline stamps today as the last offline date and adds one to the open count.
		try {
			SQLiteStatement theStatement = null;
			if(isOnline1){
				String pattern = context.getResources().getString(R.string.standard_date_format);
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				String toDay = format.format(new Date());
				if(existsInTable2(_id + "", "access_offline_check_table", "_id")){
					// Concatenating the Java null yields the SQL keyword NULL here, so the offline
					// date becomes NULL rather than the text null, and getOfflineCheckValues then
					// reports null in slot 2.
					theStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE access_offline_check_table"
							+ " SET update_lastonline_date = '" + toDay + "', " 
							+ "update_lastoffline_date= " + null + ", "
							+ "open_count= '" + 0 + "' WHERE _id"
							+ " = " + _id + ";");
					theStatement.execute();
					theStatement.close();
				} else {
					String INSERT = "INSERT INTO access_offline_check_table" 
							+ "(_id , update_lastonline_date" 
							+ " , open_count) values (?,?,?)";
					theStatement = DatabaseHolder.getDatabase().compileStatement(INSERT);
					theStatement.bindLong(1, _id);
					theStatement.bindString(2, toDay);
					theStatement.bindLong(3, 0);
					theStatement.execute();
					theStatement.close();
				}
			} else {
				// Offline branch: the count is read first so that the incremented value can be
				// written. For example, a stored count of 2 becomes 3, while an id with no row
				// reads as 0 and is inserted as 1.
				int openCount = LocalDataStore.getInstance().getOpenCount(_id);
				String pattern = context.getResources().getString(R.string.standard_date_format);
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				String toDay = format.format(new Date());
				if(existsInTable2(_id + "", "access_offline_check_table", "_id")){
					theStatement = DatabaseHolder.getDatabase().compileStatement("UPDATE access_offline_check_table"
							+ " SET update_lastoffline_date = '" + toDay + "', "
							+ "open_count = '" + (openCount + 1) 
							+ "' WHERE _id = " + _id + ";");
					theStatement.execute();
					theStatement.close();
				} else {
					String INSERT = "INSERT INTO access_offline_check_table" 
							+ "(_id , update_lastoffline_date" 
							+ " , open_count) values (?,?,?)";
					theStatement = DatabaseHolder.getDatabase().compileStatement(INSERT);
					theStatement.bindLong(1, _id);
					theStatement.bindString(2, toDay);
					theStatement.bindLong(3, openCount+1);
					theStatement.execute();
					theStatement.close();
				}
			}	
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}
	
	//method to get open Count
	public int getOpenCount(int id){
		// Returns open_count for an id, or 0 when no row exists. getInt handles both the quoted
		// text written by recordOfflineAccess's updates and the integer bound by its inserts.
		int openCount = 0;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  open_count"
					+ " FROM access_offline_check_table" + 
					" WHERE _id = '" + id + "';";
			
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
		    if (cursor.moveToFirst()) {
		        do {
		        	openCount = cursor.getInt(0);
		        } while (cursor.moveToNext());
		    } 

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return openCount;
	}
	
	//method to get interval check date(string) according to id.
	public String getIntervalCheckDay(int id){
		// Returns the date string saved by saveAccessIntervalDay for this id, or an empty string
		// when none exists.
		String lastOfflineDay = "";
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT update_lastoffline_day FROM access_interval_check_table" + 
					" WHERE _id = " + id + ";";
			
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, null);
		    if (cursor.moveToFirst()) {
		        do {
		        	lastOfflineDay = cursor.getString(0);
		        } while (cursor.moveToNext());
		    } 

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return lastOfflineDay;
	}

	//to get token saved date from user id table
	public String getTokenSavedAt(String deviceId){
		// Returns the token_saved_at text written by saveAccessToken or
		// saveUserRegistrationWithToken, or an empty string when the device has no row.
		String token_saved_at = "";
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT token_saved_at FROM user_id_table" + 
					" WHERE device_id = ?;";

			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{deviceId});
		    if (cursor.moveToFirst()) {
		        do {
					token_saved_at = cursor.getString(0);
		        } while (cursor.moveToNext());
		    } 

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return token_saved_at;
	}

	//to get value for expires_in from database - user id table
	public long getExpiresIn(String deviceId){
		// Returns expires_in for the device as a long, 0 when no row exists, so callers cannot
		// tell a missing row from a stored 0.
		long expires_in = 0;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT expires_in FROM user_id_table" + 
					" WHERE device_id = ?;";

			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{deviceId});
		    if (cursor.moveToFirst()) {
		        do {
		        	expires_in = cursor.getLong(0);
		        } while (cursor.moveToNext());
		    } 

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return expires_in;
	}


	// dynamic method to update a column in a given table with given column and with given column value.
	public void updateColumn(String valueToCheck, String value, String tableName, String columnToSet, String checkColumn){
		// Generic single-column UPDATE. The table and column names go into the SQL text while the
		// new value and the key are bound. bindString rejects null, so a null value or key fails
		// and is only printed. Every matching row is updated.
		try {
			SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("UPDATE " + tableName + " SET " + columnToSet + " = ? WHERE " + checkColumn + " = ?;");
			stmt.bindString(1, value);
			stmt.bindString(2, valueToCheck);
			stmt.execute();
			stmt.close();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}		
	}

	// dynamic method to update a column in a given table with given column and with given long value
	public void updateLongColumn(String valueToCheck, long value, String tableName, String columnToSet, String checkColumn){
		// Like updateColumn but for a long value, which is written into the SQL text inside
		// quotes; only the key is bound.
		try {
			SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("UPDATE " + tableName + " SET " + columnToSet + " = '" +value + "' WHERE " + checkColumn + " = ?;");
			stmt.bindString(1, valueToCheck);
			stmt.execute();
			stmt.close();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}		
	}
	
	// method to check whether a specific value is present in a given table.
	public Boolean existsInTable2(String valueToCheck, String tableName, String checkColumn){
		// Same test as existsInTable: true when any row has checkColumn equal to the bound value,
		// false on no match or on error. The early return still runs the finally block, so the
		// cursor is closed.
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT " + checkColumn + " FROM " + tableName + " WHERE " + checkColumn + " = ?;";
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{valueToCheck});
		    return cursor.moveToFirst();
		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return false;
	}
	
	// method to get a boolean value of a given column from the row of a given device id in a given table
	public boolean getBooleanColumn(String deviceId, String tableName, String checkColumn, boolean defaultVal) {
		// Reads a text flag for a device and treats anything other than false, in any letter case,
		// as true: FALSE gives false, while true, yes and 0 all give true. With no row, or with a
		// NULL column that throws on equalsIgnoreCase, defaultVal is returned.
		boolean value = defaultVal;
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT " + checkColumn + " FROM " + tableName + " WHERE device_id = ?;";
			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{deviceId});
	        if (cursor.moveToFirst()) {
	        	do {
	        		value =! cursor.getString(0).equalsIgnoreCase("false") ? true : false;
	        	} while (cursor.moveToNext());
	        }
		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return value;
	}

	// method to delete row(s) where condition match.
	public void deleteRow(String valueToCheck, String tableName, String checkColumn){
		// Generic DELETE of every row whose checkColumn equals the bound value; deleteEntry builds
		// on it. The names are spliced into the SQL, and a null value fails in bindString and is
		// printed.
		try {
			SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE FROM " + tableName + " WHERE " + checkColumn + " = ?;");
			stmt.bindString(1, valueToCheck);
			stmt.execute();
			stmt.close();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}
	
	//to get registration id of the device from user id table
	public String getRegistrationId(String deviceId){
		// Returns the registration id. Both registration methods write it only when inserting the
		// row and never update it. An empty string means the device has no row.
		String registrationId = "";
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT registration_id FROM user_id_table" + 
					" WHERE device_id = ?;";

			cursor = DatabaseHolder.getDatabase().rawQuery(selectQuery, new String[]{deviceId});
		    if (cursor.moveToFirst()) {
		        do {
					registrationId = cursor.getString(0);
		        } while (cursor.moveToNext());
		    } 

		} catch(Exception ex){
			System.out.println(logTag + " :" + ex);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return registrationId;
	}

    /**
     * Reads an integer kept as text in any table keyed by device_id. The default 3 is returned
     * when no row exists; a non-numeric value is printed and the default, or an earlier row's
     * value, is kept.
     */
    public int getIntColumn(String column, String table, String selectionId) {
        int count = 3;
        Cursor cursor = null;
        try{
            String stmt="SELECT "+column+" FROM "+table+" WHERE device_id = ?;";
            cursor=DatabaseHolder.getDatabase().rawQuery(stmt,new String[]{selectionId});
            if(cursor.moveToFirst()){
                do {
                    count = Integer.parseInt(cursor.getString(0));
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            System.out.println(logTag + " :" + e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return count;
    }


    /**
     * Lists video ids from video_downloading_table, most recent download_date first. Null, empty
     * and single-space ids are skipped. deleteOldDataOnMigration uses this list to decide which
     * data rows to keep.
     */
    public ArrayList<String> getDownloadingVideoIds() {
        ArrayList<String> videoids= new ArrayList<>();
        Cursor cursor = null;
        try{
            cursor = DatabaseHolder.getDatabase().rawQuery("select _id, _videocid, percentage_download, chunk_index, status_download from video_downloading_table order by download_date desc ;",null);
            if(cursor.moveToFirst()){
                do{
                    String id = cursor.getString(1);
                    if(!(id == null || id.equals("") || id.equals(" "))){
                        videoids.add(id);
                    }
                }while(cursor.moveToNext());
            }
        }catch (Exception e){
            System.out.println(logTag + " :" + e);
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return videoids;
    }

    //selects all data for the contentId
    public DataVO getDataByCid(String _cid) {
        // Returns the deserialized DataVO for one _cid, or a new empty DataVO when no row exists
        // or the JSON fails to parse, so callers cannot test for null to detect absence.
        DataVO dvo = new DataVO();
        JSONDeserializer<DataVO> deserializer = new JSONDeserializer<DataVO>();
        Cursor cursor = null;
        try{
            String stmt = "select _id , _cid , dataarray from data where _cid = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(stmt,new String[]{_cid});
            if(cursor.moveToFirst()){
                do{
                    String r = cursor.getString(2);
                    dvo = deserializer.deserialize(r);
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            System.out.println(logTag + " :" + e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return dvo;
    }

    /**
     * Returns the stored attempt count for a quiz id, or -1 when none is stored, letting callers
     * tell a never-attempted quiz from a count of 0.
     */
    public int getAttemptCount(String cid) {
        int count = -1;
        Cursor cursor =null;
        try{
            String stmt = "select attempt_count from quiz_attempt_count_table where _cid = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(stmt, new String[]{cid});
            if(cursor.moveToFirst()){
                do{
                    count = cursor.getInt(cursor.getColumnIndex("attempt_count"));

                }while(cursor.moveToNext());
            }

        }catch (Exception e){
            System.out.println(logTag + " :" + e);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns the stored answers array for a question, or an empty array when none exists. The id
     * goes through the same underscore-to-x mapping used on write.
     */
    public JSONArray getSelectedAnswers(String questioncid) {
        JSONArray answers = new JSONArray();
        Cursor cursor = null;
        try{
            questioncid = questioncid.replace("_","x");
            String stmt="select answers_selected from quiz_answers_table where question_cid = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(stmt,new String[]{questioncid});
            if(cursor.moveToFirst()){
                do{
                    String r = cursor.getString(cursor.getColumnIndex("answers_selected"));
                    answers = new JSONArray(r);
                }while(cursor.moveToNext());
            }

        }catch (Exception e){
            System.out.println(logTag + " :" + e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return answers;
    }

    /**
     * Creates the download row for a video with task id 0 and an empty path, leaving any existing
     * row untouched. There is no try block here, so a database error reaches the caller. The start
     * time is formatted to a string with second precision and converted back through
     * Utils.dateToMillis before being stored as download_date.
     */
    public void insertVideoDownload(String _cid, String percentage, String status, String chunk_index) {
        String start_time = Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        long startTime =  Utils.dateToMillis(start_time);
        if(!existsInTable(_cid,"video_downloading_table","_videocid")){
            SQLiteStatement smt = DatabaseHolder.getDatabase().compileStatement("INSERT INTO video_downloading_table(_videocid, percentage_download, chunk_index, status_download, download_date, download_task_id, download_location_path) values (?,?,?,?,?,?,?)");
            smt.bindString(1, _cid);
            smt.bindString(2, percentage);
            smt.bindString(3, chunk_index);
            smt.bindString(4, status);
            smt.bindLong(5, startTime);
            smt.bindLong(6, 0);
            smt.bindString(7,"");
            smt.execute();
            smt.close();
        }
    }

    /**
     * Same insert with a caller-supplied timestamp. When the row already exists, only its
     * download_date is refreshed, which moves it to the front of getDownloadingVideoIds. Errors
     * are printed rather than thrown.
     */
    public void insertVideoDownloadAt(String _cid, String percentage, String status, String chunk_index, long now) {
        try {
            if (!existsInTable(_cid, "video_downloading_table", "_videocid")) {
                SQLiteStatement smt = DatabaseHolder.getDatabase().compileStatement("INSERT INTO video_downloading_table(_videocid, percentage_download, chunk_index, status_download, download_date, download_task_id, download_location_path) values (?,?,?,?,?,?,?)");
                smt.bindString(1, _cid);
                smt.bindString(2, percentage);
                smt.bindString(3, chunk_index);
                smt.bindString(4, status);
                smt.bindLong(5, now);
                smt.bindLong(6, 0);
                smt.bindString(7, "");
                smt.execute();
                smt.close();
            } else {
                SQLiteStatement smt = DatabaseHolder.getDatabase().compileStatement("UPDATE video_downloading_table SET download_date = ? WHERE _videocid = ?;");
                smt.bindLong(1, now);
                smt.bindString(2, _cid);
                smt.execute();
                smt.close();
            }
        }catch (Exception e){
            System.out.println(e.toString());
        }
    }

    /**
     * Returns the chunk index text stored for a video, or null when there is no row.
     */
    public String getChunkIndex(String videocid) {
        String result = null;
        Cursor cursor = null;
        try{
            String statement = "SELECT chunk_index FROM video_downloading_table " +
                    "WHERE _videocid = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(statement,new String[]{videocid});
            if(cursor.moveToFirst()){
                do{
                    result = cursor.getString(0);
                }while (cursor.moveToNext());
            }
        }catch(Exception e){
            System.out.println(logTag + " :" + e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns drafts whose type equals drafts, or either of the two types when gpsdrafts is
     * non-null. The types are the source names passed to saveSentDraft.
     */
    public ArrayList<UploadedVO> getSentDrafts(String drafts, String gpsdrafts) {
        ArrayList<UploadedVO> data = new ArrayList<>();
        JSONDeserializer<UploadedVO> deserializer = new JSONDeserializer<UploadedVO>();
        Cursor cursor = null;
        try{
            String stmt ;
            String[] args;
            if(null == gpsdrafts){
                stmt = "select * from sent_draft_table WHERE type = ?;";
                args = new String[]{drafts};
            }else{
                stmt = "select * from sent_draft_table WHERE type = ? OR type = ?;";
                args = new String[]{drafts, gpsdrafts};
            }
            cursor = DatabaseHolder.getDatabase().rawQuery(stmt,args);
            if(cursor.moveToFirst()){
                do {
                    // Index 2 of SELECT * is taken as the JSON column, so this read depends on the
                    // table's column order.
                    String r = cursor.getString(2);
                    UploadedVO vo = deserializer.deserialize(r);
                    data.add(vo);
                }while(cursor.moveToNext());
            }

        }catch (Exception e){
            System.out.println(logTag + " :" + e);
        }finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Inserts one settings row per device and does nothing when the device already has one, so
     * existing settings are never changed here. After clearSettings empties the table, a new row
     * can be written.
     */
    public void insertSettings(String drone_id, String geofence, String security_code, String wifi_status,
                               String proxySwitchStatus, String vibrateSwitchStatus,
                               String soundSwitchStatus, String content_time,
                               String batteryPercent, String roamingSwitchStatus) {
        try {
            if (!existsInTable(drone_id, "settings_table", "device_id")) {
                String stmt = "INSERT INTO settings_table(device_id,security_settings,wifi_settings,proxy_settings,vibrate_settings,sound_settings,popup_settings,roaming_settings,getcontent_time_settings,battery_percent_settings) values (?,?,?,?,?,?,?,?,?,?)";
                SQLiteStatement smt = DatabaseHolder.getDatabase().compileStatement(stmt);
                smt.bindString(1, drone_id);
                smt.bindString(2, security_code);
                smt.bindString(3, wifi_status);
                smt.bindString(4, geofence);
                smt.bindString(5, proxySwitchStatus);
                smt.bindString(6, vibrateSwitchStatus);
                smt.bindString(7, soundSwitchStatus);
                smt.bindString(8, roamingSwitchStatus);
                smt.bindString(9, content_time);
                smt.bindString(10, batteryPercent);
                smt.execute();
                smt.close();
            }
        }catch (Exception e){
            System.out.println(e.toString());
        }
    }

    /**
     * True when any row for the device holds exactly the lowercase text true; other text, a
     * missing row or an error gives false. A NULL column throws on equals and also yields false,
     * unless an earlier row already set true.
     */
    public boolean getWifiSetting(String drone_id) {
        boolean security = false;
        Cursor c = null;
        try{
            String stmt="SELECT wifi_settings FROM settings_table WHERE device_id = ?;";
            c = DatabaseHolder.getDatabase().rawQuery(stmt,new String[]{drone_id});
            if(c.moveToFirst()){
                security = false;
                do{
                    String result = c.getString(0);
                    if(result.equals("true")){
                        security = true;
                    }
                }while (c.moveToNext());
            }
        }catch (Exception e){
            System.out.println(logTag + " :" + e);
        }finally {
            if(c != null){
                c.close();
            }
        }
        return security;
    }

    /**
     * Same exact, case-sensitive true test for security_settings, defaulting to false.
     */
    public boolean getSecuritySetting(String drone_id) {
        boolean security = false;
        Cursor c = null;
        try{
            String stmt="SELECT security_settings FROM settings_table WHERE device_id = ?;";
            c = DatabaseHolder.getDatabase().rawQuery(stmt,new String[]{drone_id});
            if(c.moveToFirst()){
                security = false;
                do{
                    String result = c.getString(0);
                    if(result.equals("true")){
                        security = true;
                    }
                }while (c.moveToNext());
            }
        }catch (Exception e){
            System.out.println(logTag + " :" + e);
        }finally {
            if(c != null){
                c.close();
            }
        }
        return security;
    }

    /**
     * Same test for proxy_settings, defaulting to false.
     */
    public boolean getProxySetting(String drone_id) {
        boolean security = false;
        Cursor c = null;
        try{
            String stmt="SELECT proxy_settings FROM settings_table WHERE device_id = ?;";
            c = DatabaseHolder.getDatabase().rawQuery(stmt,new String[]{drone_id});
            if(c.moveToFirst()){
                security = false;
                do{
                    String result = c.getString(0);
                    if(result.equals("true")){
                        security = true;
                    }
                }while (c.moveToNext());
            }
        }catch (Exception e){
            System.out.println(logTag + " :" + e);
        }finally {
            if (c != null) {
                c.close();
            }
        }
        return security;
    }

    /*
     * SQLCipher-backed storage for settings, content, uploads, pending access data and notifications.
     */

	public boolean isRoamingEnabled(String deviceId) {
		// Defaults the other way: roaming counts as enabled unless a row holds exactly false, so a
		// missing row or an error gives true.
		Cursor c = null;
		boolean isroamingEnabled=true;
		try {
			c= DatabaseHolder.getDatabase().rawQuery("SELECT roaming_settings FROM settings_table WHERE device_id = ?;", new String[]{deviceId});
			if(c.moveToFirst()){
				do{
					String settings= c.getString(0);
					if(settings.equals("false"))
						isroamingEnabled=false;
					
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		}finally{
			if(c!=null)
				c.close();
		}
		return isroamingEnabled;
	}

	/**
	 * Returns the last stored seamless data for the given Wi-Fi id, or null if none could be read.
	 */
	public SeamlessDataVO getSeamlessData(String ipAddress) {
		Cursor c = null;
		SeamlessDataVO seamlessData =null;
		JSONDeserializer<SeamlessDataVO> deserializer = new JSONDeserializer<SeamlessDataVO>();
		try {
			// Rows are keyed by wifi_id, and the argument is bound as that key; the last matching
			// row wins.
			c =DatabaseHolder.getDatabase().rawQuery("SELECT seamless_data FROM seamless_data_table WHERE wifi_id = ?;", new String[]{ipAddress});
			if(c.moveToFirst()){
				do{
					String jsonString=c.getString(0);
					seamlessData=deserializer.deserialize(jsonString);
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		}finally{
			if(c!=null)
				c.close();
		}
		return seamlessData;
	}

	/**
	 * Rewrites the JSON for an existing wifi_id. With no row nothing changes, which is why
	 * saveSeamlessData checks for the row first.
	 */
	public void updateSeamlessData(String ipAddress, SeamlessDataVO seamlessData) {
		try {

			JSONSerializer dataSerializer = new JSONSerializer();
			String seamlessDataSerialized = dataSerializer.deepSerialize(seamlessData);

			SQLiteStatement stmtupdate = DatabaseHolder.getDatabase().compileStatement("UPDATE seamless_data_table SET seamless_data = ? WHERE wifi_id = ?;");
			stmtupdate.bindString(1, seamlessDataSerialized);
			stmtupdate.bindString(2, ipAddress);

			stmtupdate.execute();
			stmtupdate.close();

		}catch (Exception e) {
			Utils.logException(e,  "", "");
		}
	}

	/**
	 * Empties settings_table for all devices. Afterwards insertSettings will insert again, and the
	 * setting getters fall back to their defaults.
	 */
	public void clearSettings() {
		try {
			SQLiteStatement clearSettingsStatement = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM settings_table;");
            clearSettingsStatement.execute();
            clearSettingsStatement.close();
		}catch(Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Returns every UploadedVO saved by saveUploadingFile. The JSON is read from index 1 of SELECT
	 * *, and one unreadable row ends the loop with the earlier entries kept.
	 */
	public ArrayList<UploadedVO> getUploadedList(){
		ArrayList<UploadedVO> uploadedVOList= new ArrayList<UploadedVO>();
		JSONDeserializer<UploadedVO> deserializer = new JSONDeserializer<UploadedVO>();
		Cursor c = null;
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select * from file_uploading_table;", null);
			if(c.moveToFirst()){
				do{
					String datavo=c.getString(1);
					UploadedVO uploadedVO=deserializer.deserialize(datavo);
					uploadedVOList.add(uploadedVO);
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		}finally{
			if(c != null && !c.isClosed())
				c.close();
		}
		return uploadedVOList;
	}

	/**
	 * Returns the UploadedVO for a cid, or a new empty one when none is stored. Naming the columns
	 * makes index 1 reliably dataarray.
	 */
	public UploadedVO getUploadedVO(String cid) {
		Cursor c = null;
		UploadedVO uploadedvo=new UploadedVO();
		JSONDeserializer<UploadedVO> deserializer= new JSONDeserializer<UploadedVO>();
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select _cid , dataarray from file_uploading_table where _cid = ?;", new String[]{cid});
			if(c.moveToFirst()){
				do{
					String jsonString=c.getString(1);
					uploadedvo =deserializer.deserialize(jsonString);
				}while(c.moveToNext());			
			}
		}catch (Exception e) {
			System.out.println(logTag+" :"+e);
		}finally{
			if(c!=null)
				c.close();
		}
		return uploadedvo;
	}

	/**
	 * Collects every data row, newest _id first, into the list held by a new ContentVO.
	 */
	public ContentVO getContent() {
		Cursor c=null;
		ContentVO contentvo= new ContentVO();
		JSONDeserializer<DataVO> deserializer = new JSONDeserializer<DataVO>();
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select _id , _cid , dataarray from data order by _id desc ;", null);
			if(c.moveToFirst()){
				do{
					String jsonString=c.getString(2);
					DataVO datavo=deserializer.deserialize(jsonString);
					// The add assumes getMap returns a LinkedList. If the cast fails, the inner
					// catch logs it, that row is skipped and the loop continues.
					try {
						((LinkedList) contentvo.getMap()).add(datavo);
					} catch (Exception e) {
						Utils.logException(e, "", "");
					}
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		}finally{
			if(c!=null)
				c.close();
		}
		return contentvo;
	}
	
	
	/**
	 * Insert-or-update keyed by the VO's cid: a new cid gets a row, and an existing one goes
	 * through updateData.
	 */
	public void saveData(DataVO contentvo) {
		try {
				if(!existsInTable(contentvo.getCid(), "data", "_cid")) {
						JSONSerializer serializer= new JSONSerializer();
						SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(
								"INSERT INTO data(_cid, dataarray) values (?,?)");
						String jsonString= serializer.deepSerialize(contentvo);
						statement.bindString(1, contentvo.getCid());
						statement.bindString(2, jsonString);
						statement.execute();
						statement.close();
				} else {
					updateData(contentvo.getCid(), contentvo);
				}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Adds an attempt count row without checking for an existing one; updateQuizAttemptCount
	 * changes a row that exists. The count is bound as text, and errors are logged under the
	 * EncryptedDbHelper class name.
	 */
	public void insertQuizAttempt(String attemptid , int count) {
		try {
				SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(
						"INSERT INTO quiz_attempt_count_table(_cid, attempt_count) values (?,?)");
				statement.bindString(1, attemptid);
				statement.bindString(2, String.valueOf(count));
				statement.execute();
				statement.close();

		} catch (Exception e) {
			Utils.logException(e, "insertQuizAttempts", EncryptedDbHelper.class.getSimpleName());
		}
	}
	
	
	/**
	 * Stores the selected answers as JSON array text under the underscore-to-x form of the
	 * question id, with no existence check.
	 */
	public void insertQuizAnswers(String questionid , JSONArray answersSelected) {
		try {

				String tempid = questionid.replace("_", "x");
				SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(
						"INSERT INTO quiz_answers_table(question_cid, answers_selected) values (?,?)");
				statement.bindString(1, tempid);
				statement.bindString(2, answersSelected.toString());

				statement.execute();
				statement.close();


		} catch (Exception e) {
			Utils.logException(e, "insertQuizAnswers", EncryptedDbHelper.class.getSimpleName());
		}
	}
	
	
	/**
	 * Empties pending_access_table, after which getPendingAccess returns a new empty VO.
	 */
	public void clearPendingAccess() {
		try {
			SQLiteStatement deletequery = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_access_table;");
			deletequery.execute();
			deletequery.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Returns the VO from the last row the scan reads, or an empty PendingAccessVO when none
	 * exist. pending_string_index is selected but plays no part in which row is chosen.
	 */
	public PendingAccessVO getPendingAccess() {
		Cursor c= null;
		PendingAccessVO pendingAccessVO= new PendingAccessVO();
		JSONDeserializer<PendingAccessVO> deserializer= new JSONDeserializer<PendingAccessVO>();
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select _id , pending_string_index , pending_string_vo from pending_access_table;", null);
			if(c.moveToFirst()){
				do{
					String strvo=c.getString(2);
					pendingAccessVO= deserializer.deserialize(strvo);
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			System.out.println(logTag+" :"+e);
		}finally{
			if(c!=null)
				c.close();
		}
		
		return pendingAccessVO;
	}

	/**
	 * Appends a serialized PendingAccessVO with its index string. Nothing is replaced, so clearing
	 * first leaves getPendingAccess a single row to return.
	 */
	public void insertPendingAccess(String index, PendingAccessVO pendingAccessVO) {
		try {
			JSONSerializer pendingAccessSerializer = new JSONSerializer();
			SQLiteStatement stmtinsertpendingaccessvo = DatabaseHolder.getDatabase().compileStatement(
					"INSERT INTO pending_access_table(pending_string_index, pending_string_vo) values (?,?)");
			String pendingAccessSerializedVO = pendingAccessSerializer.deepSerialize(pendingAccessVO);
			stmtinsertpendingaccessvo.bindString(1, index);
			stmtinsertpendingaccessvo.bindString(2, pendingAccessSerializedVO);
			stmtinsertpendingaccessvo.execute();
			stmtinsertpendingaccessvo.close();
		}
		catch (Exception e) {
			System.out.println(e.toString());
		}
	}


	/**
	 * Inserts the seamless data, or updates it when its Wi-Fi id is already stored.
	 */
	public void saveSeamlessData(SeamlessDataVO seamlessData) {
		try {
			// The VO's ip address serves as the wifi_id key for both the existence check and the
			// write.
			if(!existsInTable2(seamlessData.getIpAddress(), "seamless_data_table", "wifi_id")) {
				JSONSerializer seamlessDataSerializer = new JSONSerializer();
				SQLiteStatement stmtseamlessupdate = DatabaseHolder.getDatabase().compileStatement(
						"INSERT INTO seamless_data_table(wifi_id, seamless_data) values (?,?)");
				String seamlessDataSerialized = seamlessDataSerializer.deepSerialize(seamlessData);
				stmtseamlessupdate.bindString(1, seamlessData.getIpAddress());
				stmtseamlessupdate.bindString(2, seamlessDataSerialized);
				stmtseamlessupdate.execute();
				stmtseamlessupdate.close();
			} else {
				updateSeamlessData(seamlessData.getIpAddress(), seamlessData);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Counts all rows, clicked or not, by stepping through the cursor. Any error is swallowed and
	 * the count reached so far is returned.
	 */
	public int countPendingNotifications() {
		Cursor c = null;
		int count=0;
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select * from pending_notifications_table;", null);
			if(c.moveToFirst()){
				do{
					count++;
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
		}finally{
			if(c!=null)
				c.close();
		}
		return count;
	}
	
	
	/**
	 * Counts every pending inbox row regardless of _IsClicked. clearPendingInboxNotifications
	 * therefore does not lower this number, while clearPendingInboxNotifications2 does.
	 */
	public int countPendingInboxNotifications() {
		Cursor c = null;
		int count=0;
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select * from pending_inbox_notifications_table;", null);
			if(c.moveToFirst()){
				do{
					count++;
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
		}finally{
			if(c!=null)
				c.close();
		}
		return count;
	}
	
	/**
	 * Counts only unclicked pending notifications; clearPendingNotifications brings this to zero.
	 */
	public int countUnclickedNotifications() {
		Cursor c = null;
		int count=0;
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select _id from pending_notifications_table WHERE _IsClicked = 0;", null);
			if(c.moveToFirst()){
				do{
					count++;
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
		}finally{
			if(c!=null)
				c.close();
		}
		return count;
	}
	
	/**
	 * Counts unclicked zip-download notifications. Errors are swallowed and yield 0.
	 */
	public int countUnclickedZipDownloadedNotifications() {
		
		Cursor c = null;
		int count=0;
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select _id from pending_zip_downloaded_notifications_table WHERE _IsClicked = 0;", null);
			if(c.moveToFirst()){
				do{
					count++;
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
		}finally{
			if(c!=null)
				c.close();
		}
		return count;
	}
	
	/**
	 * Returns the messages of unclicked zip-download notifications, newest first by _id.
	 * clearPendingZipNotifications empties this list without deleting rows.
	 */
	public ArrayList<String> getUnclickedZipDownloadedMessages() {
		Cursor c= null;
		ArrayList<String> zipMsgList=new ArrayList<String>();
		try {
			c= DatabaseHolder.getDatabase().rawQuery("select _message from pending_zip_downloaded_notifications_table WHERE _IsClicked = 0 order by _id desc ;", null);
			if(c.moveToFirst()){
				do{
					String msg = c.getString(0);
					zipMsgList.add(msg);
				}while(c.moveToNext());			
			}
		} catch (Exception e) {
		}finally{
			if(c!=null)
				c.close();
		}
		return zipMsgList;
	}
	
	/**
	 * Adds a pending notification marked unclicked. Duplicates are allowed, and any error,
	 * including a null message, is swallowed.
	 */
	public void insertPendingNotification(String message) {
		try {
			SQLiteStatement stmtinsertpending_notification = DatabaseHolder.getDatabase().compileStatement(
					"INSERT INTO pending_notifications_table(_message , _IsClicked) values (?,?)");
			stmtinsertpending_notification.bindString(1, message);
			stmtinsertpending_notification.bindLong(2, 0);
			stmtinsertpending_notification.execute();
			stmtinsertpending_notification.close();
		}
		catch (Exception e) {
		}
		
	}
	
	
	/**
	 * Insert Inbox Messages to pending notification
	 */
	public void insertPendingInboxNotification(String message) {
		// Inbox variant that skips the insert when the same message text is already stored,
		// clicked or not, so a repeated message does not raise countPendingInboxNotifications.
		try {
			if(!existsInTable(message, "pending_inbox_notifications_table", "_message")) {
				SQLiteStatement stmtinsertpending_notification = DatabaseHolder.getDatabase().compileStatement(
						"INSERT INTO pending_inbox_notifications_table(_message , _IsClicked) values (?,?)");
				stmtinsertpending_notification.bindString(1, message);
				stmtinsertpending_notification.bindLong(2, 0);
				stmtinsertpending_notification.execute();
				stmtinsertpending_notification.close();
			}
		}
		catch (Exception e) {
		}
		
	}
	
	
	/**
	 * Adds an unclicked zip-download notification with no duplicate check; errors are swallowed.
	 */
	public void insertPendingZipDownloadedNotification(String message) {
		try {
			SQLiteStatement stmtinsertpending_notification = DatabaseHolder.getDatabase().compileStatement(
					"INSERT INTO pending_zip_downloaded_notifications_table(_message , _IsClicked) values (?,?)");
			stmtinsertpending_notification.bindString(1, message);
			stmtinsertpending_notification.bindLong(2, 0);
			stmtinsertpending_notification.execute();
			stmtinsertpending_notification.close();
		}
		catch (Exception e) {
		}
		
	}
	
	
	/**
	 * Stores an app notification as unclicked. getAppNotifications returns it until
	 * markAppNotificationClicked or markAppNotificationClickedByAppId flags it.
	 */
	public void insertAppNotification(int nid, String appid, String appData, String noti_tstamp) {
			try {
				SQLiteStatement stmtInsertAppNotification = DatabaseHolder.getDatabase().compileStatement(
						"INSERT INTO app_notification_table(_nid , _appid , _appdata , _notitimestamp , _IsClicked) values (?,?,?,?,?)");
				stmtInsertAppNotification.bindLong(1, nid);
				stmtInsertAppNotification.bindString(2, appid);
				stmtInsertAppNotification.bindString(3, appData);
				stmtInsertAppNotification.bindString(4, noti_tstamp);
				stmtInsertAppNotification.bindLong(5, 0);
				stmtInsertAppNotification.execute();
				stmtInsertAppNotification.close();
			}
			catch (Exception e) {
				logDbError(e, "insertAppNotificationsTable");
			}
	}
	
	
	/**
	 * Inserts a download sync row unless one already exists for the same remote url and local path.
	 */
	public void insertDownloadSync(String requestUrl, String localFileName,String lastSyncOn, int syncDuration) {

			Cursor c = null;
			try {
				c= DatabaseHolder.getDatabase().rawQuery("select *  from download_sync_table WHERE remote_url = ? AND local_path = ?;", new String[]{requestUrl, localFileName});
				// moveToFirst is false only when no row has this url and path pair, which is the
				// only case that inserts.
				if(!c.moveToFirst()){
					SQLiteStatement stmtOfflineDownloadSync = DatabaseHolder.getDatabase().compileStatement(
							"INSERT INTO download_sync_table(remote_url , local_path , last_sync_on , sync_duration) values (?,?,?,?)");
					stmtOfflineDownloadSync.bindString(1, requestUrl);
					stmtOfflineDownloadSync.bindString(2, localFileName);
					stmtOfflineDownloadSync.bindString(3, lastSyncOn);
					stmtOfflineDownloadSync.bindLong(4, syncDuration);
					stmtOfflineDownloadSync.execute();
					stmtOfflineDownloadSync.close();
				}
			}
			catch (Exception e) {
				logDbError(e, "insertDownloadSyncTable");
			}
			finally{
				if(c!=null)
					c.close();
			}

	}
	
	
	/**
	 * Sets last_sync_on for a request id. getDownloadSyncs combines this value with sync_duration
	 * to decide whether the entry is due.
	 */
	public void updateDownloadSyncLastSync(int request_id, String lastSyncOn) {

			try {
				SQLiteStatement stmtupdatesynclastupdate = DatabaseHolder.getDatabase().compileStatement("UPDATE download_sync_table SET last_sync_on = ? WHERE request_id = ?;");
				stmtupdatesynclastupdate.bindString(1, lastSyncOn);
				stmtupdatesynclastupdate.bindLong(2, request_id);
				stmtupdatesynclastupdate.execute();
				stmtupdatesynclastupdate.close();
			}catch (Exception e) {
				logDbError(e, "updateOfflineDownloadLastSync");
			}
	}

    /**
     * Queues an upload request as one row. Every string argument must be non-null, because
     * bindString rejects null and the row would then be dropped with only a log entry. The appId
     * goes into microapp_id, which getPendingUploadSyncCount and getUploadSyncsByMicroApp filter
     * on.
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
            // Removes one queued upload by its request_id. The int id is placed directly in the
            // SQL text.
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
        // Deletes rows matching both url and path. String.valueOf turns null arguments into the
        // text null, so a null matches only rows that hold that text.
        try {
            SQLiteStatement saveToDownloads = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM download_sync_table WHERE remote_url = ? AND local_path = ?;");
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
        // Counts queued uploads that belong to appId plus those stored with an empty microapp_id.
        // This is the same filter getUploadSyncsByMicroApp uses, so the count equals that list's
        // length. For example, two rows for app A, one for app B and one with an empty id give 3
        // for A.
        int syncCount = 0;
        Cursor c = null;
        try {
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
     * Inserts a new mpin row with no existence check; updateMpin changes an existing one.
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

    /**
     * Changes the mpin of an existing device row; with no row nothing is written.
     */
    public void updateMpin(String deviceId, String mpin) {
        try {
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
     * Returns the stored mpin for a device, or an empty string when none exists.
     */
    public String getMpin(String deviceId) {
        String mpin = "";
        Cursor hierarchyIterator = null;
        try {
            hierarchyIterator = DatabaseHolder.getDatabase().rawQuery("select mpin from mpin_table where device_id = ?;", new String[]{String.valueOf(deviceId)});
            if (hierarchyIterator.moveToFirst()) {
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

            // Data rows are kept only for content that still has a download entry. The placeholder
            // list is built to match getDownloadingVideoIds: two ids produce DELETE FROM data
            // WHERE _cid NOT IN ( ?, ? ); and bindCids fills positions 1 and 2.
            if (tableExists("data")) {
                ArrayList<String> cidList = getDownloadingVideoIds();
                String sql = "DELETE  FROM data WHERE _cid NOT IN ( ";
                for (int i = 0; i < cidList.size(); i++) {
                    if (i == cidList.size() - 1) {
                        sql = sql + "? );";
                    } else {
                        sql = sql + "?, ";
                    }
                }
                // With no downloading videos the NOT IN text would be incomplete, so it is
                // replaced by a plain delete of every data row.
                if (cidList.isEmpty()) {
                    sql = "DELETE  FROM data;";
                }
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement(sql);
                bindCids(stmt, cidList);
                stmt.execute();
                stmt.close();
            }
            // Each remaining table is emptied only if present, so a database lacking some of them
            // still migrates. video_downloading_table, user_id_table, meta_data_table and the quiz
            // tables are not touched by this method. An exception at any step stops the remaining
            // deletes.
            if (tableExists("seamless_data_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM seamless_data_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("pending_access_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_access_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("settings_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM settings_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("settingstemp_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM settingstemp_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("notifications_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("offlline_days_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM offlline_days_table;");
                stmt.execute();
                stmt.close();
            }

            if (tableExists("file_uploading_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM file_uploading_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("sent_draft_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM sent_draft_table;");
                stmt.execute();
                stmt.close();
            }

            if (tableExists("bookmark_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM bookmark_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("notifications_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("cache_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM cache_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("knowledge_feeds_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM knowledge_feeds_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("saveToDownloads")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM saveToDownloads;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("tempCacheLongJSON")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM tempCacheLongJSON;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("reshareAuthorList_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM reshareAuthorList_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("pending_inbox_notifications_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_inbox_notifications_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("pending_notifications_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_notifications_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("inbox_cache_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM inbox_cache_table;");
                stmt.execute();
                stmt.close();
            }
        } catch (Exception ex) {
            // The failure is reported with code 555 and the device id from AppState, then logged.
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
        JSONDeserializer<DataVO> deserializer = new JSONDeserializer<>();
        ArrayList<String> videoCidList = new ArrayList<>();
        ArrayList<DataVO> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (tableExists("video_downloading_table")) {
                String sql = "Select _videocid FROM video_downloading_table WHERE _videocid NOT IN ( ";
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
                        videoCidList.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            }
            // Returns the DataVOs of data rows whose _cid is not in cidList. One ? is appended per
            // list entry and the entries are bound in the same order: a list of a and b gives NOT
            // IN ( ?, ? ) with a at position 1 and b at position 2.
            if (tableExists("data")) {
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
                // The cursor from the video query is closed before the variable is reused for the
                // data query.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = DatabaseHolder.getDatabase().rawQuery(sql, args.toArray(new String[0]));
                if (cursor.moveToFirst()) {
                    do {
                        new DataVO();
                        // The JSON is deserialized to DataVO explicitly rather than through class
                        // names recorded in the JSON.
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
        // Removes rows for content not in cidList from data, video_downloading_table and
        // saveToDownloads, each only if the table exists. Each statement gets one placeholder per
        // entry, and bindCids fills them in order. Errors are swallowed.
        try {
            if (tableExists("data")) {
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

    public void clearAllData(Context ctx) {
        // Wipes everything deleteAllData covers, including user_id_table, because the name passed
        // is empty.
        deleteAllData(ctx, "");
    }

    /**
     * Binds list entries to positions 1 through n in order, with a null entry becoming SQL NULL.
     * Inside NOT IN a NULL makes the test unknown for every row that matches no other entry, so
     * such a statement deletes or selects nothing.
     */
    private static void bindCids(SQLiteStatement stmt, ArrayList<String> cidList) {
        for (int i = 0; i < cidList.size(); i++) {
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
        // Empties every table this method names, skipping absent ones through tableExists. An
        // exception at any step stops the remaining deletes and is reported with code 555.
        try {
            if (tableExists("data")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM data;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("video_downloading_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM video_downloading_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("quiz_attempt_count_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement(" DELETE  FROM quiz_attempt_count_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("quiz_answers_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement(" DELETE  FROM quiz_answers_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("seamless_data_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM seamless_data_table;");
                stmt.execute();
                stmt.close();
            }
            // When name is wnc the user registration row survives, keeping the device's user id
            // and tokens; any other name, including the empty string from clearAllData, deletes
            // it.
            if (tableExists("user_id_table") && !name.equals("wnc")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM user_id_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("pending_access_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_access_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("settings_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM settings_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("meta_data_table")) {
                SQLiteStatement metaTable = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM meta_data_table;");
                metaTable.execute();
                metaTable.close();
            }
            if (tableExists("notifications_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("offlline_days_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM offlline_days_table;");
                stmt.execute();
                stmt.close();
            }

            if (tableExists("file_uploading_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM file_uploading_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("sent_draft_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM sent_draft_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("bookmark_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM bookmark_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("notifications_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM notifications_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("cache_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM cache_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("knowledge_feeds_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM knowledge_feeds_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("saveToDownloads")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM saveToDownloads;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("tempCacheLongJSON")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM tempCacheLongJSON;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("reshareAuthorList_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM reshareAuthorList_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("pending_inbox_notifications_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_inbox_notifications_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("pending_notifications_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_notifications_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("inbox_cache_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM inbox_cache_table;");
                stmt.execute();
                stmt.close();
            }
            if (tableExists("pending_zip_downloaded_notifications_table")) {
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("DELETE  FROM pending_zip_downloaded_notifications_table;");
                stmt.execute();
                stmt.close();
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
            // This table is emptied through its own delete method, which logs its own errors
            // instead of passing them to the catch below.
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
            // With checkDuplicate set and rows already present for the id, the new VO is matched
            // by description, and a match rewrites that row with the new content under the old row
            // id.
            if (checkDuplicate && existsInTable(notificationsVO.getId(), "notifications_table", "_cid")) {
                NotificationsVO vo = findDuplicateNotification(notificationsVO);
                if (vo != null) {
                    updateNotification(vo.getUniqueId(), vo);
                }
            } else {
                // A new notification is inserted first and then rewritten, because the row id that
                // the stored JSON carries as its unique id is known only after the insert.
                SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement("INSERT INTO notifications_table(_cid, notification_vo) values (?,?)");
                JSONSerializer jzr = new JSONSerializer();
                String jsonDesc = jzr.deepSerialize(notificationsVO);
                jsonDesc = jsonDesc.replaceAll("'", "''");
                stmt.bindString(1, notificationsVO.getId());
                stmt.bindString(2, jsonDesc);
                stmt.execute();
                stmt.close();

                // last_insert_rowid reports the most recent insert on the connection, so this must
                // run right after the INSERT above, with no other insert in between.
                int uid = getInstance().getLastInsertId("notifications_table");
                notificationsVO.setUniqueId(uid);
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
        // Rewrites the JSON of the row with _id uid. Single quotes are doubled because the JSON is
        // placed inside a quoted SQL literal: it's becomes it''s in the statement and is stored as
        // it's.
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
        // Runs SELECT last_insert_rowid(), which is 0 when no insert has happened on the
        // connection. The value comes back as text and is parsed to an int.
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
        // Looks for a stored notification with the same id and a case-insensitively equal
        // description. On a match the argument itself receives that row's unique id and is
        // returned, ready for updateNotification; otherwise the result is null.
        try {
            if (existsInTable(latestNotificationsVO.getId(), "notifications_table", "_cid")) {
                ArrayList<NotificationsVO> notificationsVOList = getNotifications(latestNotificationsVO.getId());
                for (int i = 0; i < notificationsVOList.size(); i++) {
                    NotificationsVO notificationsVO = notificationsVOList.get(i);
                    if (notificationsVO.getDesc().equalsIgnoreCase(latestNotificationsVO.getDesc())) {
                        latestNotificationsVO.setUniqueId(notificationsVO.getUniqueId());
                        return latestNotificationsVO;
                    }
                }

            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return null;
    }

    // Local database access for user registration and tokens, knowledge feed, inbox and
    // cache entries, and bookmark and download state.

    public void saveUserRegistration(String _userID, String device_Id, String reg_Id, String serverResp, String channel_,
                                     String devicedRegistered_, String channelId) {
        // Inserts the device's registration row the first time the device is seen. Afterwards the
        // user id, channel, channel id and auth response are updated column by column, and the
        // token columns are left as they are.
        try {

            if (existsInTable(device_Id, "user_id_table", "device_id")) {
                if (!channel_.equals("")) {
                    updateColumn(device_Id, channel_, "user_id_table", "channel", "device_id");
                    updateColumn(device_Id, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(device_Id, serverResp, "user_id_table", "getAuthResp", "device_id");
                    updateColumn(device_Id, _userID, "user_id_table", "user_id", "device_id");
                } else {
                    updateColumn(device_Id, _userID, "user_id_table", "user_id", "device_id");
                    updateColumn(device_Id, channel_, "user_id_table", "channel", "device_id");
                    updateColumn(device_Id, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(device_Id, serverResp, "user_id_table", "getAuthResp", "device_id");
                }
            } else {
                SQLiteStatement stmnt = DatabaseHolder.getDatabase().compileStatement(
                        "INSERT INTO user_id_table(user_id, device_id,registration_id,getAuthResp,channel,channel_id,deviceRegistered) values (?,?,?,?,?,?,?)");
                stmnt.bindString(1, _userID);
                stmnt.bindString(2, device_Id);
                stmnt.bindString(3, reg_Id);
                stmnt.bindString(4, serverResp);
                stmnt.bindString(5, channel_);
                stmnt.bindString(6, channelId);
                stmnt.bindString(7, devicedRegistered_);
                stmnt.execute();
                stmnt.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Saves the access token, refresh token, expiry and save time for a device.
     * Nothing is saved unless both tokens are non-empty.
     *
     * @param deviceId       the device ID for which to save the token
     * @param accessToken    the access token
     * @param refreshToken   the refresh token
     * @param expiresIn      the token expiry value
     * @param tokenSavedAt   when the token was saved
     */
    public void saveAccessToken(String deviceId, String accessToken, String refreshToken, long expiresIn, String tokenSavedAt) {
        // Updates the token fields only on an existing device row; there is no insert, so for a
        // device never registered nothing is stored. A null token throws on equals and is printed.
        try {
            if (!accessToken.equals("") && !refreshToken.equals("")) {
                updateColumn(deviceId, accessToken, "user_id_table", "access_token", "device_id");
                updateColumn(deviceId, refreshToken, "user_id_table", "refresh_token", "device_id");
                updateLongColumn(deviceId, expiresIn, "user_id_table", "expires_in", "device_id");
                updateColumn(deviceId, tokenSavedAt, "user_id_table", "token_saved_at", "device_id");
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Saves user registration and token data together: inserts a new row when the
     * device is not yet stored, otherwise updates the existing row column by column.
     */
    public void saveUserRegistrationWithToken(String _userID, String device_Id, String reg_Id,
                                              String serverResp, String channel_,
                                              String devicedRegistered_, String channelId,
                                              String accessToken, String refreshToken,
                                              long expiresIn, String tokenSavedAt) {
        try {

            // Each updateColumn call catches its own failure, so one failed column does not stop
            // the others, and nothing groups them into a transaction. registration_id and
            // deviceRegistered are set only when the row is inserted.
            if (existsInTable(device_Id, "user_id_table", "device_id")) {
                if (!channel_.equals("")) {
                    updateColumn(device_Id, channel_, "user_id_table", "channel", "device_id");
                    updateColumn(device_Id, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(device_Id, serverResp, "user_id_table", "getAuthResp", "device_id");
                    updateColumn(device_Id, _userID, "user_id_table", "user_id", "device_id");
                    updateColumn(device_Id, accessToken, "user_id_table", "access_token", "device_id");
                    updateColumn(device_Id, refreshToken, "user_id_table", "refresh_token", "device_id");
                    updateLongColumn(device_Id, expiresIn, "user_id_table", "expires_in", "device_id");
                    updateColumn(device_Id, tokenSavedAt, "user_id_table", "token_saved_at", "device_id");
                } else {
                    updateColumn(device_Id, _userID, "user_id_table", "user_id", "device_id");
                    updateColumn(device_Id, channel_, "user_id_table", "channel", "device_id");
                    updateColumn(device_Id, channelId, "user_id_table", "channel_id", "device_id");
                    updateColumn(device_Id, serverResp, "user_id_table", "getAuthResp", "device_id");
                    updateColumn(device_Id, accessToken, "user_id_table", "access_token", "device_id");
                    updateColumn(device_Id, refreshToken, "user_id_table", "refresh_token", "device_id");
                    updateLongColumn(device_Id, expiresIn, "user_id_table", "expires_in", "device_id");
                    updateColumn(device_Id, tokenSavedAt, "user_id_table", "token_saved_at", "device_id");
                }
            } else {
                SQLiteStatement stmnt = DatabaseHolder.getDatabase().compileStatement(
                        "INSERT INTO user_id_table(user_id, device_id,registration_id,getAuthResp,channel,channel_id,deviceRegistered,access_token,refresh_token,expires_in,token_saved_at) values (?,?,?,?,?,?,?,?,?,?,?)");
                stmnt.bindString(1, _userID);
                stmnt.bindString(2, device_Id);
                stmnt.bindString(3, reg_Id);
                stmnt.bindString(4, serverResp);
                stmnt.bindString(5, channel_);
                stmnt.bindString(6, channelId);
                stmnt.bindString(7, devicedRegistered_);
                stmnt.bindString(8, accessToken);
                stmnt.bindString(9, refreshToken);
                stmnt.bindLong(10, expiresIn);
                stmnt.bindString(11, tokenSavedAt);
                stmnt.execute();
                stmnt.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }


    /**
     * True only when __IsFav holds 1; a missing row, any other value or an error gives false.
     * saveBookmarkState writes this column.
     */
    public boolean isFavourite(String _c_id) {
        boolean fav;
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select __IsFav from bookmark_table where _cid = ?;", new String[]{_c_id});

            if (cursor.moveToFirst()) {
                int fv = cursor.getInt(0);
                if (fv == 1) {
                    fav = true;
                } else {
                    fav = false;
                }
            } else {
                fav = false;
            }

        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
            fav = false;
        } finally {
            if (cursor != null) cursor.close();
        }
        return fav;
    }

    /*get Knowledge feed starts*/
    public DataVO getKnowledgeFeed(String subCategoryId) {
        // Returns the feed DataVO stored under a sub-category id, or an empty DataVO when none
        // exists; the last matching row wins.
        DataVO dataValueObject = new DataVO();
        String l = "";
        Cursor cursor = null;
        JSONDeserializer deserializer = new JSONDeserializer();

        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select knowledge_feed_content from knowledge_feeds_table WHERE _cid = ?;",
                            new String[]{subCategoryId});
            if (cursor.moveToFirst()) {
                do {
                    l = cursor.getString(0);
                    dataValueObject = (DataVO) deserializer.deserialize(l, DataVO.class);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e,"","");
        } finally {
            if (cursor != null) cursor.close();
        }
        return dataValueObject;
    }/*get Knowledge feed ends*/

    /*get Inbox cache starts*/
    public DataVO getInboxCache(String subCategoryId) {
        // Returns the cached inbox DataVO for one _cid, or an empty DataVO when none is stored or
        // the JSON fails to parse.
        DataVO dataValueObject = new DataVO();
        String l = "";
        Cursor cursor = null;
        JSONDeserializer deserializer = new JSONDeserializer();

        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select * from inbox_cache_table WHERE _cid = ?;",
                            new String[]{subCategoryId});
            if (cursor.moveToFirst()) {
                do {
                    // The JSON column is looked up by name here, while getInboxList reads column 1
                    // of the same table. Reordering the table's columns changes what getInboxList
                    // reads.
                    l = cursor.getString(cursor.getColumnIndex("dataarray"));
                    dataValueObject = (DataVO) deserializer.deserialize(l, DataVO.class);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e,"","");
        } finally {
            if (cursor != null) cursor.close();
        }
        return dataValueObject;
    }/*get Inbox cache ends*/


    /*update Knowledge feed starts*/
    public void updateKnowledgeFeed(String subCategoryId, DataVO longJsonVO) {
        // Replaces the feed JSON for an existing _cid; without a row nothing is written.
        try {
            String longJson = new JSONSerializer().deepSerialize(longJsonVO);

            SQLiteStatement stmnt = DatabaseHolder.getDatabase()
                    .compileStatement("UPDATE knowledge_feeds_table SET knowledge_feed_content = ? WHERE _cid = ?;");
            stmnt.bindString(1, longJson);
            stmnt.bindString(2, subCategoryId);
            stmnt.execute();
            stmnt.close();

        } catch (Exception e) {
            Utils.logException(e,"","");
        }
    }/*update Knowledge feed ends*/


    /**
     * Refreshes the temp cache entry and its timestamp when the cid is already cached; otherwise
     * it hands off to saveTempLongJson, which enforces the 25-row limit. Because the oldest
     * timestamp is the one replaced, a refreshed entry becomes the last candidate for replacement.
     */
    public void saveLongJson(String _c_id, DataVO longJsonVO) {
        try {
            boolean doesExist = existsInTable(_c_id, "tempCacheLongJSON", "_cid");
            if (doesExist) {
                String longJson = new JSONSerializer().deepSerialize(longJsonVO);
                SQLiteStatement stmnt = DatabaseHolder.getDatabase()
                        .compileStatement("UPDATE tempCacheLongJSON SET long_json = ?, timestamp = '"
                                + System.currentTimeMillis() + "' WHERE _cid = ?;");
                stmnt.bindString(1, longJson);
                stmnt.bindString(2, _c_id);
                stmnt.execute();
                stmnt.close();
            }
            else {
                getInstance().saveTempLongJson(_c_id, longJsonVO);
            }
        } catch (Exception e) {
            Utils.logException(e,"","");
        }
    }

    /**
     * Stores the favourite flag and like count for a content id in the row shared with
     * saveBookmarked. An insert leaves __IsBookMarked to the column default, and an update leaves
     * it as it was.
     */
    public void saveBookmarkState(String _c_id, int isFav, int likeCount) {
        try {
            boolean doesExist = getInstance().existsInTable(_c_id, "bookmark_table", "_cid");
            //if the bookmark is new and there is no such row in the table then go ahead and create it
            if (!doesExist) {
                SQLiteStatement stmnt = DatabaseHolder.getDatabase()
                        .compileStatement("INSERT INTO bookmark_table(_cid, __IsFav, __LikeCount) values (?,?,?)");
                stmnt.bindString(1, _c_id);
                stmnt.bindLong(2, isFav);
                stmnt.bindLong(3, likeCount);
                stmnt.execute();
                stmnt.close();
            } else {
                //if exists already then we can update the existing table with new info
                SQLiteStatement stmnt = DatabaseHolder.getDatabase()
                        .compileStatement("UPDATE bookmark_table SET __IsFav = '" + isFav +
                                "' , __LikeCount = '" + likeCount + "' WHERE _cid = ?;");
                stmnt.bindString(1, _c_id);
                stmnt.execute();
                stmnt.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }


    /**
     * Returns all cached DataVOs saved by saveCache for one category, comparing the argument with
     * _categoryid. The untyped deserializer relies on the class names recorded in the JSON.
     */
    public LinkedList<DataVO> getCachedCategoryList(String _cid) {

        LinkedList categoryList = new LinkedList<>();
        Object dataValueObject;
        String longJson = "";
        Cursor cursor = null;
        JSONDeserializer deserializer = new JSONDeserializer();

        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select _cid , _categoryid , dataarray from cache_table where _categoryid = ?;",
                            new String[]{_cid});

            if (cursor.moveToFirst()) {
                do {
                    longJson = cursor.getString(2);
                    dataValueObject = deserializer.deserialize(longJson);
                    categoryList.add(dataValueObject);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return categoryList;
    }/*getCachedCategoryList ends*/


    /**
     * Returns every cached inbox item sorted by _cid descending. Whether that sort is numeric or
     * textual depends on how the column stores its values.
     */
    public LinkedList<DataVO> getInboxList() {
        LinkedList categoryList = new LinkedList<>();
        Object dataValueObject;
        String longJson = "";
        Cursor cursor = null;
        JSONDeserializer deserializer = new JSONDeserializer();

        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select * from inbox_cache_table  order by  _cid desc ;",
                            null);

            if (cursor.moveToFirst()) {
                do {
                    longJson = cursor.getString(1);
                    dataValueObject = deserializer.deserialize(longJson);
                    categoryList.add(dataValueObject);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return categoryList;
    }/*getInboxList ends*/

    /**
     * Stores the bookmark flag in the same bookmark_table row that saveBookmarkState uses. A new
     * row leaves the favourite and like columns to their defaults.
     */
    public void saveBookmarked(String _c_id, int isBookmarked) {
        try {
            boolean doesExist = getInstance().existsInTable(_c_id, "bookmark_table", "_cid");
            //if the bookmark is new and there is no such row in the table then go ahead and create it
            if (!doesExist) {
                SQLiteStatement stmnt = DatabaseHolder.getDatabase()
                        .compileStatement("INSERT INTO bookmark_table(_cid, __IsBookMarked) values (?,?)");
                stmnt.bindString(1, _c_id);
                stmnt.bindLong(2, isBookmarked);
                stmnt.execute();
                stmnt.close();
            } else {
                //if exists already then we can update the existing table with new info
                SQLiteStatement stmnt = DatabaseHolder.getDatabase()
                        .compileStatement("UPDATE bookmark_table SET __IsBookMarked = '" + isBookmarked
                                + "' WHERE _cid = ?;");
                stmnt.bindString(1, _c_id);
                stmnt.execute();
                stmnt.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Returns the author list saved by saveReshareAuthors for a _cid, or an empty list. The JSON
     * is taken from index 3 of SELECT *, which ties the read to the column order, and the last
     * matching row wins when several feeds share the cid.
     */
    public List<KnowledgeFeedReshareAuthors> getReshareAuthors(String subCategoryId) {

        List<KnowledgeFeedReshareAuthors> reshareAuthorsList = new ArrayList<>();
        String l = "";
        Cursor cursor = null;
        JSONDeserializer deserializer = new JSONDeserializer();

        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select * from reshareAuthorList_table WHERE _cid = ?;",
                            new String[]{subCategoryId});
            if (cursor.moveToFirst()) {
                do {
                    l = cursor.getString(3);
                    reshareAuthorsList = (List<KnowledgeFeedReshareAuthors>) deserializer.deserialize(l);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return reshareAuthorsList;
    }


    /**
     * True only when __IsBookMarked is 1; anything else, no row or an error gives false.
     */
    public boolean isBookmarked(String _c_id) {
        boolean isBookmarked;
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select __IsBookMarked from bookmark_table where _cid = ?;", new String[]{_c_id});

            if (cursor.moveToFirst()) {
                int bm = cursor.getInt(0);
                if (bm == 1) {
                    isBookmarked = true;
                } else {
                    isBookmarked = false;
                }
            } else {
                isBookmarked = false;
            }

        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
            isBookmarked = false;
        } finally {
            if (cursor != null) cursor.close();
        }
        return isBookmarked;
    }


    /**
     * Returns the saved download for a cid, considering only rows whose is_downloads is 1. With no
     * such row the VO carries empty strings and zeros, so callers test the JSON or cid for
     * emptiness rather than for null.
     */
    public LongJsonVODownloadsDb getSavedDownloadLongJson(String _id) {
        Cursor cursor = null;
        String longJson = "";
        String cId = "";
        long isDownloads = 0;
        long isInbox = 0;
        try {
            cursor = DatabaseHolder.getDatabase()
                    .rawQuery("select *  from saveToDownloads WHERE _cid = ? AND is_downloads = 1;",
                            new String[]{_id});
            if (cursor.moveToFirst()) {
                do {
                    // the long json of a row only counts once the whole row has been read
                    String rowJson = cursor.getString(cursor.getColumnIndex("long_json"));
                    cId = cursor.getString(cursor.getColumnIndex("_cid"));
                    isDownloads = cursor.getLong(cursor.getColumnIndex("is_downloads"));
                    isInbox = cursor.getLong(cursor.getColumnIndex("is_inbox"));
                    longJson = rowJson;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e,"","");
            Utils.logWithLevel("d", "exception while reading", "getLongJsonFromSavedDownloads");
            System.out.println("" + logTag + " :" + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return new LongJsonVODownloadsDb(cId, longJson, isDownloads, isInbox);
    }

    // Local database operations: temp long-JSON cache, reshare author lists, cache and inbox rows,
    // saved downloads, pending submissions and app notification lookups.

    public LongJsonVO getTempLongJson(String cid) {
        // Returns the cached long JSON for a cid as a LongJsonVO, with empty strings in both
        // fields when nothing is cached.
        Cursor cursor = null;
        String longJSON = "";
        String longJSONCID = "";
        try {

            cursor = DatabaseHolder.getDatabase().rawQuery("select *  from tempCacheLongJSON WHERE _cid = ?;", new String[]{cid});
            // keeps the values of the last matching row

            if (cursor.moveToFirst()) {
                do {
                    String rowJson = cursor.getString(cursor.getColumnIndex("long_json"));
                    longJSONCID = cursor.getString(cursor.getColumnIndex("_cid"));
                    longJSON = rowJson;
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Utils.logException(ex, "", "");
            Utils.logWithLevel("d", "exception while reading", "");
            System.out.println(logTag + " :" + ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        LongJsonVO vo = new LongJsonVO(longJSONCID, longJSON);
        return vo;
    }

    /**
     * Serializes the author list and writes it under feed_id, updating the existing row or
     * inserting one. Only ConcurrentModificationException and SQLException are caught, so other
     * failures, such as serializer errors, reach the caller.
     */
    public void saveReshareAuthors(String feed_id, String cid, List<KnowledgeFeedReshareAuthors> reshareAuthorsList) {
        JSONSerializer serializer = new JSONSerializer();
        try {
            String reshareAuthorsJson = serializer.deepSerialize(reshareAuthorsList);
            if (hasReshareAuthors(feed_id)) {
                //database instance
                SQLiteDatabase db = DatabaseHolder.getDatabase();

                // update statement
                String query = "UPDATE reshareAuthorList_table" +
                        " SET feed_id = ?,"
                        + "_cid = ?,"
                        + "reshare_author_list = ?"
                        + " WHERE feed_id = ?;";

                SQLiteStatement myStatement = db.compileStatement(query);

                // bindText binds NULL for a null argument; the insert branch below calls
                // bindString directly instead.
                bindText(myStatement, 1, feed_id);
                bindText(myStatement, 2, cid);
                bindText(myStatement, 3, reshareAuthorsJson);
                bindText(myStatement, 4, feed_id);

                myStatement.execute();
                myStatement.close();
            } else {
                //database instance
                SQLiteDatabase db = DatabaseHolder.getDatabase();

                // insert statment
                String query = "INSERT INTO reshareAuthorList_table(feed_id, _cid, reshare_author_list"
                        + ") values (?,?,?)";

                SQLiteStatement myStatement = db.compileStatement(query);

                myStatement.bindString(1, feed_id);
                myStatement.bindString(2, cid);
                myStatement.bindString(3, reshareAuthorsJson);

                myStatement.execute();
                myStatement.close();
            }

        }catch(ConcurrentModificationException cme){
            Utils.logException(cme, "", "");
        }catch(SQLException sqle){
            Utils.logException(sqle,"","");
        }
    }
    /**
     * True when at least one row has this feed_id. A failed query counts as none, which sends
     * saveReshareAuthors down its insert branch.
     */
    private boolean hasReshareAuthors(String feed_id) {
        Cursor cursor = null;
        int count = 0;
        try {
            String countQuery = "SELECT  * FROM reshareAuthorList_table WHERE feed_id = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(countQuery, new String[]{feed_id});
            count = cursor.getCount();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } finally {
            if (null != cursor) {

                cursor.close();
            }

        }
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes every pending inbox row, unlike clearPendingInboxNotifications, which only marks
     * them clicked. countPendingInboxNotifications drops to zero afterwards.
     */
    public void clearPendingInboxNotifications2() {
        try {
            if (!tableExists("pending_inbox_notifications_table")) return;
            //database instance
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            // delete statement
            String query = "DELETE FROM pending_inbox_notifications_table;";

            SQLiteStatement myStatement = db.compileStatement(query);

            myStatement.execute();
            myStatement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Insert-or-update keyed by the pair of content id and category id. The check and updateCache
     * use the cid argument while the insert stores data.getCid(), so the two must be equal for a
     * later save to find and update the row instead of inserting another.
     */
    public void saveCache(String cid, String categoryID, DataVO data) {
        try {

            if (!rowExists(cid, categoryID, "cache_table", "_cid", "_categoryid")) {
                JSONSerializer serializer = new JSONSerializer();
                //database instance
                SQLiteDatabase db = DatabaseHolder.getDatabase();

                // insert statment
                String query = "INSERT INTO cache_table(_cid, _categoryid, dataarray"
                        + ") values (?,?,?)";

                SQLiteStatement myStatement = db.compileStatement(query);
                String long_json = serializer.deepSerialize(data);
                myStatement.bindString(1, data.getCid());
                myStatement.bindString(2, categoryID);
                myStatement.bindString(3, long_json);

                myStatement.execute();
                myStatement.close();
            } else {
                updateCache(cid, categoryID, data);
            }


        } catch (Exception e) {

            System.out.println(e.toString());

        }
    }

    /**
     * Same pattern for the inbox cache. The existence check and updateInboxCache use cid, but the
     * insert stores data.getInbox_id(), so these must match for updates to reach the row.
     */
    public void saveInboxCache(String cid, DataVO data) {
        try {

            if (!existsInTable(cid, "inbox_cache_table", "_cid")) {
                JSONSerializer serializer = new JSONSerializer();
                //database instance
                SQLiteDatabase db = DatabaseHolder.getDatabase();

                // insert statment
                String query = "INSERT INTO inbox_cache_table(_cid, dataarray"
                        + ") values (?,?)";

                SQLiteStatement myStatement = db.compileStatement(query);
                String long_json = serializer.deepSerialize(data);
                myStatement.bindString(1, data.getInbox_id());
                myStatement.bindString(2, long_json);

                myStatement.execute();
                myStatement.close();
            } else {
                updateInboxCache(cid,data);
            }


        } catch (Exception e) {

            System.out.println(e.toString());

        }
    }

    /**
     * Replaces the inbox JSON for an existing _cid. bindText lets a null cid bind NULL, which
     * matches no row.
     */
    public void updateInboxCache(String cid,DataVO data) {
        try {
            String long_json;
            JSONSerializer serializer = new JSONSerializer();
            long_json = serializer.deepSerialize(data);
            //database instance
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            // update statement
            String query = "UPDATE inbox_cache_table SET dataarray = ? WHERE _cid = ?;";

            SQLiteStatement myStatement = db.compileStatement(query);

            bindText(myStatement, 1, long_json);
            bindText(myStatement, 2, cid);

            myStatement.execute();
            myStatement.close();

        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }


    /**
     * True when a row matches both key columns. The table and column names are spliced into the
     * SQL, and the values are bound. Errors yield false.
     */
    public Boolean rowExists(String _id1, String _id2, String table, String cid, String categoryId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            String Query = "SELECT " + cid + " FROM " + table + " WHERE " + cid + " = ? AND " + categoryId + " = ?;";
            cursor = db.rawQuery(Query, new String[]{_id1, _id2});
            return cursor.moveToFirst();
        } catch (Exception e) {
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return false;
    }

    /**
     * Replaces the JSON of the row matching both the content id and the category id.
     */
    public void updateCache(String cid, String categoryID, DataVO data) {
        try {
            String long_json;
            JSONSerializer serializer = new JSONSerializer();
            long_json = serializer.deepSerialize(data);
            //database instance
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            // update statement
            String query = "UPDATE cache_table SET dataarray = ? WHERE _cid = ? AND _categoryid = ?;";

            SQLiteStatement myStatement = db.compileStatement(query);

            bindText(myStatement, 1, long_json);
            bindText(myStatement, 2, cid);
            bindText(myStatement, 3, categoryID);

            myStatement.execute();
            myStatement.close();

        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    /**
     * Empties the inbox cache if the table exists; errors are swallowed.
     */
    public void clearInboxCache() {
        try {
            if (!tableExists("inbox_cache_table")) return;
            //database instance
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            // delete statement
            String query = "DELETE  FROM inbox_cache_table;";

            SQLiteStatement myStatement = db.compileStatement(query);
            myStatement.execute();
            myStatement.close();
        } catch (Exception e) {

        }

    }

    /**
     * Deletes the cached rows of one category. Unlike the neighbouring methods it has no try
     * block, so a database error reaches the caller.
     */
    public void clearCacheByCategory(String cid) {
        if (!tableExists("cache_table")) return;
        //database instance
        SQLiteDatabase db = DatabaseHolder.getDatabase();

        // delete statement
        String query = "DELETE  FROM cache_table WHERE _categoryid = ?;";

        SQLiteStatement myStatement = db.compileStatement(query);
        bindText(myStatement, 1, cid);
        myStatement.execute();
        myStatement.close();

    }

    /**
     * Sets is_downloads for a saved item. getSavedDownloadLongJson returns only rows where it is
     * 1, so writing 0 hides the item without deleting it. A null or empty cid returns at once.
     */
    public void updateDownloadState(String cid, long is_downloads) {
        try {
            if (cid == null || cid.isEmpty()) return;
            //database instance
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            // update statement
            String query = "UPDATE saveToDownloads SET is_downloads = ? WHERE _cid = ?;";

            SQLiteStatement myStatement = db.compileStatement(query);

            myStatement.bindLong(1, is_downloads);
            bindText(myStatement, 2, cid);

            myStatement.execute();
            myStatement.close();

        } catch (SQLException sqle) {

        }

    }

    /**
     * Replaces the saved JSON for a cid and leaves its flags unchanged; a null or empty cid
     * returns early.
     */
    public void updateSavedDownload(String cid, DataVO data) {
        try {
            if (cid == null || cid.isEmpty()) return;
            String long_json;
            JSONSerializer serializer = new JSONSerializer();
            long_json = serializer.deepSerialize(data);
            //database instance
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            // update statement
            String query = "UPDATE saveToDownloads SET long_json = ? WHERE _cid = ?;";

            SQLiteStatement myStatement = db.compileStatement(query);

            bindText(myStatement, 1, long_json);
            bindText(myStatement, 2, cid);

            myStatement.execute();
            myStatement.close();

        } catch (Exception e) {

            Utils.logException(e, "", "");
        }
    }

    /**
     * Adds a saved download with its inbox and downloads flags and no existence check. An empty
     * cid returns early, and a null cid throws on isEmpty and is logged. The finally block closes
     * the statement even when execute fails.
     */
    public void insertSaveToDownloads(String cid, DataVO data, long is_inbox, long is_downloads) {
        SQLiteStatement stmt = null;
        try {
            if (cid.isEmpty()) return;
            JSONSerializer serializer = new JSONSerializer();
            //database instance
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            // insert statment
            String query = "INSERT INTO saveToDownloads(_cid, long_json, is_inbox, is_downloads"
                    + ") values (?,?,?,?)";

            stmt = db.compileStatement(query);
            String long_json = serializer.deepSerialize(data);
            stmt.bindString(1, cid);
            stmt.bindString(2, long_json);
            stmt.bindLong(3, is_inbox);
            stmt.bindLong(4, is_downloads);

            stmt.execute();
        } catch (Exception e) {
            Utils.logException(e,"insertToSaveToDownloadsTable",LocalDataStore.class.getSimpleName());
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Keeps tempCacheLongJSON at no more than 25 rows. Below the limit a cid not yet cached is
     * inserted, while an already cached cid is left alone here because saveLongJson updates that
     * case. At the limit, the row with the smallest timestamp is overwritten with the new cid,
     * JSON and time.
     */
    public void saveTempLongJson(String cid, DataVO data) {
        try {
            long millis = System.currentTimeMillis();
            JSONSerializer serializer = new JSONSerializer();
            String json = serializer.deepSerialize(data);
            int count = countTempCacheRows();
            // Example: with 24 rows a new cid becomes row 25. With 25 rows whose oldest timestamp
            // is 1000, the row stamped 1000 now holds the new entry and the count stays at 25.
            if (count < 25) {
                if (!existsInTable(cid, "tempCacheLongJSON", "_cid")) {
                    SQLiteDatabase db = DatabaseHolder.getDatabase();

                    // insert statment
                    String query = "INSERT INTO tempCacheLongJSON(_cid, long_json, timestamp"
                            + ") values (?,?,?)";

                    SQLiteStatement myStatement = db.compileStatement(query);

                    myStatement.bindString(1, cid);
                    myStatement.bindString(2, json);
                    myStatement.bindLong(3, millis);

                    myStatement.execute();
                    myStatement.close();
                }
            } else {
                //UPDATE oldest row
                String selectQuery;
                if (!tableExists("tempCacheLongJSON")) return;
                long latestTimeStamp = 0l;
                SQLiteDatabase db = DatabaseHolder.getDatabase();
                // The aggregate returns a single row holding the oldest timestamp, so the loop
                // reads it once.
                selectQuery = "SELECT min (timestamp) FROM tempCacheLongJSON;";
                Cursor cur = db.rawQuery(selectQuery, null);
                Utils.logWithLevel("d", "cur count", "" + cur.getCount());

                if (cur.getCount() > 0) {
                    Utils.logWithLevel("d", "value inside cursor=", "" + cur.toString());
                    if (cur.moveToFirst()) {
                        do {
                            latestTimeStamp = cur.getLong(0);
                        } while (cur.moveToNext());
                    }
                    // Every row carrying that oldest timestamp is overwritten, so if two rows
                    // share it, both take the new cid and JSON.
                    String query = "UPDATE tempCacheLongJSON SET _cid = ?,long_json = ?,timestamp = ? WHERE timestamp = ?;";

                    SQLiteStatement myStatement = DatabaseHolder.getDatabase().compileStatement(query);

                    bindText(myStatement, 1, cid);
                    bindText(myStatement, 2, json);
                    myStatement.bindLong(3, System.currentTimeMillis());
                    myStatement.bindLong(4, latestTimeStamp);

                    myStatement.execute();
                    myStatement.close();
                    cur.close();

                }

            }

        } catch (Exception e) {

        }
    }

    /**
     * Counts rows by running SELECT * and taking the cursor count. An error yields 0, which lets
     * saveTempLongJson take its insert branch.
     */
    private int countTempCacheRows() {
        Cursor cursor = null;

        int count = 0;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("select *  from tempCacheLongJSON;", null);
            if (cursor.getCount() != 0) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return count;
    }

    /**
     * Removes every saved download row for a cid if the table exists; SQLException is swallowed.
     */
    public void deleteSavedDownload(String cid) {
        try {
            if (!tableExists("saveToDownloads")) return;
            //database instance
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            // delete statement
            String query = "DELETE  FROM saveToDownloads WHERE _cid = ?;";

            SQLiteStatement myStatement = db.compileStatement(query);

            bindText(myStatement, 1, cid);

            myStatement.execute();
            myStatement.close();
        } catch (SQLException sqle) {

        }

    }

    //pending submission table operations
    public void insertPendingSubmission(String cid, String apiName, String long_json) {
        // Appends a submission payload for a content id and API name. Several payloads may be
        // stored for the same pair, and getPendingSubmissions returns them all. Errors are
        // swallowed.
        try {
            //database instance
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            // insert statment
            String query = "INSERT INTO pending_submissions_table(_cid, _apiname, dataarray"
                    + ") values (?,?,?)";

            SQLiteStatement myStatement = db.compileStatement(query);

            myStatement.bindString(1, cid);
            myStatement.bindString(2, apiName);
            myStatement.bindString(3, long_json);

            myStatement.execute();
            myStatement.close();


        } catch (Exception e) {

        }
    }

    /**
     * Overwrites the payload of every row with this cid, whatever its API name.
     */
    public void updatePendingSubmission(String cid, String long_json) {
        try {

            //database instance
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            // update statement
            String query = "UPDATE pending_submissions_table SET dataarray = ? WHERE _cid = ?;";

            SQLiteStatement myStatement = db.compileStatement(query);

            bindText(myStatement, 1, long_json);
            bindText(myStatement, 2, cid);

            myStatement.execute();
            myStatement.close();

        } catch (Exception e) {

            Utils.logException(e, "", "");

        }
    }

    /**
     * Returns all payload strings stored for the cid and API name pair, or an empty list when none
     * exist or the query fails.
     */
    public ArrayList<String> getPendingSubmissions(String cid, String apiName) {
        ArrayList<String> pendingSubmissionList = new ArrayList<String>();
        String longJSON = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT dataarray FROM pending_submissions_table WHERE _cid = ?"
                            + " AND _apiname = ?;",
                    new String[]{cid, apiName});
            if (cursor.moveToFirst()) {
                do {
                    longJSON = cursor.getString(0);
                    pendingSubmissionList.add(longJSON);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return pendingSubmissionList;
    }

    /**
     * Removes every payload stored for the pair if the table exists; errors are swallowed.
     */
    public void deletePendingSubmission(String cid, String api_name) {
        try {
            if (!tableExists("pending_submissions_table")) return;
            SQLiteDatabase db = DatabaseHolder.getDatabase();
            String query = "DELETE FROM pending_submissions_table WHERE _cid = ? AND _apiname = ?;";
            SQLiteStatement myStatement = db.compileStatement(query);
            bindText(myStatement, 1, cid);
            bindText(myStatement, 2, api_name);
            myStatement.execute();
            myStatement.close();
        } catch (Exception e) {

        }
    }

    //tables for notifications
    public String getNotificationAppId(int nid) {
        // Returns the app id stored with a notification id, or null when no row exists or on
        // error.
        String appid = null;
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT _appid FROM app_notification_table WHERE _nid = '" + nid + "';", null);
            if (cursor.moveToFirst()) {
                do {
                    appid = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Utils.logException(ex,"","");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appid;
    }
    /**
     * Returns the app data stored with a notification id, or null when no row exists or on error.
     */
    public String getNotificationAppData(int nid) {
        String app_data = null;
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT _appdata FROM app_notification_table WHERE _nid = '" + nid + "';", null);
            if (cursor.moveToFirst()) {
                do {
                    app_data = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Utils.logException(ex,"","");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return app_data;
    }

    /**
     * Binds NULL for a null value because bindString rejects null. The update and delete methods
     * route values through here so that nulls do not throw.
     */
    private static void bindText(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Returns the still-unclicked notifications of one app with their data and ids. A null app id
     * becomes the text null through String.valueOf.
     */
    public ArrayList<AppNotificationVO> getAppNotifications(String notiAppId) {

        ArrayList<AppNotificationVO> notiList = new ArrayList<AppNotificationVO>();
        AppNotificationVO notiModal = null;
        Cursor cursor = null;
        String seletQuery = "SELECT _appdata , _nid FROM app_notification_table WHERE _appid = ?"
                + " AND _IsClicked = 0;";
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery(seletQuery, new String[]{String.valueOf(notiAppId)});
            if (cursor.moveToFirst()) {
                do {
                    notiModal = new AppNotificationVO();
                    notiModal.setNotiAppData(cursor.getString(0));
                    notiModal.setNotiId(cursor.getInt(1));
                    notiList.add(notiModal);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Utils.logException(e,"","");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notiList;
    }
    /**
     * Returns only the download sync entries that DownloadUploadUtils.isExpired reports as due,
     * given their last sync time and duration; the others are skipped. updateDownloadSyncLastSync
     * moves last_sync_on forward, which feeds this test.
     */
    public ArrayList<DownloadSyncVO> getDownloadSyncs() {

        ArrayList<DownloadSyncVO> downloadSyncList =
                new ArrayList<DownloadSyncVO>();
        DownloadSyncVO downloadSyncVo = null;
        Cursor cursor = null;
        String seletQuery = "SELECT request_id , remote_url , local_path , last_sync_on , sync_duration FROM download_sync_table;";
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery(seletQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String lastSyncOnAt = cursor.getString(3);
                    int syncDuration = cursor.getInt(4);
                    if (DownloadUploadUtils.getInstance().isExpired(lastSyncOnAt, syncDuration)) {
                        downloadSyncVo = new DownloadSyncVO();
                        downloadSyncVo.setRequestID(cursor.getInt(0));
                        downloadSyncVo.setRemoteUrl(cursor.getString(1));
                        downloadSyncVo.setLocalPath(cursor.getString(2));
                        downloadSyncList.add(downloadSyncVo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e,"","");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return downloadSyncList;
    }

    /**
     * Returns every queued upload. The column indexes follow the explicit select list, so
     * reordering that list means changing the indexes too.
     */
    public ArrayList<UploadSyncVo> getUploadSyncs() {

        ArrayList<UploadSyncVo> uploadSyncList = new ArrayList<UploadSyncVo>();

        UploadSyncVo uploadSyncVo = null;
        Cursor cursor = null;
        String seletQuery = "SELECT request_id , remote_url , request_method , request_data , upload_image_path , last_sync_on , request_header , timeout , microapp_id FROM upload_sync_table;";
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery(seletQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    uploadSyncVo = new UploadSyncVo();
                    uploadSyncVo.setRequestID(cursor.getInt(0));
                    uploadSyncVo.setRemoteUrl(cursor.getString(1));
                    uploadSyncVo.setRequestMethod(cursor.getString(2));
                    uploadSyncVo.setRequestData(cursor.getString(3));
                    uploadSyncVo.setUploadImagePath(cursor.getString(4));
                    uploadSyncVo.setLastSyncOn(cursor.getString(5));
                    uploadSyncVo.setRequestHeader(cursor.getString(6));
                    uploadSyncVo.setRequestTimeout(cursor.getInt(7));
                    uploadSyncVo.setMicroAppID(cursor.getString(8));
                    uploadSyncList.add(uploadSyncVo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e,"","");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return uploadSyncList;
    }

    /**
     * Same mapping, restricted to one micro app plus rows with an empty microapp_id, matching
     * getPendingUploadSyncCount.
     */
    public ArrayList<UploadSyncVo> getUploadSyncsByMicroApp(String microAppID) {

        ArrayList<UploadSyncVo> uploadSyncList = new ArrayList<UploadSyncVo>();

        UploadSyncVo uploadSyncVo = null;
        Cursor cursor = null;
        String seletQuery = "SELECT request_id , remote_url , request_method , request_data , upload_image_path , last_sync_on , request_header , timeout , microapp_id FROM upload_sync_table WHERE microapp_id=? OR microapp_id='';";
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery(seletQuery, new String[]{String.valueOf(microAppID)});
            if (cursor.moveToFirst()) {
                do {
                    uploadSyncVo = new UploadSyncVo();
                    uploadSyncVo.setRequestID(cursor.getInt(0));
                    uploadSyncVo.setRemoteUrl(cursor.getString(1));
                    uploadSyncVo.setRequestMethod(cursor.getString(2));
                    uploadSyncVo.setRequestData(cursor.getString(3));
                    uploadSyncVo.setUploadImagePath(cursor.getString(4));
                    uploadSyncVo.setLastSyncOn(cursor.getString(5));
                    uploadSyncVo.setRequestHeader(cursor.getString(6));
                    uploadSyncVo.setRequestTimeout(cursor.getInt(7));
                    uploadSyncVo.setMicroAppID(cursor.getString(8));
                    uploadSyncList.add(uploadSyncVo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logException(e,"","");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return uploadSyncList;
    }

    public void saveLocalStorageData(String microAppId, String key, String value, int isGlobal, Context context, CallbackContext callbackContext, boolean permission, String envType) {

        // Stores a key and value for a micro app and reports through the callback. If the key
        // exists anywhere, a global save is blocked by another app's restricted copy, overwrites a
        // shared copy, or otherwise adds a row. A private save overwrites the caller's own private
        // copy in this environment or adds a row. A key unseen anywhere is inserted.
        try {
            if (LocalDataStore.getInstance().hasLocalStorageKey(key)) {                 //Overwrite

                if (isGlobal == 1) {

                    // For example, if app A saved key k as global with permission false, app B's
                    // global save of k gets the no-permission error, while A passes this check
                    // because the query excludes the caller's id.
                    if (hasRestrictedGlobalValue(microAppId, key, envType)) {
                        DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_save_value_no_permission), callbackContext);
                    } else if (LocalDataStore.getInstance().hasSharedValue(microAppId, key, envType)) {
                        //Overwrite global access values
                        SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE microapp_local_storage_table SET microapp_id = ?, value = ?, is_global = ?, permission = ?, env_type = ?  WHERE ((microapp_id = ? AND is_global = '1')  OR (is_global = 1 AND permission = 'true'))  AND key = ?  AND env_type = ? ;");
                        // Binding the caller's id into microapp_id means a permitted global value
                        // saved by another app is owned by this caller afterwards.
                        statement.bindString(1, microAppId);
                        statement.bindString(2, value);
                        statement.bindLong(3, isGlobal);
                        statement.bindString(4, String.valueOf(permission));
                        statement.bindString(5, envType);
                        statement.bindString(6, microAppId);
                        statement.bindString(7, key);
                        statement.bindString(8, envType);
                        statement.execute();
                        statement.close();
                        DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_saved_successfully), callbackContext);

                    } else {
                        SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO microapp_local_storage_table(microapp_id, key, value, is_global, permission, env_type) values (?,?,?,?,?,?)");
                        statement.bindString(1, microAppId);
                        statement.bindString(2, key);
                        statement.bindString(3, value);
                        statement.bindLong(4, isGlobal);
                        statement.bindString(5, String.valueOf(permission));
                        statement.bindString(6, envType);
                        statement.execute();
                        statement.close();
                        DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_saved_successfully), callbackContext);
                    }

                } else if (LocalDataStore.getInstance().hasAppPrivateValue(microAppId, key, envType)) {  //Check for microapp private value

                    //Overwrite private values
                    SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE microapp_local_storage_table SET microapp_id = ?, value = ?, is_global = ?, permission = ?, env_type = ?  WHERE (microapp_id = ? AND is_global = 0)  AND key = ?  AND env_type = ? ;");

                    statement.bindString(1, microAppId);
                    statement.bindString(2, value);
                    statement.bindLong(3, isGlobal);
                    statement.bindString(4, String.valueOf(permission));
                    statement.bindString(5, envType);
                    statement.bindString(6, microAppId);
                    statement.bindString(7, key);
                    statement.bindString(8, envType);
                    statement.execute();
                    statement.close();
                    DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_saved_successfully), callbackContext);
                } else {
                    SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO microapp_local_storage_table(microapp_id, key, value, is_global, permission, env_type) values (?,?,?,?,?,?)");
                    statement.bindString(1, microAppId);
                    statement.bindString(2, key);
                    statement.bindString(3, value);
                    statement.bindLong(4, isGlobal);
                    statement.bindString(5, String.valueOf(permission));
                    statement.bindString(6, envType);
                    statement.execute();
                    statement.close();
                    DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_saved_successfully), callbackContext);
                }

            } else {

                SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO microapp_local_storage_table(microapp_id, key, value, is_global, permission, env_type) values (?,?,?,?,?,?)");
                statement.bindString(1, microAppId);
                statement.bindString(2, key);
                statement.bindString(3, value);
                statement.bindLong(4, isGlobal);
                statement.bindString(5, String.valueOf(permission));
                statement.bindString(6, envType);
                statement.execute();
                statement.close();
                DronaHQStorage.sendSuccess(context.getResources().getString(R.string.value_saved_successfully), callbackContext);
            }
        } catch (Exception e) {
            // Any exception sends the failure message to the callback and is logged under this
            // operation's name.
            DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_save_value), callbackContext);
            logDbError(e, "insertOrUpdateLocalStorageDataFinal");
        }
    }

    /**
     * Returns the stored value, or an empty string when none exists. Global reads ignore envType,
     * while private reads need the caller's id and environment. On error the callback receives an
     * error but the empty string is still returned, and no success message is sent from here.
     */
    public String getLocalStorageValue(String microAppId, String key, Context context, CallbackContext callbackContext, String envType, long isGlobal) {

        Cursor cursor = null;
        String valueStr = "";
        try {
            if (isGlobal == 1) {
                cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (is_global = 1 ) AND key = ?", new String[]{key});
                // Several apps share this global key: take the calling app's own entry
                if(cursor.getCount()>1){
                    // The first cursor is closed before being replaced. If the caller has no copy
                    // of its own among several global copies, the narrowed query finds nothing and
                    // the result is empty; with exactly one global copy, that copy is returned
                    // whoever owns it.
                    cursor.close();
                    cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (is_global = 1 ) AND microapp_id = ? AND key = ?", new String[]{microAppId, key});
                }

            } else {
                cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (microapp_id = ? AND env_type = ?)  AND is_global = 0 AND key = ?", new String[]{microAppId, envType, key});
            }

            if (cursor.moveToFirst()) {
                // Only the first row is read when several match.
                valueStr = cursor.getString(0);
            }
        } catch (Exception e) {
            DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_get_value), callbackContext);
            logDbError(e, "getValueFromLocalStorageTable");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return valueStr;

    }


    /**
     * True when the key exists for any app, scope or environment; saveLocalStorageData and
     * removeFromLocalStorage use it as their first gate. Errors count as absent.
     */
    public Boolean hasLocalStorageKey(String key) {

        Cursor cursor = null;
        boolean isKeyPresent;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE key = ?;", new String[]{String.valueOf(key)});
            isKeyPresent = cursor.moveToFirst();
        } catch (Exception e) {
            isKeyPresent = false;
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isKeyPresent;
    }

    /**
     * True for the caller's own global copy in this environment, or for any global copy with
     * permission true in any app and environment.
     */
    public Boolean hasSharedValue(String microAppId, String key, String envType) {

        Cursor cursor = null;
        boolean isPresent;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE ((microapp_id = ? AND is_global = '1' AND env_type = ?) OR (is_global = '1' AND permission = 'true'))  AND key = ?;", new String[]{String.valueOf(microAppId), String.valueOf(envType), String.valueOf(key)});
            isPresent = cursor.moveToFirst();
        } catch (Exception e) {
            isPresent = false;
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isPresent;
    }

    /**
     * True when some other app holds a global copy of the key with permission false; the caller's
     * own copies never count.
     */
    public Boolean hasRestrictedGlobalValue(String microAppId, String key, String envType) {

        Cursor cursor = null;
        boolean isPresent;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (microapp_id != ? AND (is_global = '1' AND permission = 'false')) AND key = ?;", new String[]{String.valueOf(microAppId), String.valueOf(key)});
            isPresent = cursor.moveToFirst();
        } catch (Exception e) {
            isPresent = false;
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isPresent;
    }

    /**
     * True when the caller has a private copy of the key in this environment.
     */
    public Boolean hasAppPrivateValue(String microAppId, String key, String envType) {

        Cursor cursor = null;
        boolean isPresent;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE microapp_id = ? AND key = ? AND is_global = '0' AND env_type = ?;", new String[]{String.valueOf(microAppId), String.valueOf(key), String.valueOf(envType)});
            isPresent = cursor.moveToFirst();
        } catch (Exception e) {
            isPresent = false;
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isPresent;
    }

    /**
     * True when any app holds a global copy of the key, whatever its permission or environment.
     */
    public Boolean hasGlobalValue(String key) {

        Cursor cursor = null;
        boolean isPresent;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE is_global = '1' AND key = ?;", new String[]{String.valueOf(key)});
            isPresent = cursor.moveToFirst();
        } catch (Exception e) {
            isPresent = false;
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isPresent;
    }


    /**
     * Delete a local value as specified by 'microAppId' and 'key'.
     * This value could be either a global or private value, depending on 'storageType' (1 = global).
     */


    public void removeFromLocalStorage(String microAppId, String key, Context context, CallbackContext callbackContext, String envType, long storageType) {
        SQLiteStatement sqLiteStatement;
        try {
            // If the table does not exist the method returns without invoking the callback.
            // Otherwise one message is sent: an error for an unknown key, for a global delete
            // blocked by another app's restricted copy or when no matching copy exists, and
            // success after a delete.
            if (tableExists("microapp_local_storage_table")) {
                if (!getInstance().hasLocalStorageKey(key)) {
                    //data not found
                    DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_remove_value_no_value), callbackContext);
                    return;
                }
                // storageType 1 selects the global path; any other value is treated as private.
                if (storageType == 1L) {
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
                        // Deletes the caller's own global copy and any permitted global copy in
                        // this environment, the same rows saveLocalStorageData overwrites.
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
        // Returns the values of every key the app stored in this environment, private and global
        // alike, without their keys.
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


        // A scope other than 0, 1 or 2 does nothing. Only the app's own rows are touched, so
        // global values saved by other apps stay. No success message is sent, and an SQLException
        // sends an error only when a callback was supplied.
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
     * Logs the exception twice: once tagged with the operation name and DBManager, and once with
     * empty tags.
     */
    private void logDbError(Exception e, String operation) {
        Utils.logException(e, operation, "DBManager");
        Utils.logException(e, "", "");
    }

    /**
     * Stores account lock details: inserts when the table is empty, otherwise updates the row
     * whose al_key equals lockKey. A call with a key different from the stored one therefore
     * matches no row and leaves the stored details unchanged.
     */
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
                String updateSql = "UPDATE al_new_table " +
                        "SET al_infourl = ?, al_message = ?, al_imageurl = ?, al_actionbuttontext = ? " +
                        "WHERE al_key = ?";
                SQLiteStatement sqLiteStatement = DatabaseHolder.getDatabase().compileStatement(updateSql);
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
     * True when the table holds any row. Errors are logged at verbose level and count as no lock.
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
            Utils.logWithLevel("v", "DBManager", e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return hasAccountLock;
    }

    /**
     * Builds a JSON object from the first stored row, or returns null when there is none. The keys
     * used are account_lock_key, lock_msg, info_url, img_url and action_button_text.
     */
    public JSONObject getAccountLock() {
        JSONObject accountLock = null;
        String selectSql = "SELECT * FROM al_new_table;";
        Cursor cursor = null;
        try {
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
            System.out.println(logTag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return accountLock;
    }

    /**
     * Deletes only rows whose al_key is the text account_lock_key. SQLite reads a double-quoted
     * token as a column name and falls back to a string literal only when no such column exists,
     * so this relies on the table having no column of that name.
     */
    public void deleteAccountLock() {
        try {
            if (tableExists("al_new_table")) {
                if (getInstance().hasAccountLock()) {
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


    /**
     * Keeps one saved home screen category JSON: inserts when getOldHomescreenCatvo finds nothing,
     * otherwise updates row _id 1. If the stored text cannot be parsed, the read returns null and
     * another row is inserted.
     */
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
     * Parses the first row's text with Gson into a CategoryVO; no row or a parse error gives null.
     */
    public CategoryVO getOldHomescreenCatvo() {

        CategoryVO catvo = null;
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT * FROM old_custom_homescreen_table ;", new String[]{});
            if (cursor.moveToFirst()) {
                String catvoAsJSON = cursor.getString(cursor.getColumnIndex("old_homescreen_catvo_text"));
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

        // Queues an offline request and returns the new row id from executeInsert, or -1 when
        // anything fails, such as a null string field rejected by bindString. The three flags are
        // stored as 1 or 0.
        try {
            int isDelete;
            int isComplete;
            int isCorrupted;

            //Convert boolean to int
            isDelete = offlineSyncRequest.isDelete() ? 1 : 0;
            isComplete = offlineSyncRequest.isComplete() ? 1 : 0;
            isCorrupted = offlineSyncRequest.isCorrupted() ? 1 : 0;

            SQLiteStatement sqLiteStatement = DatabaseHolder.getDatabase().compileStatement("INSERT INTO offline_sync_table(url , method , data , upload_image_path , last_sync_on ,header ,timeout ,micro_app_id ,group_id ,order_index ,is_delete ,number_of_retries ,is_complete ,response ,is_corrupted ,ttl ,request_time ,env_type) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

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

            id = sqLiteStatement.executeInsert();
            sqLiteStatement.close();

        } catch (Exception e) {
            logDbError(e, "insertOfflineSyncTable");
        }

        return id;
    }

    /**
     * Returns offline requests matching a caller-built where clause whose ? placeholders are
     * filled from whereArgs, or all rows when where is null, with lower ids first.
     */
    public ArrayList<OfflineSyncVO> getOfflineSyncRequests(String where, String[] whereArgs) {
        ArrayList<OfflineSyncVO> offlineSyncVOs = new ArrayList<>();
        Cursor cursor = null;
        try {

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

                    // Only the stored value 1 maps to true; 0 or any other number maps to false.
                    int isDelete = cursor.getInt(cursor.getColumnIndex("is_delete"));
                    int isComplete = cursor.getInt(cursor.getColumnIndex("is_complete"));
                    int isCorrupted = cursor.getInt(cursor.getColumnIndex("is_corrupted"));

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
        return offlineSyncVOs;
    }

    /**
     * Writes back only the retry bookkeeping: last sync time, the three flags, the retry count and
     * the response path. URL, payload, headers and ordering fields keep their inserted values. The
     * row is chosen by the VO's request id.
     */
    public void updateOfflineSync(OfflineSyncVO offlineSyncVO) {
        try {

            int isDelete;
            int isComplete;
            int isCorrupted;

            //Convert boolean to int
            isDelete = offlineSyncVO.isDelete() ? 1 : 0;
            isComplete = offlineSyncVO.isComplete() ? 1 : 0;
            isCorrupted = offlineSyncVO.isCorrupted() ? 1 : 0;

            ContentValues values = new ContentValues();
            values.put("last_sync_on", offlineSyncVO.getLastSyncOn());
            values.put("is_delete", isDelete);
            values.put("number_of_retries", offlineSyncVO.getNumberOfRetries());
            values.put("is_complete", isComplete);
            values.put("response", offlineSyncVO.getResponsePath());
            values.put("is_corrupted", isCorrupted);

            // Which row to update, based on the ID
            String selection = "id = ?";
            String[] selectionArgs = {"" + offlineSyncVO.getRequestID()};

            DatabaseHolder.getDatabase().update("offline_sync_table", values, selection, selectionArgs);

        } catch (Exception e) {
            Utils.logException(e, "updateOfflineSyncVO", "DBManager");
        }
    }


    /**
     * Keeps the details JSON in a single row: inserts when no row has _id 1, otherwise overwrites
     * row 1. The insert leaves _id to the table, so later calls reach the update branch only if
     * that row received id 1.
     */
    public void saveCouchDbDetails(JSONObject couchDbDetails) {

        try {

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
     * Returns the JSON of every stored row in a JSONArray, empty when none exist. A row with
     * invalid JSON stops the loop, and the earlier entries are kept.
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

    /**
     * Empties the details table; deleteAllData calls this when the table exists.
     */
    public void deleteCouchDbDetails() {
        try {

            String deleteQuery = "DELETE FROM couch_db_details_table;";
            SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement(deleteQuery);
            statement.execute();
            statement.close();
        } catch (Exception e) {
            Utils.logException(e, "deleteCouchDbDetailsFromDb", "DBManager");
        }
    }

}
