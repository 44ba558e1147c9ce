package app.db;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.KnowledgeFeedReshareAuthors;
import com.cysaro.dronalite.vo.LongJsonVO;
import flexjson.JSONSerializer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

// Local database operations: temp long-JSON cache, reshare author lists, cache and inbox rows,
// saved downloads, pending submissions and app notification lookups.
public class LocalDataStore {
    private final String logTag = LocalDataStore.class.getSimpleName();

    public LongJsonVO getTempLongJson(String cid) {
        Cursor cursor = null;
        String longJSON = "";
        String longJSONCID = "";
        try {

            // With no matching row, or on any error, the returned LongJsonVO holds two empty
            // strings, never null.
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

    public void saveReshareAuthors(String feed_id, String cid, List<KnowledgeFeedReshareAuthors> reshareAuthorsList) {
        JSONSerializer serializer = new JSONSerializer();
        try {
            String reshareAuthorsJson = serializer.deepSerialize(reshareAuthorsList);
            String reshareAuthors = reshareAuthorsJson.replaceAll("'", "''");
            // A failed lookup also reports false, which sends this save down the insert path.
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
                myStatement.bindString(3, reshareAuthors);

                myStatement.execute();
                myStatement.close();
            }

        }catch(ConcurrentModificationException cme){
            Utils.logException(cme, "", "");
        }catch(SQLException sqle){
            Utils.logException(sqle,"","");
        }
    }
    private boolean hasReshareAuthors(String feed_id) {
        Cursor cursor = null;
        int count = 0;
        try {
            String countQuery = "SELECT  * FROM reshareAuthorList_table WHERE feed_id = ?;";
            cursor = DatabaseHolder.getDatabase().rawQuery(countQuery, new String[]{feed_id});
            // The count comes from the full result set. Any error leaves it at 0, which reads as
            // "no authors saved".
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

    public void clearPendingInboxNotifications2() {
        try {
            // If the table does not exist yet, this returns without running the delete. Errors are
            // printed, not thrown.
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

    public void saveCache(String cid, String categoryID, DataVO data) {
        try {

            // The existence check uses the cid argument, but the insert below stores
            // data.getCid(). Both must name the same row, or the next save inserts again instead
            // of updating.
            if (!rowExists(cid, categoryID, "cache_table", "_cid", "_categoryid")) {
                JSONSerializer serializer = new JSONSerializer();
                //database instance
                SQLiteDatabase db = DatabaseHolder.getDatabase();

                // insert statment
                String query = "INSERT INTO cache_table(_cid, _categoryid, dataarray"
                        + ") values (?,?,?)";

                SQLiteStatement myStatement = db.compileStatement(query);
                String long_json = serializer.deepSerialize(data);
                long_json = long_json.replaceAll("'", "''");
                myStatement.bindString(1, data.getCid());
                myStatement.bindString(2, categoryID);
                myStatement.bindString(3, long_json);

                myStatement.execute();
                myStatement.close();
            } else {
                // An existing (cid, categoryID) row has its dataarray replaced rather than a
                // second row being added.
                updateCache(cid, categoryID, data);
            }


        } catch (Exception e) {

            System.out.println(e.toString());

        }
    }

    public void saveInboxCache(String cid, DataVO data) {
        try {

            // The existence check uses the cid argument, but the insert stores data.getInbox_id()
            // as _cid. Both must match for later saves to reach updateInboxCache.
            if (!existsInTable(cid, "inbox_cache_table", "_cid")) {
                JSONSerializer serializer = new JSONSerializer();
                //database instance
                SQLiteDatabase db = DatabaseHolder.getDatabase();

                // insert statment
                String query = "INSERT INTO inbox_cache_table(_cid, dataarray"
                        + ") values (?,?)";

                SQLiteStatement myStatement = db.compileStatement(query);
                String long_json = serializer.deepSerialize(data);
                long_json = long_json.replaceAll("'", "''");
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


    public Boolean rowExists(String _id1, String _id2, String table, String cid, String categoryId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            // Only the two values are bound. The table and column names are pasted into the SQL
            // text, so they must be valid identifiers written in code. Any exception gives false,
            // so callers then take the insert path.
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

    public void clearInboxCache() {
        try {
            // If the table is missing this returns early, and any other failure is swallowed
            // silently.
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

    public void clearCacheByCategory(String cid) {
        // The parameter is matched against _categoryid, not _cid. This method has no try block, so
        // database errors reach the caller.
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

    public void updateDownloadState(String cid, long is_downloads) {
        try {
            // A null or empty cid is a no-op. Only SQLException is caught here.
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

    public void updateSavedDownload(String cid, DataVO data) {
        try {
            // A null or empty cid returns without touching the table.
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

    public void insertSaveToDownloads(String cid, DataVO data, long is_inbox, long is_downloads) {
        SQLiteStatement stmt = null;
        try {
            // A null cid throws here inside the try. It is then logged like any other failure, and
            // nothing is inserted.
            if (cid.isEmpty()) return;
            JSONSerializer serializer = new JSONSerializer();
            //database instance
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            // insert statment
            String query = "INSERT INTO saveToDownloads(_cid, long_json, is_inbox, is_downloads"
                    + ") values (?,?,?,?)";

            stmt = db.compileStatement(query);
            String long_json = serializer.deepSerialize(data);
            long_json = long_json.replaceAll("'", "''");
            stmt.bindString(1, cid);
            stmt.bindString(2, long_json);
            stmt.bindLong(3, is_inbox);
            stmt.bindLong(4, is_downloads);

            stmt.execute();
        } catch (Exception e) {
            Utils.logException(e,"insertToSaveToDownloadsTable",LocalDataStore.class.getSimpleName());
        } finally {
            // The statement is closed in finally, so it is released even when binding or execution
            // fails.
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    public void saveTempLongJson(String cid, DataVO data) {
        try {
            long millis = System.currentTimeMillis();
            JSONSerializer serializer = new JSONSerializer();
            String json = serializer.deepSerialize(data);
            String long_json = json.replaceAll("'", "''");
            // This cap keeps tempCacheLongJSON at about 25 rows. Below it, a new cid is inserted
            // and a cid already present is left as it is. At 25 or more, the oldest row is
            // overwritten instead, so the count does not grow. If countTempCacheRows fails it
            // returns 0, and this method then takes the insert path.
            int count = countTempCacheRows();
            if (count < 25) {
                // This existence check runs only below the cap. At the cap the oldest row is
                // replaced without checking whether cid is already stored.
                if (!existsInTable(cid, "tempCacheLongJSON", "_cid")) {
                    SQLiteDatabase db = DatabaseHolder.getDatabase();

                    // insert statment
                    String query = "INSERT INTO tempCacheLongJSON(_cid, long_json, timestamp"
                            + ") values (?,?,?)";

                    SQLiteStatement myStatement = db.compileStatement(query);

                    myStatement.bindString(1, cid);
                    myStatement.bindString(2, long_json);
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
                // The oldest row is found by the smallest timestamp. For example, with 25 rows
                // whose earliest timestamp is 1000, the row stamped 1000 gets the new cid, the new
                // JSON and the current time. Every row sharing that minimum is overwritten, and
                // the row count stays 25.
                selectQuery = "SELECT min (timestamp) FROM tempCacheLongJSON;";
                Cursor cur = db.rawQuery(selectQuery, null);
                Utils.logWithLevel("d", "cur count", "" + cur.getCount());

                if (cur.getCount() > 0) {
                    Utils.logWithLevel("d", "value inside cursor=", "" + cur.toString());
                    if (cur.moveToFirst()) {
                        // An aggregate query yields a single row, so this loop runs only once.
                        do {
                            latestTimeStamp = cur.getLong(0);
                        } while (cur.moveToNext());
                    }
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

    private int countTempCacheRows() {
        Cursor cursor = null;

        int count = 0;
        try {
            // Returns 0 both for an empty table and when the query fails.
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

    public void deleteSavedDownload(String cid) {
        try {
            // If the table is missing this returns early. Only SQLException is caught.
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
        // Every call adds a new row. No existence check is made, so the same cid and api name can
        // be stored more than once, and getPendingSubmissions returns them all.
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
     * Returns one entry per matching row, in the order the query yields them. The list is empty,
     * never null, when nothing matches or the query fails.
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

    public void deletePendingSubmission(String cid, String api_name) {
        try {
            if (!tableExists("pending_submissions_table")) return;
            SQLiteDatabase db = DatabaseHolder.getDatabase();
            // Rows are deleted only when both cid and api name match.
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
        String appid = null;
        Cursor cursor = null;
        try {
            // nid is an int, so only digits are placed into the quoted literal. Returns the value
            // from the last matching row, or null when none matches or the query fails.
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
    public String getNotificationAppData(int nid) {
        String app_data = null;
        Cursor cursor = null;
        try {
            // Returns the value from the last matching row, or null when none matches or the query
            // fails.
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
     * bindString does not accept null, so a null value is bound as SQL NULL here instead.
     */
    private static void bindText(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

}
