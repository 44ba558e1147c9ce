package app.db;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.UploadedVO;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;
import org.json.JSONArray;

/**
 * Reads and writes app records in the encrypted local database. Nearly every method catches its
 * own exceptions and falls back to a default (false, 0, "" or an empty list), so callers cannot
 * tell "no row" from "query failed".
 */
public class LocalDataStore {
    private final String logTag = LocalDataStore.class.getSimpleName();

    /**
     * Returns true when row _id = 1 exists, even if its meta_data_array is null. Any query error
     * returns false.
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

    public void saveMetaData2(MetaVO meta) {
        try {
            JSONSerializer serializer = new JSONSerializer();
            String metaArray = serializer.deepSerialize(meta);
            // This is an UPDATE only: if row _id = 1 does not exist, nothing is stored and no
            // error is raised.
            SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE meta_data_table SET meta_data_array = ? WHERE _id = 1;");
            // String.valueOf turns a null string into the text "null". The same applies to the
            // other String.valueOf binds in this class.
            statement.bindString(1, String.valueOf(metaArray));
            statement.execute();
            statement.close();
        } catch (Exception e) {
            logDbError(e, "updateMetaData");
        }
    }

    public ArrayList<NotificationsVO> getNotifications(String userId) {
        ArrayList<NotificationsVO> result = new ArrayList<>();
        JSONDeserializer<NotificationsVO> ser = new JSONDeserializer<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("select _id , _cid , notification_vo from "
                    + "notifications_table" + " where _cid = ? order by _id desc ;", new String[]{String.valueOf(userId)});
            // Rows come newest first (_id desc). If one row fails to deserialize, the loop stops
            // and the rows read so far are returned.
            if (cursor.moveToFirst()) {
                do {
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

    public boolean tableExists(String tableName) {
        boolean verificationRes = false;
        Cursor cursor = null;
        try {
            // sqlite_master also lists indexes and triggers under their table's tbl_name, so
            // DISTINCT keeps the count meaningful. A query error returns false.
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

    public void updateData(String cid, DataVO data) {
        try {
            // Null, empty and single-space ids are skipped. No row is inserted when none matches
            // cid.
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
            Utils.logError(e, "", "");
        }
    }

    public void updateQuizAttemptCount(String cid, int count) {
        try {
            if (!((cid == null) || cid.equals("") || cid.equals(" "))) {
                // The count is concatenated as an int literal, so only the cid needs binding. A
                // negative count is still valid SQL.
                SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE " + "quiz_attempt_count_table" + " SET attempt_count = "
                        + "" + count + " WHERE _cid = ?;");
                statement.bindString(1, cid);
                statement.execute();
                statement.close();
            }
        } catch (Exception e) {
            Utils.logError(e, "updateQuizAttemptCount", "DBManager");
        }
    }

    public void updateQuizAnswers(String qcid, JSONArray answers) {
        try {
            // Stored question ids use 'x' where the caller's id has '_'; for example, "12_3" is
            // matched as "12x3". A null qcid throws here and is only logged.
            String questionCid = qcid.replace("_", "x");
            if (!((questionCid == null) || questionCid.equals("") || questionCid.equals(" "))) {
                SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE " + "quiz_answers_table" + " SET answers_selected = ? WHERE question_cid = ? ;");
                statement.bindString(1, answers.toString());
                statement.bindString(2, questionCid.toString());
                statement.execute();
                statement.close();
            }
        } catch (Exception e) {
            Utils.logError(e, "updateQuizAnswersTable", "DBManager");
        }
    }

    public void updateDataWithCid(String cidOld, String cidNew, DataVO data) {
        try {
            JSONSerializer serializer = new JSONSerializer();
            String dataArray = serializer.deepSerialize(data);
            // The key change and the payload replacement happen in one statement, so the row is
            // never left with the new cid and the old data.
            SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE " + "data" + " SET _cid = ?"
                    + ",dataarray = ? WHERE _cid = ?;");
            statement.bindString(1, String.valueOf(cidNew));
            statement.bindString(2, dataArray);
            statement.bindString(3, String.valueOf(cidOld));
            statement.execute();
            statement.close();
        } catch (Exception e) {
            Utils.logError(e, "", "");
        }
    }

    public boolean isFileUploading(String cid) {
        boolean result = false;
        Cursor cursor = null;
        try {
            JSONDeserializer<UploadedVO> ser = new JSONDeserializer<>();
            cursor = DatabaseHolder.getDatabase().rawQuery("select * from " + "file_uploading_table" + " WHERE _cid = ?;",
                    new String[]{String.valueOf(cid)});
            if (cursor.moveToFirst()) {
                // Column index 1 is read from "select *", so this depends on the table's column
                // order being (_cid, dataarray), as written by saveUploadingFile. Only the first
                // matching row is used.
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

    public void deleteEntry(String cid, String table, String columnName) {
        try {
            // For the "data" table (any letter case), the matching video download row is removed
            // too. The recursive call passes a different table name, so it recurses only once.
            deleteRow(cid, table, columnName);
            // If a data row is deleted, delete the corresponding row in the video download table.
            if (table.equalsIgnoreCase("data") && existsInTable(cid, "video_downloading_table", "_videocid")) {
                deleteEntry(cid, "video_downloading_table", "_videocid");
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public void saveSentDraft(UploadedVO upLoaded, String sourceName) {
        try {
            Boolean exists;
            JSONSerializer serializer = new JSONSerializer();
            String dataArray = serializer.deepSerialize(upLoaded);
            // Insert-or-update. The existence check and the write are separate steps.
            exists = existsInTable(upLoaded.getCid(), "sent_draft_table", "_cid");
            if (!exists) {
                SQLiteStatement insertstmtennotification = DatabaseHolder.getDatabase().compileStatement("INSERT INTO " + "sent_draft_table" + "(_cid, type, dataarray) values (?,?,?)");
                insertstmtennotification.bindString(1, upLoaded.getCid());
                insertstmtennotification.bindString(2, sourceName);
                insertstmtennotification.bindString(3, dataArray);
                insertstmtennotification.execute();
                insertstmtennotification.close();
            } else {
                // These are two separate updates. If the second fails, dataarray is already new
                // but type is still old.
                updateColumn(upLoaded.getCid(), dataArray, "sent_draft_table", "dataarray", "_cid");
                updateColumn(upLoaded.getCid(), sourceName, "sent_draft_table", "type", "_cid");
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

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

    public boolean isVideoDownloading(String videoCid) {
        String result = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT " + "status_download" + " FROM " + "video_downloading_table" + " WHERE " + "_videocid" + " = ?;",
                    new String[]{String.valueOf(videoCid)});
            if (cursor.moveToFirst()) {
                // If several rows match, the last one wins. Status is stored as text, so only
                // "true" in any letter case counts as downloading.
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
        // The percentage is parsed outside the try block. A stored value that is not an integer
        // throws NumberFormatException to the caller instead of being logged.
        if (percentage != null && !percentage.isEmpty()) {
            percCompleted = Integer.parseInt(percentage);
        }
        // A download counts as incomplete only when its status is "false" and 0 < percent < 100.
        // For example, ("false", "45") gives true, while ("false", "100") and ("false", "0") give
        // false. No row gives false.
        if (res.equalsIgnoreCase("false") && percCompleted > 0 && percCompleted < 100) {
            return true;
        }
        return false;
    }

    public void updateDownloadProgress(String videoCid, String percentage, String status) {
        try {
            // The status written here is read back as text by isVideoDownloading and
            // isVideoDownloadIncomplete, which compare it against "true" and "false".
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

    public void setDownloadTaskDetails(String videoCid, int taskId, String filePath, String videoURL) {
        try {
            // taskId is concatenated as an int literal. This is an UPDATE only, so the video row
            // must already exist.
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
            Utils.logError(e, "insertDownloadTaskDetails", LocalDataStore.class.getSimpleName());
        }
    }

    public int getDownloadTaskId(String videoCid) {
        int taskId = 0;
        String result = "";
        Cursor res = null;
        try {
            res = DatabaseHolder.getDatabase().rawQuery("SELECT " + "download_task_id" + " FROM " + "video_downloading_table" + " WHERE " + "_videocid" + " = ?;",
                    new String[]{String.valueOf(videoCid)});
            // Returns 0 when no row matches. If a value does not parse as an integer, the last
            // value parsed before it is returned.
            if (res.moveToFirst()) {
                do {
                    result = res.getString(0);
                    taskId = Integer.parseInt(result);
                } while (res.moveToNext());
            }
        } catch (Exception e) {
            Utils.logError(e, "getDownloadTaskId", LocalDataStore.class.getSimpleName());
        } finally {
            if (res != null) {
                res.close();
            }
        }
        return taskId;
    }

    public String getDownloadUrl(String videoCid) {
        String url = "";
        Cursor cursor = null;
        try {
            cursor = DatabaseHolder.getDatabase().rawQuery("SELECT " + "download_url" + " FROM " + "video_downloading_table" + " WHERE " + "_videocid" + " = ?;",
                    new String[]{String.valueOf(videoCid)});
            // Returns "" when no row matches; a stored null is returned as null. getDownloadPath
            // behaves the same way.
            if (cursor.moveToFirst()) {
                do {
                    url = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.logError(e, "getDownloadURL", LocalDataStore.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return url;
    }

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
            Utils.logError(e, "getDownloadPath", LocalDataStore.class.getSimpleName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public void updateVideoCid(String oldVideoCid, String newVideoCid) {
        try {
            // Renames the key so that later lookups by the new video cid find the same download
            // row.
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

}
