/*
 * Sends a screenshot log entry to the server in the background. logScreenshot builds a JSON record
 * of the user, device and capture details, then uploads the screenshot through Utils.uploadFile
 * when the given path names an existing file, or posts the record alone through postLog otherwise.
 * Without a network it returns the marker "offline", and on any exception it returns null.
 * onLogResult then logs that result on the main thread. queueUpload wraps an upload with a bearer
 * header into a request list for DronaHQ.fnProcessMultipleRequest.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import app.db.LocalDataStore;

import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.JsonServices;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask: its parameters and result are Object, so the overrides forward to typed helpers,
 * and the cast in onPostExecute relies on logScreenshot returning only a String or null.
 */
public class LogScreenshotTask extends AsyncTask {

    private Context context;
    /**
     * Set once in the constructor and copied into the payload on every run.
     */
    private String captureType, currentPage, iconId, pluginVersion, screenType, screenshotPath;

    public LogScreenshotTask(Context context, String captureType, String currentPage, String iconId, String pluginVersion, String screenType, String screenshotPath) {
        this.context = context;
        this.captureType = captureType;
        this.currentPage = currentPage;
        this.iconId = iconId;
        this.pluginVersion = pluginVersion;
        this.screenType = screenType;
        this.screenshotPath = screenshotPath;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return logScreenshot();
    }

    /**
     * The varargs parameter is not read; every input comes from the fields.
     */
    protected String logScreenshot(Void... voids) {
        JSONObject data = new JSONObject();
        try {
            // Checked before any id lookup, so an offline device returns "offline" and sends
            // nothing.
            if (Utils.isNetworkAvailable(context)) {
                String deviceId = AppState.getInstance().getDeviceId(context);
                // The user id is looked up by device id and sent as "userId"; postLog sends it
                // again as "uid".
                String uid = LocalDataStore.getInstance().getUserId(deviceId);

                data.put("userId", uid);
                data.put("deviceId", deviceId);
                data.put("capture_type", captureType);
                data.put("current_page", currentPage);
                data.put("iconId", iconId);
                data.put("plugin_version", pluginVersion);
                data.put("screen_type", screenType);
                data.put("device_type", "android");
                // Both branches use this URL: the file upload directly, and postLog by its
                // endpoint name.
                String remoteUrl = app.storage.AppConfig.getServerBaseUrl() + "logscreenshot.aspx";

                // check if path exist then return corrsponding data
                if (screenshotPath != null && screenshotPath.length() > 0) {
                    File settingsPath = new File(screenshotPath);
                    if (settingsPath.exists()) {
                        // The extension is the text after the last dot, e.g. "/cache/shot.png"
                        // gives "png"; with no dot, lastIndexOf is -1 and the whole path comes
                        // back.
                        String extension = screenshotPath.substring(screenshotPath.lastIndexOf(".") + 1, screenshotPath.length());

                        // The metadata object goes with the file, so the server gets the same
                        // fields in both cases.
                        return Utils.uploadFile(remoteUrl, context, settingsPath, extension, "screenshot", data);
                    } else {
                        // A path that points to no file falls back to a log without an image.
                        return postLog(data, uid, deviceId);
                    }
                } else {
                    return postLog(data, uid, deviceId);
                }

            } else {
                return "offline";
            }
        } catch (Exception e) {
            // After logging, control falls through to return null, which onLogResult logs as
            // "offline".
            Utils.logException(e, "doInBackground", "LogScreenshotTask");
        }

        return null;
    }

    /**
     * Adds "uid" and "channel_id" to the caller's object in place, then posts it as a JSON string;
     * the number is passed to sendApiRequest unchanged.
     */
    private String postLog(JSONObject data, String uid, String deviceId) throws JSONException {
        data.put("uid", uid);
        String channelId = LocalDataStore.getInstance().getChannelId(deviceId, context);
        data.put("channel_id", channelId);
        String jsonString = data.toString();
        JsonServices jsonServices = new JsonServices(context);
        String result = jsonServices.sendApiRequest(jsonString, "logscreenshot.aspx", 9096);

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        onLogResult((String) result);
    }


    /**
     * A null result is logged as "offline", so a caught exception and a real offline run look
     * alike in the log.
     */
    protected void onLogResult(String result) {
        super.onPostExecute(result);
        if (result != null) {
            Utils.logWithLevel("e", "LogScreenshot response", result);
        } else {
            Utils.logWithLevel("e", "LogScreenshot response", "offline");
        }
    }


    /**
     * Builds one request: the data, URL, POST method, a header array holding a single
     * Authorization entry, and two timing values. It is placed in a one-element array for batch
     * processing. The bearer value is the Base64 of the stored access token, without line breaks.
     */
    private void queueUpload(Context context, String remoteUrl, String filePath, JSONObject uploadData) {
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            String token = LocalDataStore.getInstance().getAccessToken(deviceId);
            String auth = "Bearer " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);

            JSONObject uploadRequest = new JSONObject();
            JSONArray header = new JSONArray();
            JSONObject auth_obj = new JSONObject();
            auth_obj.put("Authorization", auth);
            header.put(auth_obj);

            uploadRequest.put("data", uploadData);
            uploadRequest.put("remote_url", remoteUrl);
            uploadRequest.put("request_method", "POST");
            uploadRequest.put("request_header", header);
            uploadRequest.put("time_out", 150);
            uploadRequest.put("tt1", 600000);

            JSONArray files = new JSONArray();
            files.put(filePath);
            uploadRequest.put("file_path", files);

            JSONArray emptyUploadList = new JSONArray();
            emptyUploadList.put(uploadRequest);
            DronaHQ.fnProcessMultipleRequest(emptyUploadList, false, "", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
