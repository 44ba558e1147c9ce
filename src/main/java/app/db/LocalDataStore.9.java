package app.db;
import android.content.Context;

import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.dronalite.Utils.DownloadUploadUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppNotificationVO;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.UploadSyncVo;
import com.icicipru.iSmartQuotes.R;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.cordova.CallbackContext;

public class LocalDataStore {
    private final String logTag = LocalDataStore.class.getSimpleName();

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

        try {
            if (LocalDataStore.getInstance().hasLocalStorageKey(key)) {                 //Overwrite

                if (isGlobal == 1) {

                    if (hasRestrictedGlobalValue(microAppId, key, envType)) {
                        DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_save_value_no_permission), callbackContext);
                    } else if (LocalDataStore.getInstance().hasSharedValue(microAppId, key, envType)) {
                        //Overwrite global access values
                        SQLiteStatement statement = DatabaseHolder.getDatabase().compileStatement("UPDATE microapp_local_storage_table SET microapp_id = ?, value = ?, is_global = ?, permission = ?, env_type = ?  WHERE ((microapp_id = ? AND is_global = '1')  OR (is_global = 1 AND permission = 'true'))  AND key = ?  AND env_type = ? ;");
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
            DronaHQStorage.sendError(context.getResources().getString(R.string.failed_to_save_value), callbackContext);
            logDbError(e, "insertOrUpdateLocalStorageDataFinal");
        }
    }

    public String getLocalStorageValue(String microAppId, String key, Context context, CallbackContext callbackContext, String envType, long isGlobal) {

        Cursor cursor = null;
        String valueStr = "";
        try {
            if (isGlobal == 1) {
                cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (is_global = 1 ) AND key = ?", new String[]{key});
                // Several apps share this global key: take the calling app's own entry
                if(cursor.getCount()>1){
                    cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (is_global = 1 ) AND microapp_id = ? AND key = ?", new String[]{microAppId, key});
                }

            } else {
                cursor = DatabaseHolder.getDatabase().rawQuery("SELECT value FROM microapp_local_storage_table WHERE (microapp_id = ? AND env_type = ?)  AND is_global = 0 AND key = ?", new String[]{microAppId, envType, key});
            }

            if (cursor.moveToFirst()) {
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


}
