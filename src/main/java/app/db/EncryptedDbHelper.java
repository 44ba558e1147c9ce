/*
 * Opens an SQLCipher-encrypted database through one shared helper. It builds the full table set
 * when the file is first created and brings older files up to version 29 on upgrade. getInstance
 * creates the helper once and hands it to DatabaseHolder; releaseInstance clears both so the next
 * call starts fresh. openDatabase first exports any legacy unencrypted file into the encrypted one
 * and deletes the legacy file, then opens through the helper, which runs onCreate or onUpgrade as
 * the stored version requires. If that path throws, the encrypted file is opened directly with
 * CipherKeyHook, and the create and upgrade callbacks are skipped.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import com.cysaro.dronalite.Utils.Utils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class EncryptedDbHelper extends SQLiteOpenHelper {

    /**
     * Shared by every getInstance call until releaseInstance nulls it; creation is a plain null
     * check with no locking.
     */
    private static EncryptedDbHelper instance;
    /**
     * Static so openDatabase can resolve file paths. It is set only by the constructor, so it
     * keeps the context of whichever call first built the helper.
     */
    private static Context appContext;
    /**
     * The log tag is the simple name of SQLCipher's SQLiteOpenHelper class, not of this class.
     */
    private String tag = SQLiteOpenHelper.class.getSimpleName();

    /**
     * Private so that instances come only through getInstance.
     */
    private EncryptedDbHelper(Context context) {
        // The file name matches the one openDatabase resolves for the export and the fallback.
        // Raising the version number makes the helper call onUpgrade, with the version stored in
        // the file as oldVersion.
        super(context, "DronaEncrypted.db", null, 29);
        appContext = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The helper calls this when the file's stored version is 0. Every statement uses if not
        // exists, so a table that already exists is left unchanged. The first statement that
        // throws skips all later ones; the error is logged and not rethrown, so onCreate returns
        // normally.
        try {

            Utils.logWithLevel("d", tag, "DB HANDLER ONCREATE CALLED");

            // Composite key: there is one row per (_cid, _categoryid) pair, and inserting an
            // existing pair conflicts.
            db.execSQL("create table if not exists cache_table "
                    + "(_cid integer, _categoryid integer, dataarray text, PRIMARY KEY (_cid,_categoryid));");

            db.execSQL("create table if not exists knowledge_feeds_table "
                    + "(_id integer primary key autoincrement, feed_id text, knowledge_feed_data text, knowledge_feed_content text, _cid text );");

            // The unique _cid allows one stored JSON per item, both here and in tempCacheLongJSON
            // below.
            db.execSQL("create table if not exists saveToDownloads "
                    + "(_id integer primary key autoincrement, _cid text unique, long_json text, is_inbox long, is_downloads long );");

            db.execSQL("create table if not exists tempCacheLongJSON "
                    + "(_id integer primary key autoincrement, _cid text unique, long_json text, timestamp long );");

            db.execSQL("create table if not exists reshareAuthorList_table "
                    + "(_id integer primary key autoincrement, feed_id text, _cid text, reshare_author_list text );");

            db.execSQL("create table if not exists bookmark_table "
                    + "(_cid text primary key, __IsBookMarked integer, __IsFav integer,__LikeCount integer);");

            db.execSQL("create table if not exists inbox_cache_table "
                    + "(_cid integer, dataarray text, PRIMARY KEY (_cid));");

            db.execSQL("create table if not exists pending_notifications_table "
                    + "(_id integer primary key autoincrement, _message text, _IsClicked integer);");

            db.execSQL("create table if not exists pending_inbox_notifications_table "
                    + "(_id integer primary key autoincrement, _message text, _IsClicked integer);");

            // _id is an integer primary key without autoincrement, so it aliases the rowid and a
            // freed id can be reused.
            db.execSQL("create table if not exists access_interval_check_table "
                    + "(_id integer primary key, update_lastoffline_day text, update_lastoffline_date text,"
                    + " update_lastonline_date text, open_count integer);");

            db.execSQL("create table if not exists pending_submissions_table "
                    + "(_id integer primary key autoincrement, _cid text,_apiname text,dataarray text );");

            db.execSQL("create table if not exists data "
                    + "(_id integer primary key autoincrement, _cid text, dataarray text);");

            db.execSQL("create table if not exists user_id_table "
                    + "(_id integer primary key autoincrement, user_id text, device_id text,registration_id text," +
                    "getAuthResp text,channel text,channel_id text,deviceRegistered text," +
                    "access_token text,refresh_token text,expires_in integer, token_saved_at text);");

            db.execSQL("create table if not exists meta_data_table "
                    + "(_id integer primary key DEFAULT '1', meta_data_array text);");

            db.execSQL("create table if not exists notifications_table "
                    + "(_id integer primary key autoincrement, _cid text, notification_vo text);");

            db.execSQL("create table if not exists file_uploading_table "
                    + "(_cid text primary key, dataarray text);");

            db.execSQL("create table if not exists video_downloading_table "
                    + "(_id integer primary key autoincrement, _videocid text, percentage_download text,chunk_index text,"
                    + "status_download text,download_date integer,download_task_id integer,download_url text,download_location_path text);");

            db.execSQL("create table if not exists sent_draft_table "
                    + "(_cid text primary key, type text, dataarray text);");

            db.execSQL("create table if not exists offlline_days_table "
                    + "(_id integer primary key autoincrement, update_lastoffline_day text, update_lastoffline_date text,"
                    + " update_lastonline_date text, open_count integer );");

            db.execSQL("create table if not exists settings_table "
                    + "(_id integer primary key autoincrement, "+
                    "device_id text,security_settings text,wifi_settings text,proxy_settings text,vibrate_settings text,sound_settings text,"+
                    "popup_settings text,roaming_settings text,getcontent_time_settings text,battery_percent_settings text);");


            db.execSQL("create table if not exists seamless_data_table "
                    + "(wifi_id integer primary key, seamless_data text);");

            db.execSQL("create table if not exists pending_access_table "
                    + "(_id integer primary key autoincrement, pending_string_index text, pending_string_vo text);");

            db.execSQL("create table if not exists quiz_attempt_count_table "
                    + "(_id integer primary key autoincrement, _cid text, attempt_count integer );");

            db.execSQL("create table if not exists quiz_answers_table "
                    + "(_id integer primary key autoincrement, question_cid text not null, answers_selected text not null );");

            db.execSQL("create table if not exists pending_zip_downloaded_notifications_table "
                    + "(_id integer primary key autoincrement, _message text, _IsClicked integer);");

            db.execSQL("create table if not exists app_notification_table "
                    + "(_nid integer primary key , _appid text, _appdata text, _notitimestamp text, _IsClicked integer);");

            db.execSQL("create table if not exists download_sync_table "
                    + "(request_id integer primary key autoincrement, remote_url text, local_path text, last_sync_on text, sync_duration integer);");

            // The three defaulted trailing columns are the same ones onUpgrade adds with ALTER, so
            // created and upgraded files end up with matching columns.
            db.execSQL("create table if not exists upload_sync_table "
                    + "(request_id integer primary key autoincrement, remote_url text, request_method text, request_data text, upload_image_path text, last_sync_on text," +
                    "request_header text not null default '',timeout integer default 0,microapp_id text not null default '');");

            // There is no key or unique constraint, so repeated inserts add duplicate rows.
            db.execSQL("create table if not exists mpin_table (device_id text, mpin text);");

            // is_global, permission and env_type are the columns that onUpgrade adds to older
            // copies of this table.
            db.execSQL("create table if not exists microapp_local_storage_table "
                    + "(_id integer primary key autoincrement, microapp_id text, key text, value text, is_global integer default 0," +
                    "permission text default '',env_type text not null default '');");

            db.execSQL("create table if not exists access_offline_check_table "
                    + "(_id integer primary key, update_lastoffline_date text, "
                    + "update_lastonline_date text, open_count integer);");

            db.execSQL("create table if not exists user_id_table "
                    + "(_id integer primary key autoincrement, user_id text, device_id text,registration_id text," +
                    "getAuthResp text,channel text,channel_id text,deviceRegistered text," +
                    "access_token text,refresh_token text,expires_in integer, token_saved_at text);");

            // These single-column tables have no key, so nothing here limits them to one row.
            db.execSQL("create table if not exists raw_app_meta_table "
                    + "(app_meta_json text );");

            db.execSQL("create table if not exists raw_inbox_data_table "
                    + "(inbox_data_json text );");

            db.execSQL("create table if not exists al_new_table "
                    + "(_id integer primary key autoincrement, al_key text, al_message text,al_infourl text,al_imageurl text DEFAULT '',al_actionbuttontext text DEFAULT '');");

            db.execSQL("create table if not exists old_custom_homescreen_table "
                    + "(_id integer primary key autoincrement, old_homescreen_catvo_text text );");

            db.execSQL("create table if not exists app_shortcuts_table "
                    + "(_id text, app_name text, app_image_url text, app_open_count integer );");

            // This is the same definition as in the version 27 block of onUpgrade, env_type
            // included.
            db.execSQL("create table if not exists offline_sync_table "
                    + "(id integer primary key autoincrement, url text, method text, data text, upload_image_path text, last_sync_on long,header text not null default '',"
                    + "timeout integer default 0,micro_app_id text not null default '',group_id text not null default '',order_index integer,is_delete integer default 0,number_of_retries integer default 0,is_complete integer default 0,response text,is_corrupted integer default 0,ttl integer default 0,request_time long,env_type text not null default '');");

            db.execSQL("create table if not exists couch_db_details_table "
                    + "(_id integer primary key autoincrement, couch_db_details_json text not null, couch_db_doc_ids_json text default '');");

        } catch (Exception e) {
            logError(e, "onCreate");
        }
        // Runs whether or not the statements above threw.
        Utils.logWithLevel("d", tag, "ALL DBs CREATED SUCCESSFULLY IN ON CREATE");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Utils.logWithLevel("w", tag, "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        Utils.logWithLevel("d", tag, "Upgrading from version " + oldVersion + " to " + newVersion);
        // Everything below is skipped when the two versions are equal.
        if (oldVersion != newVersion) {

            // An exception outside the nested try blocks lands in the outer catch. It skips every
            // later version block and is rethrown, so the new version is not stamped.
            try {

                // Runs on every upgrade, whatever oldVersion is; if not exists makes these
                // statements no-ops when the tables are already present.
                db.execSQL("create table if not exists access_offline_check_table "
                        + "(_id integer primary key, update_lastoffline_date text, "
                        + "update_lastonline_date text, open_count integer);");

                db.execSQL("create table if not exists mpin_table (device_id text, mpin text);");
                db.execSQL("create table if not exists microapp_local_storage_table "
                        + "(_id integer primary key autoincrement, microapp_id text, key text, value text, is_global integer default 0," +
                        "permission text default '',env_type text not null default '');");
                // ALTER TABLE ADD throws when the column already exists, for example on a file
                // created by onCreate with the full schema. Each ALTER runs on its own, so one
                // failure does not skip the others in this block. Later version blocks still run.
                try {

                    execIgnoringFailure(db, "ALTER TABLE microapp_local_storage_table ADD is_global integer default 0 ;");
                    // SQLite lets ADD COLUMN declare NOT NULL only with a non-null default, which
                    // the empty string provides; existing rows receive that default.
                    execIgnoringFailure(db, "ALTER TABLE upload_sync_table ADD request_header text not null default '';");
                    execIgnoringFailure(db, "ALTER TABLE upload_sync_table ADD timeout integer default 0;");
                    execIgnoringFailure(db, "ALTER TABLE upload_sync_table ADD microapp_id text not null default '';");


                    // These bring user_id_table up to the token columns that onCreate declares.
                    execIgnoringFailure(db, "ALTER TABLE user_id_table ADD access_token text;");
                    execIgnoringFailure(db, "ALTER TABLE user_id_table ADD refresh_token text;");
                    execIgnoringFailure(db, "ALTER TABLE user_id_table ADD expires_in integer;");
                    execIgnoringFailure(db, "ALTER TABLE user_id_table ADD token_saved_at text;");
                } catch (Exception e) {
                    Utils.logException(e, "onUpgrade", "DBHandler");
                }

                // Each block runs for every oldVersion at or below its bound. For example,
                // upgrading a version 24 file runs the unconditional part above, then the 24, 25,
                // 26, 27 and 28 blocks, and skips the 15, 16, 22 and 23 blocks.
                if (oldVersion <= 16) {
                    db.execSQL("create table if not exists access_interval_check_table "
                            + "(_id integer primary key, update_lastoffline_day text, update_lastoffline_date text,"
                            + " update_lastonline_date text, open_count integer);");

                    db.execSQL("create table if not exists pending_submissions_table "
                            + "(_id integer primary key autoincrement, _cid text,_apiname text,dataarray text );");
                }
                // Runs for version 15 and anything older.
                if (oldVersion <= 15) {

                    try {
                        // A plain execSQL inside its own try, so a column that already exists is
                        // logged and the later blocks still run.
                        db.execSQL("ALTER TABLE video_downloading_table ADD download_date integer;");
                        Utils.logWithLevel("d", tag, "VIDEO TABLE ALTERED SUCCESSFULLY");
                    } catch (Exception e) {
                        Utils.logException(e, "onUpgrade", "DBHandler");
                    }
                }

                if (oldVersion <= 22) {
                    db.execSQL("create table if not exists quiz_answers_table "
                            + "(_id integer primary key autoincrement, question_cid text not null, answers_selected text not null );");

                    db.execSQL("create table if not exists quiz_attempt_count_table "
                            + "(_id integer primary key autoincrement, _cid text, attempt_count integer );");
                    // Each ALTER is tried alone, so a column that already exists only logs an
                    // error. The success log below prints even then.
                    execIgnoringFailure(db, "ALTER TABLE video_downloading_table ADD download_task_id integer;");
                    execIgnoringFailure(db, "ALTER TABLE video_downloading_table ADD download_url text DEFAULT '';");
                    execIgnoringFailure(db, "ALTER TABLE video_downloading_table ADD download_location_path text DEFAULT '';");
                    Utils.logWithLevel("d", tag, "VIDEO TABLE ALTERED SUCCESSFULLY");
                }

                if (oldVersion <= 23) {
                    db.execSQL("create table if not exists raw_app_meta_table "
                            + "(app_meta_json text );");

                    db.execSQL("create table if not exists raw_inbox_data_table "
                            + "(inbox_data_json text );");
                }

                if (oldVersion <= 24) {

                    String columnName = "permission";

                    // Checks first instead of catching: the ALTER runs only when the column is
                    // missing. Any other failure reaches the outer catch and aborts the upgrade.
                    if (!hasColumn(db, "microapp_local_storage_table", columnName)) {
                        db.execSQL("ALTER TABLE microapp_local_storage_table ADD permission text default '' ;");
                    }
                }

                if (oldVersion <= 25){
                    db.execSQL("create table if not exists al_new_table (_id integer primary key autoincrement, al_key text, al_message text,al_infourl text,al_imageurl text DEFAULT '',al_actionbuttontext text DEFAULT '');");
                }

                if (oldVersion <= 26){
                    db.execSQL("create table if not exists old_custom_homescreen_table (_id integer primary key autoincrement, old_homescreen_catvo_text text );");
                }

                if (oldVersion <= 27){
                    // Example: upgrading from version 27 creates the table with env_type, so the
                    // version 28 block finds the column and skips its ALTER. A table already
                    // present in an older shape is kept by if not exists, and that ALTER then adds
                    // the column.
                    db.execSQL("create table if not exists offline_sync_table (id integer primary key autoincrement, url text, method text, data text, upload_image_path text, last_sync_on long,header text not null default '',timeout integer default 0,micro_app_id text not null default '',group_id text not null default '',order_index integer,is_delete integer default 0,number_of_retries integer default 0,is_complete integer default 0,response text,is_corrupted integer default 0,ttl integer default 0,request_time long,env_type text not null default '');");
                }

                if (oldVersion <= 28){
                    // The version 25 block creates al_new_table with both columns, so these ALTERs
                    // run only for a table that existed earlier without them.
                    if (!hasColumn(db, "al_new_table", "al_imageurl")) {
                        db.execSQL("ALTER TABLE al_new_table ADD al_imageurl text DEFAULT '';");
                    }
                    if (!hasColumn(db, "al_new_table", "al_actionbuttontext")) {
                        db.execSQL("ALTER TABLE al_new_table ADD al_actionbuttontext text DEFAULT '';");
                    }

                    String columnName = "env_type";

                    if (!hasColumn(db, "microapp_local_storage_table", columnName)) {
                        db.execSQL("ALTER TABLE microapp_local_storage_table ADD env_type text not null DEFAULT '' ;");
                    }
                    if (!hasColumn(db, "offline_sync_table", columnName)) {
                        db.execSQL("ALTER TABLE offline_sync_table ADD env_type text not null DEFAULT '' ;");
                    }
                    // This is the last step; returning normally lets the helper record version 29
                    // in the file.
                    db.execSQL("create table if not exists couch_db_details_table (_id integer primary key autoincrement, couch_db_details_json text not null, couch_db_doc_ids_json text default '');");
                }
            } catch (Exception e) {
                logError(e, "onUpgrade");
                throw new RuntimeException(e);
            }
        }
    }

    // Returns true only if selecting the column succeeds and the column is in the result.
    private boolean hasColumn(SQLiteDatabase db, String tableName, String value) {

        Cursor valueStringCursor = null;

        try {
            // The table and column are concatenated into the SQL, so both must be fixed
            // identifiers. It reads the db handed to onUpgrade.
            valueStringCursor = db.rawQuery("SELECT " + value + " FROM " + tableName + " ;", null);

            // A missing column makes rawQuery throw instead of returning -1, so that case ends in
            // the catch. For example, hasColumn(db, "al_new_table", "al_imageurl") on a table
            // without that column logs the error and returns false. A missing table ends the same
            // way.
            if (valueStringCursor.getColumnIndex(value) >= 0) {
                return true;
            }

        } catch (Exception e) {
            logError(e, "getValueFromLocalStorageTable");
        } finally {
            // The cursor is closed on every path, including the early return of true.
            if (valueStringCursor != null) {
                valueStringCursor.close();
            }
        }
        return false;
    }


    /**
     * Later calls ignore their context argument and reuse the existing helper. Every call, not
     * only the first, registers the helper with DatabaseHolder again and calls getDatabase.
     */
    public static  EncryptedDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EncryptedDbHelper(context);
        }
        DatabaseHolder.setFactory(instance);
        DatabaseHolder.getDatabase();
        return instance;
    }

    /**
     * Clears the holder before dropping the helper, so the next getInstance builds and registers a
     * new one.
     */
    public static  void releaseInstance() {
        DatabaseHolder.clear();
        instance = null;
    }

    /**
     * A mode of 1 asks the helper for a writable database; any other value asks for a readable
     * one.
     */
    public SQLiteDatabase openDatabase(int mode) {
        SQLiteDatabase database;
        // The native SQLCipher libraries must be loaded before any database call below.
        SQLiteDatabase.loadLibs(appContext);
        File databaseFile = appContext.getDatabasePath("Drona.db");
        File encryptedDatabase = appContext.getDatabasePath("DronaEncrypted.db");
        String migationKey = "<DB_PASSPHRASE>";
        try {
            // A legacy unencrypted database is exported into the encrypted one and then deleted.
            if(databaseFile.exists())
            {
                // An empty key opens the legacy file as plain, unencrypted SQLite.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(databaseFile, "", null);
                try {
                    // ATTACH with a key creates the encrypted file if it is absent and encrypts it
                    // with that key.
                    db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'", encryptedDatabase.getAbsolutePath(), migationKey));
                    // Copies every table and row of the legacy database into the attached
                    // encrypted one.
                    db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                    db.rawExecSQL("DETACH DATABASE encrypted");
                } finally {
                    // Closed in finally, so a failed export does not leave the legacy handle open;
                    // the exception then reaches the outer catch.
                    db.close();
                }
                // The passphrase given here must match the ATTACH key, or the exported file cannot
                // be opened.
                if(mode == 1) {
                    database = this.getWritableDatabase("<DB_PASSPHRASE>");
                } else {
                    database = this.getReadableDatabase("<DB_PASSPHRASE>");
                }
                // Reached only after the helper has opened the encrypted file. A failure anywhere
                // above keeps the legacy file, so the export is tried again on the next call.
                databaseFile.delete();
                Utils.logWithLevel("e", "Sql cipher", "Upgrading Database");
            }
            else{
                Utils.logWithLevel("e", "Sql cipher", "Normal Exexution Database");
                if (mode == 1) {
                    database = this.getWritableDatabase(migationKey);
                } else {
                    database = this.getReadableDatabase(migationKey);
                }
            }

        } catch(Exception e) {
            Utils.logException(e, "getDBObject()", "DBHandler");
            // Opens the encrypted file directly with the same key and bypasses the helper, so
            // onCreate and onUpgrade do not run. CipherKeyHook runs cipher_migrate once the key is
            // set, and an exception here goes to the caller.
            database = SQLiteDatabase.openOrCreateDatabase(encryptedDatabase, migationKey, null,new CipherKeyHook());
            return database;
        }
        return database;
    }

    /**
     * Logs and swallows any failure so that the caller continues with its next statement.
     */
    private void execIgnoringFailure(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Utils.logException(e, "onUpgrade", "DBHandler");
        }
    }

    /**
     * Every error logged through this method carries the DBHandler label along with the calling
     * method's name.
     */
    private void logError(Exception e, String methodName) {
        Utils.logException(e, methodName, "DBHandler");
    }
}
