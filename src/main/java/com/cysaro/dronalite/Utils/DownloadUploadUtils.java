/*
 * Sends queued sync work over Volley: download entries are fetched with GET and saved as JSON
 * files, and upload entries are sent as JSON bodies or as multipart image posts. Each request is
 * built from a value object, given a retry policy and handed to ApplicationController's queue, so
 * results arrive later in listener callbacks rather than as return values. For uploads the
 * callbacks share two lists, the items still awaiting an outcome and the items that failed, and
 * the callback that empties the first sends a completion event carrying the failure count.
 * Successful uploads delete their LocalDataStore record, and successful downloads stamp a
 * last-sync time that isExpired can later compare against an hour limit.
 */
package com.cysaro.dronalite.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.services.IntegerRequest;
import com.cysaro.dronalite.services.MultipartUploadRequest;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.UploadSyncVo;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;
import app.storage.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadUploadUtils {
    /**
     * Created on the first getInstance call; getInstance is synchronized so concurrent first calls
     * still produce a single instance.
     */
    private static DownloadUploadUtils instance;

    public static synchronized DownloadUploadUtils getInstance() {
        if (instance == null) {
            instance = new DownloadUploadUtils();
        }
        return instance;
    }

    /**
     * Queues one GET per entry and returns at once; the file write and last-sync update happen
     * later in that request's callback. A null list throws inside the try and is only logged, and
     * an exception partway through stops queueing the remaining entries.
     */
    public void startDownloadSync(ArrayList<DownloadSyncVO> lstDownload) {
        try{
            for (int i = 0; i < lstDownload.size(); i++) {
                // Final so the anonymous listeners below can capture this entry.
                final DownloadSyncVO item = lstDownload.get(i);
                StringRequest stringRequest = new StringRequest
                        (Request.Method.GET, item.getRemoteUrl(),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Utils.logWithLevel("e", "Response volly:", response);
                                        try {
                                            String fileName = Utils.getFileNameWithoutExtension(item.getLocalPath());
                                            File fileToDelete = new File(ApplicationController.getAppContext().getFilesDir() + "/dhq/Downloads" + fileName + ".txt");
                                            if(fileToDelete.exists()){
                                                Utils.deleteFile(fileToDelete);
                                            }
                                            // Utils supplies the output file from the
                                            // /dhq/Downloads folder, the app context and the .json
                                            // name; opening a FileOutputStream on it replaces any
                                            // earlier contents.
                                            File logFile = Utils.getOrCreateFilesFile("/dhq/Downloads", ApplicationController.getAppContext(),fileName + ".json");
                                            FileOutputStream stream = new FileOutputStream(logFile);

                                            Utils.logWithLevel("e", "File Path:", logFile.getPath());
                                            try{
                                                // getBytes uses the platform default charset, which
                                                // is UTF-8 on Android.
                                                stream.write(response.getBytes());
                                                stream.close();
                                                // The last-sync time is written only after the body
                                                // is fully saved, so a failed write leaves the
                                                // previous timestamp in place for isExpired to
                                                // judge.
                                                String Date = new SimpleDateFormat(ApplicationController.getAppContext().getResources().getString(R.string.standard_date_format)).format(new Date());
                                                LocalDataStore.getInstance().updateDownloadSyncLastSync(item.getRequestID(),Date);
                                            }
                                            catch (java.io.IOException e) {
                                                // On a write failure the stream is closed here; if
                                                // close itself throws, the outer catch logs it.
                                                logError(e, "startDownloadSync");
                                                stream.close();
                                            }
                                        } catch (IOException e) {
                                            logError(e, "startDownloadSync");
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed download is only logged: the entry keeps its
                                        // old last-sync value and nothing is retried beyond the
                                        // retry policy.
                                        Utils.logWithLevel("e", "Download Sync Error", "Error: " + error.toString());
                                    }
                                });
                // 120 s timeout, up to 2 retries, backoff multiplier 1; Volley adds timeout times
                // multiplier on each retry, so the three attempts wait 120 s, 240 s and 480 s.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1));
                ApplicationController.getInstance().addRequest(stringRequest);
            }
        }
        catch (Exception e){
            logError(e, "startDownloadSync");
        }
    }

    /**
     * Sends every stored upload and reports the outcome through a sync event once each item has
     * succeeded, failed or thrown. Unlike startDownloadSync it is static, so it is called on the
     * class. An empty list queues nothing and sends no event.
     */
    public static void startUploadSync(ArrayList<UploadSyncVo> lstUpload) {
        try{
            // Shared with every callback below: failedItems supplies the failure count in the
            // completion event, and itemsToCheck holds the items still waiting for an outcome.
            final ArrayList<UploadSyncVo> failedItems = new ArrayList<>();
            // A copy, so removals in callbacks leave the caller's list untouched.
            final ArrayList<UploadSyncVo> itemsToCheck = new ArrayList<>(lstUpload);
            for (int i = 0; i < lstUpload.size(); i++) {
                final UploadSyncVo item = lstUpload.get(i);
                // Per-item try: an exception while building this item's request marks only this
                // item as failed, and the loop moves on to the next.
                try {
                // 1 is Volley's Request.Method.POST, so any method string other than PUT is sent
                // as POST; a null method throws and lands in the per-item catch.
                int iRequestType = 1;
                if ((item.getRequestMethod()).equalsIgnoreCase("POST")) {
                    iRequestType = Request.Method.POST;
                } else if ((item.getRequestMethod()).equalsIgnoreCase("PUT")) {
                    iRequestType = Request.Method.PUT;
                }

                int iTimeOut = 0;

                // The stored timeout is in seconds and 0 means the default; for example 30 becomes
                // 30000 ms and 0 becomes 120000 ms.
                if (item.getRequestTimeout() == 0) {
                    iTimeOut = 120000;
                } else {
                    iTimeOut = item.getRequestTimeout()*1000;
                }

                // An empty image path sends the request data as a JSON body; any other path sends
                // it as a multipart upload with that file.
                if(item.getUploadImagePath().equalsIgnoreCase("")) {
                    IntegerRequest intRequest = new IntegerRequest(iRequestType,
                            item.getRemoteUrl(),
                            new Response.Listener<Integer>() {
                                @Override
                                public void onResponse(Integer response) {
                                    // 2xx success status codes
                                    if (response == HttpsURLConnection.HTTP_OK ||
                                            response == HttpsURLConnection.HTTP_CREATED ||
                                            response == HttpsURLConnection.HTTP_ACCEPTED ||
                                            response == HttpURLConnection.HTTP_NOT_AUTHORITATIVE||
                                            response == HttpURLConnection.HTTP_NO_CONTENT||
                                            response == HttpURLConnection.HTTP_RESET||
                                            response == HttpURLConnection.HTTP_PARTIAL||
                                            response == 207||
                                            response == 208||
                                            response == 226
                                            ) {
                                        // Only the 2xx codes listed above count as success; any
                                        // other code delivered here leaves the item in
                                        // itemsToCheck and its record in the store.
                                        Integer nReqID = item.getRequestID();

                                        Utils.logWithLevel("e", "Response volly:", response +" "+ nReqID.toString());
                                        int i = item.getRequestID();
                                        // The stored upload record is deleted only after a listed
                                        // success status.
                                        LocalDataStore.getInstance().deleteUploadSync(i);
                                        itemsToCheck.remove(item);

                                        UploadSyncVo firstItem = lstUpload.get(0);
                                        // Whichever callback removes the last pending item sends
                                        // the event; for example, with three items where one
                                        // errors, the final callback reports "1".
                                        if (itemsToCheck.isEmpty()) {
                                            DronaHQ pluginController = new DronaHQ();
                                            pluginController.sendSyncEvent("upload", "complete",failedItems.size()+"");
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Utils.logWithLevel("e", "Upload Sync Error", "Error: " + error.toString());
                                    // An error counts the item as failed and still removes it from
                                    // the pending list, so failures also count toward finishing
                                    // the batch.
                                    itemsToCheck.remove(item);
                                    failedItems.add(item);
                                    if (itemsToCheck.isEmpty()) {
                                        DronaHQ pluginController = new DronaHQ();
                                        pluginController.sendSyncEvent("upload", "complete",failedItems.size()+"");
                                    }

                                }
                            }) {

                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            // Sends the stored request data unchanged, encoded with the platform
                            // default charset, under the JSON content type declared below.
                            return item.getRequestData().getBytes();
                        }

                        @Override
                        public Map<String, String> getHeaders() throws
                                AuthFailureError {
                            // An empty or null map from the superclass is replaced with a HashMap
                            // because Collections.emptyMap(), which Volley's base Request returns,
                            // rejects put.
                            Map<String, String> params = super.getHeaders();
                            if ((params == null)
                                    || params.equals(Collections.emptyMap())) {
                                params = new HashMap<>();
                            }
                            try {
                                // Stored headers are a JSON array of objects, and each key of each
                                // object becomes a header, so [{"A":"1"},{"B":"2"}] yields A and
                                // B, while a key repeated later overwrites the earlier value.
                                // Empty text or "[]" adds nothing, and a parse error is logged
                                // while the headers added so far are still returned.
                                if (!item.getRequestHeader().equals("") && !item.getRequestHeader().equals("[]")) {
                                    JSONArray arr = new JSONArray(item.getRequestHeader());
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject requestObject = arr.getJSONObject(i);
                                        Iterator<String> keys = requestObject.keys();

                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            String value = requestObject.getString(key);
                                            params.put(key, value);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                logError(e, "startUploadSync");
                            }

                            return params;
                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/json";
                        }
                    };
                    // Same doubling retry schedule as downloads, starting from this item's
                    // timeout; for 30 s the attempts wait 30, 60 and 120 s.
                    intRequest.setRetryPolicy(new DefaultRetryPolicy(iTimeOut, 2, 1));

                    ApplicationController.getInstance().addRequest(intRequest);
                }
                else{

                    String root = AppConfig.externalStorageDir + "/Pictures";
                    String splashScreenPath = root.toString();
                    // Drops the first 6 characters of the stored path. A shorter path throws, and
                    // the item is then counted as failed.
                    String imageForUpload = item.getUploadImagePath().substring(6);
                    // The existence check below only logs; the File is passed to the multipart
                    // request whether or not it exists.
                    File imgFile = new File(imageForUpload);
                    if(imgFile.exists()) {
                        Utils.logWithLevel("e","Splash Screen :","File Exists");
                    }

                    // Multipart upload of the image file together with the stored request data;
                    // its callbacks share the same pending and failed lists as the JSON branch.
                    MultipartUploadRequest multipartRequest = new MultipartUploadRequest(iRequestType,
                            item.getRemoteUrl(),
                            new Response.Listener<Integer>() {
                                @Override
                                public void onResponse(Integer response) {
                                    // 2xx success status codes
                                    if (response == HttpsURLConnection.HTTP_OK ||
                                            response == HttpsURLConnection.HTTP_CREATED ||
                                            response == HttpsURLConnection.HTTP_ACCEPTED ||
                                            response == HttpURLConnection.HTTP_NOT_AUTHORITATIVE||
                                            response == HttpURLConnection.HTTP_NO_CONTENT||
                                            response == HttpURLConnection.HTTP_RESET||
                                            response == HttpURLConnection.HTTP_PARTIAL||
                                            response == 207||
                                            response == 208||
                                            response == 226
                                            ) {
                                        Integer nReqID = item.getRequestID();
                                        Utils.logWithLevel("e", "Response volly:", response.toString() +" "+ nReqID.toString());
                                        int i = item.getRequestID();
                                        LocalDataStore.getInstance().deleteUploadSync(i);
                                        itemsToCheck.remove(item);
                                        if (itemsToCheck.isEmpty()) {
                                            DronaHQ pluginController = new DronaHQ();
                                            pluginController.sendSyncEvent("upload", "complete", failedItems.size()+"");
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Utils.logWithLevel("e", "Upload Sync Error", "Error: " + error.toString());
                                    itemsToCheck.remove(item);
                                    failedItems.add(item);
                                    if (itemsToCheck.isEmpty()) {
                                        DronaHQ pluginController = new DronaHQ();
                                        pluginController.sendSyncEvent("upload", "complete", failedItems.size()+"");
                                    }

                                }
                            }, imgFile, item.getRequestData()) {
                        @Override
                        public Map<String, String> getHeaders() throws
                                AuthFailureError {
                            Map<String, String> params = super.getHeaders();
                            if ((params == null)
                                    || params.equals(Collections.emptyMap())) {
                                params = new HashMap<>();
                            }
                            try {
                                if (!item.getRequestHeader().equals("") && !item.getRequestHeader().equals("[]")) {
                                    JSONArray arr = new JSONArray(item.getRequestHeader());
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject requestObject = arr.getJSONObject(i);
                                        Iterator<String> keys = requestObject.keys();

                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            String value = requestObject.getString(key);
                                            params.put(key, value);
                                        }
                                    }
                                }
                                // Added after the stored headers, so it overrides any stored
                                // Accept value; because it sits inside the try, a header parse
                                // error skips it.
                                params.put("Accept", "application/json");
                            } catch (Exception e) {
                                logError(e, "startUploadSync");
                            }
                            return params;
                        }
                    };
                    multipartRequest.setRetryPolicy(new DefaultRetryPolicy(iTimeOut, 2, 1));
                    ApplicationController.getInstance().addRequest(multipartRequest);
                }
                } catch (Exception e) {
                    logError(e, "startUploadSync");
                    // Handled exactly like a request error, so an item that could not even be
                    // queued still counts toward the completion event.
                    itemsToCheck.remove(item);
                    failedItems.add(item);
                    if (itemsToCheck.isEmpty()) {
                        DronaHQ pluginController = new DronaHQ();
                        pluginController.sendSyncEvent("upload", "complete", failedItems.size()+"");
                    }
                }
            }
        }
        catch (Exception e){
            // Only reached for failures outside the per-item try, such as a null list; no
            // completion event is sent in that case.
            logError(e, "startUploadSync");
        }
    }

    /**
     * True when no sync has been recorded or when more than nHours whole hours have passed. The
     * elapsed value from Utils.getElapsedTime is reduced to hours by integer division: 10,740,000
     * ms (2 h 59 min) becomes 2, which is not above nHours 2, while 10,800,000 ms becomes 3, which
     * is. A null sLastSync throws NullPointerException.
     */
    public boolean isExpired(String sLastSync, int nHours) {
        if (sLastSync.equals("")) {
            return true;
        }
        long nMSec = Utils.getElapsedTime(ApplicationController.getAppContext(), sLastSync, -1);
        nMSec = nMSec / 1000;
        nMSec = nMSec / 60;
        nMSec = nMSec / 60;

        return (nMSec > nHours);
    }

    private static void logError(Exception ex, String strOperation) {
        Utils.logException(ex, strOperation, "DownloadUploadUtils");
    }
}
