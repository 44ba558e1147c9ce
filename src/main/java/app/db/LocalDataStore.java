package app.db;
import android.content.Context;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.MetaVO;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;
import org.json.JSONObject;

public class LocalDataStore {

    private static LocalDataStore instance = null;
    private final String logTag = LocalDataStore.class.getSimpleName();

    private LocalDataStore() {

    }

    /**
     * Synchronized so that threads calling at the same time on first use all get the same single
     * instance.
     */
    public static synchronized LocalDataStore getInstance() {
        if (instance == null) {
            instance = new LocalDataStore();
        }

        return instance;
    }

    /**
     * Returns true when at least one row holds the value in that column. A failed query also gives
     * false, so false does not prove absence.
     */
    public Boolean existsInTable(String primaryValue, String tableName, String primaryColumnName) {
        Cursor cursor = null;
        try {

            // Table and column names are spliced into the SQL text and only the value is bound, so
            // the names must be fixed identifiers.
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT " + primaryColumnName + " FROM " + tableName + " WHERE " + primaryColumnName + " = ?;", new String[]{primaryValue});


            if (cursor.moveToFirst()) {
                return true;
            }

        } catch (Exception e) {
            System.out.println(this.logTag + " :" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }

    public MetaVO getMetaData() {
        Cursor cursor = null;
        MetaVO metaVO = new MetaVO();
        JSONDeserializer deserializer = new JSONDeserializer();
        try {

            cursor = DatabaseHolder.getDatabase().rawQuery("select _id , meta_data_array from meta_data_table where _id = 1;", null);

            if (cursor.moveToFirst()) {
                do {
                    String metaData;
                    metaData = cursor.getString(1);

                    // The last row read wins. The empty MetaVO created above is returned when row
                    // 1 is missing or deserialization throws.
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

    public void clearPendingNotifications() {
        try {
            // Only rows still at 0 are changed. The inbox and zip variants below mark every row
            // regardless of state.
            SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("UPDATE pending_notifications_table SET _IsClicked = 1 WHERE _IsClicked = 0 ;");

            sql.execute();
            sql.close();
        } catch (Exception e) {
            Utils.logError(e, "", "");
        }
    }

    public void clearPendingInboxNotifications() {
        try {
            SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("UPDATE pending_inbox_notifications_table SET _IsClicked = 1;");

            sql.execute();
            sql.close();
        } catch (Exception e) {
            Utils.logError(e, "", "");
        }
    }

    public void clearPendingZipNotifications() {
        try {
            SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("UPDATE pending_zip_downloaded_notifications_table SET _IsClicked = 1;");

            sql.execute();
            sql.close();
        } catch (Exception e) {
            Utils.logError(e, "", "");
        }
    }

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

    public void insertRawAppMeta(JSONObject appMeta) {

        try {
            // Inserts only add rows, so they pile up until deleteRawAppMeta empties the table.
            String sql = "INSERT INTO raw_app_meta_table(app_meta_json) values (?)";

            SQLiteStatement rawAppMetaStmt = DatabaseHolder.getDatabase().compileStatement(sql);
            rawAppMetaStmt.bindString(1, appMeta.toString());
            rawAppMetaStmt.execute();
            rawAppMetaStmt.close();

        } catch (Exception e) {
            logDbError(e, "insertRawAppMetaInDb");
        }
    }

    public JSONObject getRawAppMeta() {
        JSONObject appMeta = new JSONObject();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM raw_app_meta_table ;";
            cursor = DatabaseHolder.getDatabase().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    String app_meta_json = cursor.getString(cursor.getColumnIndex("app_meta_json"));
                    // Each row replaces appMeta only after it parses, so the last parsed row wins.
                    // A row that fails to parse ends the read and keeps what came before it, or
                    // the empty object if nothing parsed.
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

    public void insertRawInboxData(JSONObject inboxData) {
        try {
            // Rows pile up until deleteRawInboxData empties the table.
            String sql = "INSERT INTO raw_inbox_data_table(inbox_data_json) values (?)";

            SQLiteStatement stmt = DatabaseHolder.getDatabase().compileStatement(sql);
            stmt.bindString(1, inboxData.toString());
            stmt.execute();
            stmt.close();

        } catch (Exception e) {
            logDbError(e, "insertRawInboxDataInDb");
        }
    }

    public JSONObject getRawInboxData() {
        JSONObject inboxData = new JSONObject();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM raw_inbox_data_table ;";
            cursor = DatabaseHolder.getDatabase().rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    String inbox_data_json = cursor.getString(cursor.getColumnIndex("inbox_data_json"));
                    // Same rule as getRawAppMeta: the last parsed row wins, and a parse failure
                    // keeps the earlier result or the empty object.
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

    public void markAppNotificationClicked(int nid) {
        try {
            // nid is an int, so concatenating it puts only a number literal into the SQL.
            SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("UPDATE app_notification_table SET _IsClicked = 1 WHERE _nid = " + nid + ";");

            sql.execute();
            sql.close();
        } catch (Exception e) {
            Utils.logError(e, "", "");
        }
    }

    public void markAppNotificationClickedByAppId(String appId) {
        try {
            SQLiteStatement sql = DatabaseHolder.getDatabase().compileStatement("UPDATE app_notification_table SET _IsClicked = 1 WHERE _appid = ?;");
            // Binding NULL makes the test "_appid = NULL", which SQL never treats as true, so a
            // null appId marks no rows.
            if (appId == null) {
                sql.bindNull(1);
            } else {
                sql.bindString(1, appId);
            }

            sql.execute();
            sql.close();
        } catch (Exception e) {
            Utils.logError(e, "", "");
        }
    }


    public String getChannelId(String mac, Context context) {
        // Callers get an empty string, not null, when no row matches or the query fails.
        String channel_id = "";
        Cursor cursor = null;

        try {

            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT channel_id FROM user_id_table WHERE device_id = ?;", new String[]{mac});


            if (cursor.moveToFirst()) {
                do {
                    channel_id = cursor.getString(0);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            System.out.println(this.logTag + " :" + e);
            Utils.logErrorWithCode(555, "GetChannel_Id() Exception Message:" + e.toString(), mac, context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return channel_id;
    }

    public String getChannel(String mac, Context context) {
        // This literal is returned unchanged when no row matches or the query fails. A matching
        // row whose channel is NULL yields null instead.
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
            Utils.logErrorWithCode(555, "GetChannel() Exception Message:" + e.toString(), mac, context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return channel;
    }

    public String getUserId(String mac) {
        // Stays null when no row matches the device id or the query fails.
        String user_id = null;
        Cursor cursor = null;

        try {

            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT user_id FROM user_id_table WHERE device_id = ?;", new String[]{mac});

            if (cursor.moveToFirst()) {
                do {
                    // If several rows share the device id, the last one the cursor returns wins.
                    // The token getters below follow the same rule.
                    user_id = cursor.getString(0);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Utils.logError(e, "", "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return user_id;
    }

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

            Utils.logError(e, "", "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return token;
    }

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

            Utils.logError(e, "", "");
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
            // On the first save the user channel is blanked before serializing. This also changes
            // the MetaVO the caller passed in. Later saves go to saveMetaData2 without that step.
            if (isMetaDataStored() == false) {
                metaVO.getUserVO().setChannel("");
                JSONSerializer serializer = new JSONSerializer();
                String sql = "INSERT INTO meta_data_table(_id, meta_data_array) values (?,?)";
                SQLiteStatement metaDataStmt = DatabaseHolder.getDatabase().compileStatement(sql);
                String serializedMetaData = serializer.deepSerialize(metaVO).replaceAll("'", "''");
                // Key 1 is the only _id that getMetaData reads back, so this row is the one it
                // returns.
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


}
