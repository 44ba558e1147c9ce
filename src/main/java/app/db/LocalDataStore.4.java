package app.db;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;

import flexjson.JSONDeserializer;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;
import org.json.JSONArray;

public class LocalDataStore {

    private final String logTag = LocalDataStore.class.getSimpleName();

    /**
     * Returns the device's value from the given column, or 3 when no row matches or the read
     * fails. Only the id is bound as a parameter; column and table go into the SQL text as they
     * are, so they must name an existing column and table.
     */
    public int getIntColumn(String column, String table, String selectionId) {
        int count = 3;
        Cursor cursor = null;
        try{
            String stmt="SELECT "+column+" FROM "+table+" WHERE device_id = ?;";
            cursor=DatabaseProvider.getDatabase().rawQuery(stmt,new String[]{selectionId});
            if(cursor.moveToFirst()){
                do {
                    // Every matching row overwrites count, so the last row wins. If a value is not
                    // a number, the loop stops through the catch and keeps the last good value, or
                    // 3.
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
     * Lists video ids newest download_date first and skips null, empty and single-space ids. On a
     * query error it returns whatever was collected before the error.
     */
    public ArrayList<String> getDownloadingVideoIds() {
        ArrayList<String> videoids= new ArrayList<>();
        Cursor cursor = null;
        try{
            cursor = DatabaseProvider.getDatabase().rawQuery("select _id, _videocid, percentage_download, chunk_index, status_download from video_downloading_table order by download_date desc ;",null);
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
        DataVO dvo = new DataVO();
        JSONDeserializer<DataVO> deserializer = new JSONDeserializer<DataVO>();
        Cursor cursor = null;
        try{
            String stmt = "select _id , _cid , dataarray from data where _cid = ?;";
            cursor = DatabaseProvider.getDatabase().rawQuery(stmt,new String[]{_cid});
            if(cursor.moveToFirst()){
                do{
                    String r = cursor.getString(2);
                    // With several rows for the cid, the last deserialized row is the one
                    // returned.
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
     * Returns -1 when there is no attempt row for the cid or the query fails. With several rows,
     * the last one wins.
     */
    public int getAttemptCount(String cid) {
        int count = -1;
        Cursor cursor =null;
        try{
            String stmt = "select attempt_count from quiz_attempt_count_table where _cid = ?;";
            cursor = DatabaseProvider.getDatabase().rawQuery(stmt, new String[]{cid});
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

    public JSONArray getSelectedAnswers(String questioncid) {
        JSONArray answers = new JSONArray();
        Cursor cursor = null;
        try{
            // The lookup key has each "_" turned into "x", so "q1_a_b" is looked up as "q1xaxb". A
            // null questioncid throws here and the method returns an empty array.
            questioncid = questioncid.replace("_","x");
            String stmt="select answers_selected from quiz_answers_table where question_cid = ?;";
            cursor = DatabaseProvider.getDatabase().rawQuery(stmt,new String[]{questioncid});
            if(cursor.moveToFirst()){
                do{
                    String r = cursor.getString(cursor.getColumnIndex("answers_selected"));
                    // The last row's stored JSON replaces the array. A malformed value ends the
                    // loop and leaves the previous array.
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
     * Only inserts, and only when the cid is not stored yet. An existing row keeps its old
     * download_date. Errors reach the caller, because there is no catch here.
     */
    public void insertVideoDownload(String _cid, String percentage, String status, String chunk_index) {
        // The format carries no milliseconds, so the value passed on has second precision at best.
        String start_time = Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        long startTime =  Utils.dateToMillis(start_time);
        if(!existsInTable(_cid,"video_downloading_table","_videocid")){
            SQLiteStatement smt = DatabaseProvider.getDatabase().compileStatement("INSERT INTO video_downloading_table(_videocid, percentage_download, chunk_index, status_download, download_date, download_task_id, download_location_path) values (?,?,?,?,?,?,?)");
            smt.bindString(1, _cid);
            smt.bindString(2, percentage);
            smt.bindString(3, chunk_index);
            smt.bindString(4, status);
            smt.bindLong(5, startTime);
            // A new row starts with task id 0 and an empty location path.
            smt.bindLong(6, 0);
            smt.bindString(7,"");
            smt.execute();
            smt.close();
        }
    }

    /**
     * Inserts a new row stamped with now. If the cid is already stored, only its download_date is
     * set to now, and percentage, status and chunk index stay unchanged.
     */
    public void insertVideoDownloadAt(String _cid, String percentage, String status, String chunk_index, long now) {
        try {
            if (!existsInTable(_cid, "video_downloading_table", "_videocid")) {
                SQLiteStatement smt = DatabaseProvider.getDatabase().compileStatement("INSERT INTO video_downloading_table(_videocid, percentage_download, chunk_index, status_download, download_date, download_task_id, download_location_path) values (?,?,?,?,?,?,?)");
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
                SQLiteStatement smt = DatabaseProvider.getDatabase().compileStatement("UPDATE video_downloading_table SET download_date = ? WHERE _videocid = ?;");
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
     * Returns null when the video has no row or the query fails.
     */
    public String getChunkIndex(String videocid) {
        String result = null;
        Cursor cursor = null;
        try{
            String statement = "SELECT chunk_index FROM video_downloading_table " +
                    "WHERE _videocid = ?;";
            cursor = DatabaseProvider.getDatabase().rawQuery(statement,new String[]{videocid});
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
     * A null gpsdrafts filters on the drafts type alone. Otherwise it returns rows of either type.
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
            cursor = DatabaseProvider.getDatabase().rawQuery(stmt,args);
            if(cursor.moveToFirst()){
                do {
                    // Column 2 of "select *" must hold the serialized UploadedVO, so a reordered
                    // table schema breaks this read.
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

    public void insertSettings(String drone_id, String geofence, String security_code, String wifi_status,
                               String proxySwitchStatus, String vibrateSwitchStatus,
                               String soundSwitchStatus, String content_time,
                               String batteryPercent, String roamingSwitchStatus) {
        try {
            // An existing row for the device is left untouched, so these values are only written
            // on the first insert.
            if (!existsInTable(drone_id, "settings_table", "device_id")) {
                String stmt = "INSERT INTO settings_table(device_id,security_settings,wifi_settings,proxy_settings,vibrate_settings,sound_settings,popup_settings,roaming_settings,getcontent_time_settings,battery_percent_settings) values (?,?,?,?,?,?,?,?,?,?)";
                SQLiteStatement smt = DatabaseProvider.getDatabase().compileStatement(stmt);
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
     * True only if some matching row holds exactly "true" (case-sensitive). No row, an error, or
     * any other text gives false. A NULL value stops the loop through the catch and keeps the
     * result so far.
     */
    public boolean getWifiSetting(String drone_id) {
        boolean security = false;
        Cursor c = null;
        try{
            String stmt="SELECT wifi_settings FROM settings_table WHERE device_id = ?;";
            c = DatabaseProvider.getDatabase().rawQuery(stmt,new String[]{drone_id});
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
     * Same rule as getWifiSetting, applied to security_settings.
     */
    public boolean getSecuritySetting(String drone_id) {
        boolean security = false;
        Cursor c = null;
        try{
            String stmt="SELECT security_settings FROM settings_table WHERE device_id = ?;";
            c = DatabaseProvider.getDatabase().rawQuery(stmt,new String[]{drone_id});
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
     * Same rule as getWifiSetting, applied to proxy_settings.
     */
    public boolean getProxySetting(String drone_id) {
        boolean security = false;
        Cursor c = null;
        try{
            String stmt="SELECT proxy_settings FROM settings_table WHERE device_id = ?;";
            c = DatabaseProvider.getDatabase().rawQuery(stmt,new String[]{drone_id});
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
}
