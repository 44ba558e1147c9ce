/*
 * Syncs the stored offline requests of one micro app and reports progress to OfflineSyncManager2.
 * run signals start, processes the requests when a network is available, then counts itself
 * completed, signals end and broadcasts microAppSyncCompleted when that app's screen is current.
 * Each request is skipped if it already has a saved response, dropped once both too old and
 * retried too often, has $ and # references in its body filled from earlier responses, and is sent
 * through OkHttp as multipart when it lists upload files or through Volley otherwise. Each
 * response is written to a file that later references read.
 */
package com.cysaro.dronalite.offlinesync;

import android.app.AlarmManager;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.OfflineSyncVO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.db.LocalDataStore;
import app.network.request.headers.RequestHeaderApplier;
import app.storage.AppConfig;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineSyncRunnable implements Runnable {

    private String microAppId;
    /**
     * Two elements: index 0 is the ordered list of keys, index 1 maps each key to an OfflineSyncVO
     * or to a list of them forming a group.
     */
    private ArrayList requests;
    /**
     * Set from other threads through setReloadPending; checked when run starts and after each
     * processed item.
     */
    private boolean reloadPending = false;

    public OfflineSyncRunnable(String microAppId, ArrayList requests) {
        super();

        this.requests = requests;
        this.microAppId = microAppId;

    }

    @Override
    public void run() {

        // The start call here and the completed and end calls below bracket the whole run, even
        // when offline or when processing throws, so the manager's counters stay balanced.
        OfflineSyncManager2.getInstance().onRunStart(microAppId);

        try {
            if (Utils.isNetworkAvailable(ApplicationController.getInstance())) {
                // A task flagged while still queued discards its stored requests and processes
                // freshly loaded ones instead.
                if (reloadPending) {
                    reloadIfPending();
                } else {
                    processRequests(requests);
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "run()", "OfflineSyncRunnable");
        }

        // Completed is raised before onRunEnd so that its all-finished check already counts this
        // task.
        OfflineSyncManager2.getInstance().incrementCompleted();
        OfflineSyncManager2.getInstance().onRunEnd(microAppId);

        // Only a non-empty current screen key equal to this id triggers the broadcast.
        if (Utils.currentScreenKey != null && microAppId != null) {
            if (Utils.currentScreenKey.length() > 0 && Utils.currentScreenKey.equals(microAppId)) {
                Bundle bundle = new Bundle();
                bundle.putString("microAppId", microAppId);
                Utils.sendLocalBroadcast("microAppSyncCompleted", ApplicationController.getAppContext(), bundle);
            }
        }
    }

    private void processRequests(ArrayList requests) {

        boolean isSuccess = false;

        // Items are sent in the order of this key list.
        ArrayList pendingSyncsList = (ArrayList) requests.get(0);

        HashMap<String, Object> pendingSyncsHashMap = (HashMap<String, Object>) requests.get(1);

        for (int i = 0; i < pendingSyncsList.size(); i++) {

            isSuccess = false;

            String key = (String) pendingSyncsList.get(i);

            if (pendingSyncsHashMap.containsKey(key)) {

                Object obj = pendingSyncsHashMap.get(key);

                if (obj instanceof OfflineSyncVO) {

                    OfflineSyncVO offlineSyncVo = (OfflineSyncVO) obj;
                    isSuccess = syncRequest(offlineSyncVo, null, 0);

                } else if (obj instanceof ArrayList) {

                    isSuccess = syncList((ArrayList) obj);
                }

            }

            // A failure with the network still up does not stop the loop, and the next key is
            // tried; a failure after going offline ends the run and leaves the rest for a later
            // task.
            if (!isSuccess && !Utils.isNetworkAvailable(ApplicationController.getInstance())) {

                break;

            }

            // reloadIfPending processes the fresh list itself, so breaking here keeps the old list
            // from continuing.
            if (reloadPending) {

                reloadIfPending();
                break;
            }

        }

    }

    /**
     * Group members are sent in order and sending stops at the first failure, since later members
     * may reference earlier responses. Returns the last attempt's result, so false for a null or
     * empty list. The list and index are passed on so references and group completion can see the
     * whole group.
     */
    public boolean syncList(ArrayList<OfflineSyncVO> list) {

        boolean isSuccess = false;

        if (list != null && list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {

                OfflineSyncVO offlineSyncVo = list.get(i);

                isSuccess = syncRequest(offlineSyncVo, list, i);

                if (!isSuccess) {

                    break;
                }
            }
        }

        return isSuccess;
    }

    /**
     * Replaces every AppConfig.nonceMarker with the first 10 characters of this device's access
     * token; a missing token, one shorter than 10, a null context or a null input leaves the text
     * unchanged.
     */
    private String resolveDatePlaceholder(String input) {
        if (ApplicationController.getAppContext() != null && input != null) {
            if (input.contains(AppConfig.nonceMarker)) {
                String deviceId = AppState.getInstance().getDeviceId(ApplicationController.getAppContext());
                String token = LocalDataStore.getInstance().getAccessToken(deviceId);
                if (token != null && token.length() >= 10) {
                    input = input.replace(AppConfig.nonceMarker, token.substring(0, 10));
                }
            }
        }

        return input;
    }

    public boolean syncRequest(final OfflineSyncVO offlineSyncVo, ArrayList<OfflineSyncVO> list, int currentIndex) {

        boolean isSuccess = false;
        try {

            String requestData = resolveDatePlaceholder(offlineSyncVo.getRequestData());

            boolean hasResponse = hasResponse(offlineSyncVo, list);

            boolean isDropped = dropIfExpired(offlineSyncVo, list);

            // The drop check wins over the saved response, so an expired item that was already
            // answered still reports failure.
            if (isDropped) {

                return false;
            }

            // An item answered in an earlier run counts as success without being resent.
            if (hasResponse) {

                return true;

            }

            if (requestData != null && requestData.length() > 0) {
                // Only bodies that may hold references are parsed; resolveObjectRefs returns null
                // on any failure, and the original text is then kept.
                if (requestData.contains("$") || requestData.contains("#")) {
                    try {
                        JSONObject jObject = new JSONObject(requestData);
                        jObject = resolveObjectRefs(jObject, list);
                        if (jObject != null) {
                            requestData = jObject.toString();
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON object is sent as stored.
                    }

                }
            }

            final String requestString = requestData;

            String method = offlineSyncVo.getRequestMethod();

            // Any method other than POST, PUT or DELETE, unknown ones included, is sent as GET on
            // the Volley path; the upload path always posts.
            int methodValue = com.android.volley.Request.Method.GET;
            if (method.equalsIgnoreCase("POST")) {
                methodValue = com.android.volley.Request.Method.POST;
            } else if (method.equalsIgnoreCase("PUT")) {
                methodValue = com.android.volley.Request.Method.PUT;
            } else if (method.equalsIgnoreCase("DELETE")) {
                methodValue = com.android.volley.Request.Method.DELETE;
            }

            // The stored timeout is in seconds, and 0 means the 120-second default, so 30 becomes
            // 30000 ms.
            long timeOut = 120000l;

            if (offlineSyncVo.getRequestTimeout() == 0) {

                timeOut = 120000l;

            } else {

                timeOut = offlineSyncVo.getRequestTimeout() * 1000L;
            }

            final long requestTimeout = timeOut;

            String uploadFilePath = offlineSyncVo.getUploadImagePath();

            // Two characters or fewer, such as an empty JSON array [], skip the upload branch and
            // go through Volley.
            if (uploadFilePath != null && uploadFilePath.length() > 2) {

                try {

                    JSONArray array = new JSONArray(offlineSyncVo.getUploadImagePath());

                    if (array.length() > 0) {

                        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);


                        for (int index = 0; index < array.length(); index++) {

                            // Files that no longer exist are skipped but keep their number, so the
                            // parts may be file1 and file3.
                            String f = FileUtils2.stripFilePrefix(array.optString(index));

                            File fileToSend = new File(f);

                            if (fileToSend.exists()) {

                                MediaType MEDIA_TYPE = MediaType.parse("*");

                                // The part's filename is the text after the last slash, so
                                // /a/b/photo.jpg gives photo.jpg.
                                String name = "file" + (index + 1);
                                if (f.contains("/")) {
                                    name = f.substring(f.lastIndexOf("/") + 1);
                                }

                                builder.addFormDataPart("file" + (index + 1), name, RequestBody.create(MEDIA_TYPE, fileToSend));
                            }
                        }

                        // Body keys become plain form fields next to the files, each value taken
                        // as its string form.
                        if (requestString != null && requestString.length() > 0) {

                            JSONObject jObject = new JSONObject(requestString);

                            for (String key : KeysIterable.of(jObject)) {
                                builder.addFormDataPart(key, jObject.optString(key));

                            }

                            MediaType JSON = Utils.JSON_MEDIA_TYPE2;

                            RequestBody body = RequestBody.create(JSON, requestString);
                        }


                        Request.Builder requestBuilder = new Request.Builder().url(offlineSyncVo.getRemoteUrl()).post
                                (builder.build());


                        // Stored headers are a JSON object, with the nonce marker resolved the
                        // same way as in the body.
                        if (offlineSyncVo.getRequestHeaders() != null && offlineSyncVo.getRequestHeaders().length() > 0) {
                            String headers = resolveDatePlaceholder(offlineSyncVo.getRequestHeaders());
                            JSONObject headersObject = new JSONObject(headers);
                            Iterator<String> iterator = headersObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = headersObject.optString(key);
                                requestBuilder.addHeader(key, value);
                            }
                        }
                        requestBuilder.addHeader("Accept", "application/json");
                        requestBuilder.post(builder.build());

                        RequestHeaderApplier.RequestInterceptor.apply(requestBuilder);
                        Request request = requestBuilder.build();

                        // A new client is built per upload so each request gets its own connect
                        // and read timeout.
                        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(requestTimeout,
                                        TimeUnit.MILLISECONDS).readTimeout
                                (requestTimeout, TimeUnit.MILLISECONDS).build();

                        Response response = client.newCall(request).execute();

                        // A non-2xx status closes the response and becomes an exception, so it is
                        // counted as a retry below.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("HTTP " + response.code());
                        }

                        String reponseString = response.body().string();
                        handleResponse(reponseString, offlineSyncVo, list, currentIndex);
                        isSuccess = true;
                    } else {
                        // A path list that parses but is empty marks the item corrupted without
                        // adding a retry.
                        offlineSyncVo.setCorrupted(true);
                        isSuccess = false;
                    }
                } catch (Exception e) {
                    // Parse, file, network and HTTP errors all land here and add one retry, which
                    // dropIfExpired counts toward its limit of 20.
                    Utils.logException(e, "uploadFile", "OfflineSyncRunnnable");
                    offlineSyncVo.setNumberOfRetries(offlineSyncVo.getNumberOfRetries() + 1);

                    isSuccess = false;
                }
            } else {

                try {
                    // The future is both the success and the error listener, so get below blocks
                    // this worker thread until Volley answers or the timeout passes; a Volley
                    // error comes out as ExecutionException.
                    final RequestFuture<String> future = RequestFuture.newFuture();

                    StringRequest request = new StringRequest(methodValue, offlineSyncVo.getRemoteUrl(),
                            future, future) {
                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            return requestString.getBytes();
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // An empty base map is replaced because Collections.emptyMap cannot be
                            // written to.
                            Map<String, String> headers = super.getHeaders();

                            if (headers == null || headers.equals(Collections.emptyMap())) {
                                headers = new HashMap<String, String>();
                            }
                            try {

                                if (offlineSyncVo.getRequestHeaders() != null && offlineSyncVo.getRequestHeaders()
                                        .length() > 0) {

                                    String headerStr = offlineSyncVo.getRequestHeaders();

                                    headerStr = resolveDatePlaceholder(headerStr);

                                    JSONObject headersObject = new JSONObject(headerStr);
                                    Iterator<String> iterator = headersObject.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        String value = headersObject.getString(key);
                                        headers.put(key, value);
                                    }

                                }

                            } catch (Exception e) {
                                // Malformed stored headers are skipped.
                            }

                            return headers;
                        }


                        @Override
                        public String getBodyContentType() {
                            return "application/json";
                        }

                    };

                    ApplicationController.getInstance().addRequest(request);

                    String responseJson = future.get(requestTimeout, TimeUnit.MILLISECONDS);

                    handleResponse(responseJson, offlineSyncVo, list, currentIndex);
                    isSuccess = true;

                } catch (InterruptedException | ExecutionException | TimeoutException e) {

                    // Timeouts, interrupts and Volley errors each add one retry.
                    offlineSyncVo.setNumberOfRetries(offlineSyncVo.getNumberOfRetries() + 1);
                    isSuccess = false;
                }
            }


            // Reached after every send attempt, success or failure, so the time and the retry
            // count are saved; dropped or already answered items returned earlier and are not
            // written here.
            offlineSyncVo.setLastSyncOn(System.currentTimeMillis());
            LocalDataStore.getInstance().updateOfflineSync(offlineSyncVo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Saves the response as filesDir/dhq/OfflineSync/<requestID>.json, so request 42 becomes
     * 42.json, and stores that path on the item so hasResponse skips it next time and $ or #
     * references can read it. Upload files are then removed.
     */
    private void handleResponse(String responseString, OfflineSyncVO offlineSyncVo, ArrayList<OfflineSyncVO> list,
                                int position) {

        int requestID = offlineSyncVo.getRequestID();

        Utils.logWithLevel("e", "Response volly:", responseString + " " + requestID);

        Utils.createDirectory(ApplicationController.getInstance(), "/dhq/OfflineSync");

        String responseFileName = requestID + ".json";
        String responseFilePath = ApplicationController.getInstance().getFilesDir() + "/dhq/OfflineSync/" +
                responseFileName;

        FileUtils2.writeFileText(responseFilePath, responseString, true);

        offlineSyncVo.setResponsePath(responseFilePath);

        deleteUploadedFiles(offlineSyncVo);

        // A grouped item completes only as the last member of its list; then every earlier member
        // is marked complete and saved here, while this item is saved by syncRequest after it
        // returns. For a list of 3 this happens at position 2; earlier members stay incomplete
        // until then.
        if (offlineSyncVo.getGroupId() != null && offlineSyncVo.getGroupId().length() > 0) {

            if (list != null && position == (list.size() - 1) && list.size() > 0) {

                OfflineSyncVO lastVo = list.get(list.size() - 1);

                if (lastVo.getRequestID() == offlineSyncVo.getRequestID()) {

                    for (int i = 0; i < (list.size() - 1); i++) {

                        OfflineSyncVO vo = list.get(i);

                        vo.setComplete(true);

                        LocalDataStore.getInstance().updateOfflineSync(vo);
                    }

                    offlineSyncVo.setComplete(true);
                }

            }

        } else {

            offlineSyncVo.setComplete(true);
        }

    }

    /**
     * Only listed files whose path contains /dhq/OfflineSync/upload are deleted, and other
     * referenced paths stay on disk; a parse error is logged and nothing is deleted.
     */
    public static void deleteUploadedFiles(OfflineSyncVO offlineSyncVo) {

        String uploadFilePath = offlineSyncVo.getUploadImagePath();

        if (uploadFilePath != null && uploadFilePath.length() > 0) {

            try {

                JSONArray array = new JSONArray(uploadFilePath);

                if (array.length() > 0) {

                    for (int index = 0; index < array.length(); index++) {

                        String f = array.optString(index);

                        if (f.contains("/dhq/OfflineSync/upload")) {
                            File fileToDelete = new File(f);

                            if (fileToDelete.exists()) {
                                fileToDelete.delete();
                            }

                        }
                    }
                }

            } catch (Exception e) {

                Utils.logException(e, "fnDeleteFileToUploadFromLocal", "OfflineSyncRunnable");

            }

        }
    }

    /**
     * Any non-empty saved response path counts as answered; the file itself is not checked.
     */
    private boolean hasResponse(OfflineSyncVO offlineSyncVo, ArrayList<OfflineSyncVO> list) {

        boolean hasResponse = false;

        String responsePath = offlineSyncVo.getResponsePath();

        if (responsePath != null && responsePath.length() > 0) {

            hasResponse = true;
        }

        return hasResponse;
    }

    /**
     * Drops an item only when it has failed at least 20 times and is either past its time-to-live
     * or more than five days old. A group is dropped as a whole: every member is marked corrupted
     * and for deletion, saved, and has its upload files removed.
     */
    private boolean dropIfExpired(OfflineSyncVO vo, ArrayList<OfflineSyncVO> list) {

        boolean isDroped = false;

        long requestTime = vo.getRequestTime();

        int numberOfRetries = vo.getNumberOfRetries();

        long curtime = System.currentTimeMillis();

        // AlarmManager.INTERVAL_DAY is one day in milliseconds, so a request six days old with 20
        // retries is dropped while one with 19 is kept; a request time in the future never expires
        // by this rule.
        boolean isExpired = (curtime - requestTime) > 0 && (curtime - requestTime) > 5 * AlarmManager
                .INTERVAL_DAY;

        long syncedOnTime = vo.getLastSyncOn();


        // The time-to-live is in seconds, so 3600 means older than one hour.
        long ttl = vo.getTimeToLive();

        // A positive time-to-live takes the place of the five-day limit once it has passed.
        if (numberOfRetries >= 20 && ((ttl > 0 && (curtime - requestTime) > ttl * 1000L) || isExpired)) {

            // A grouped item reached without its list, as when sent from processRequests directly,
            // is dropped alone.
            if (vo.getGroupId() != null && vo.getGroupId().length() > 0 && list != null) {

                for (int i = 0; i < list.size(); i++) {

                    OfflineSyncVO vo2 = list.get(i);

                    vo2.setCorrupted(true);
                    vo2.setDelete(true);
                    LocalDataStore.getInstance().updateOfflineSync(vo2);

                    deleteUploadedFiles(vo2);
                }

            } else {

                vo.setCorrupted(true);
                vo.setDelete(true);

                LocalDataStore.getInstance().updateOfflineSync(vo);

                deleteUploadedFiles(vo);
            }

            isDroped = true;
        }


        return isDroped;
    }

    /**
     * Walks the object in place. Nested objects and arrays are resolved recursively; string values
     * starting with [ or { are parsed as nested JSON, and other strings are looked up as
     * references. A resolved value is stored back as a string, so a number read from a response
     * becomes text here. Any failure makes the whole call return null.
     */
    private JSONObject resolveObjectRefs(JSONObject jObject, ArrayList<OfflineSyncVO> list) throws
            JSONException {

        JSONObject resetJsonObject = null;

        try {
            Iterator<String> keys = jObject.keys();

            while (keys.hasNext()) {

                String key = keys.next();

                Object value = jObject.opt(key);

                if (value instanceof JSONObject) {

                    jObject.put(key, resolveObjectRefs((JSONObject) value, list));

                } else if (value instanceof JSONArray) {

                    jObject.put(key, resolveArrayRefs((JSONArray) value, list));

                } else if (value instanceof String) {

                    String valueStr = (String) value;

                    Object result = null;
                    try {

                        if (valueStr.startsWith("[")) {

                            JSONArray array = new JSONArray(valueStr);
                            result = resolveArrayRefs(array, list);

                        } else if (valueStr.startsWith("{")) {

                            JSONObject jObject2 = new JSONObject(valueStr);
                            result = resolveObjectRefs(jObject2, list);

                        } else {

                            result = resolveRefString((String) value, list);

                        }

                    } catch (JSONException e) {
                        // Unparsable nested JSON leaves the value unchanged.
                    }

                    // A nested object or array is written back as JSON text because the stored
                    // value was a string as well.
                    if (result != null) {
                        result = result.toString();
                    }

                    if (result != null) {
                        jObject.put(key, result);
                    }
                }
            }

            resetJsonObject = jObject;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resetJsonObject;
    }

    /**
     * Unlike the object walk, strings here are only looked up as references, never parsed as
     * nested JSON, and a resolved value keeps its type, so a number stays a number.
     */
    private JSONArray resolveArrayRefs(JSONArray array, ArrayList<OfflineSyncVO> list) throws
            JSONException {

        for (int i = 0; i < array.length(); i++) {

            Object obj = array.opt(i);

            if (obj instanceof JSONObject) {

                array.put(i, resolveObjectRefs((JSONObject) obj, list));

            } else if (obj instanceof JSONArray) {

                array.put(i, resolveArrayRefs((JSONArray) obj, list));

            } else if (obj instanceof String) {

                Object result = resolveRefString((String) obj, list);

                if (result != null) {

                    array.put(i, result);
                }
            }
        }

        return array;
    }

    /**
     * A $ reference such as $2$data.id$ reads path data.id from the response of the second item of
     * the current group, counting from 1. A # reference such as #57#data.id# reads it from the
     * stored request with id 57, and $ wins when both appear. A resolved value replaces the whole
     * string, text outside the delimiters included; a failure or missing response keeps the
     * original.
     */
    private Object resolveRefString(String refString, ArrayList<OfflineSyncVO> list) {

        Object value = refString;

        try {

            if (refString.contains("$")) {

                ArrayList<String> resultArrList = splitBetween(refString, "$");

                if (resultArrList != null) {

                    String requestIndex = resultArrList.get(0);
                    String jsonPath = resultArrList.get(1);
                    int index = Integer.parseInt(requestIndex);

                    // Without a group list the reference stays unresolved; index 0 or a non-number
                    // throws and is caught, keeping the original string.
                    if (list != null && index <= list.size()) {

                        OfflineSyncVO vo = list.get(index - 1);

                        Object result = lookupInResponse(jsonPath, vo);

                        if (result != null) {

                            value = result;
                        }

                    }
                }

            } else if (refString.contains("#")) {

                ArrayList<String> resultArrList = splitBetween(refString, "#");

                if (resultArrList != null) {

                    String requestId = resultArrList.get(0);
                    String jsonPath = resultArrList.get(1);

                    // The item is read from the local store by id, so any earlier request can be
                    // referenced, not only group members.
                    ArrayList<OfflineSyncVO> arrList = LocalDataStore.getInstance().getOfflineSyncRequests("id = ?",
                            new String[]{requestId});

                    if (arrList.size() > 0) {
                        Object result = lookupInResponse(jsonPath, arrList.get(0));

                        if (result != null) {

                            value = result;

                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * Reads the item's saved response file and resolves the path in it; returns null when there is
     * no item or no saved path, or when reading throws.
     */
    private Object lookupInResponse(String jsonPath, OfflineSyncVO offlineSyncVo) {

        String result = null;

        try {

            if (offlineSyncVo != null) {

                String resposnePath = offlineSyncVo.getResponsePath();

                if (resposnePath != null && resposnePath.length() > 0) {

                    byte[] responseBuffer = FileUtils2.readFile(resposnePath);

                    if (responseBuffer != null) {

                        result = new String(responseBuffer);

                        return extractPath(jsonPath, result);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Paths mix dot-separated keys and [n] indexes. A dot before any bracket, or a bracket after a
     * key, goes to extractFromObject; a leading bracket goes to extractFromArray; each step
     * recurses on the rest. Traced on {"items":[{"name":"a"},{"name":"b"}]} with items[1].name:
     * key items gives the array, [1] gives {"name":"b"}, .name gives b. A JSONException, such as a
     * key applied to a non-object, yields null.
     */
    private Object extractPath(String jsonPath, Object responseData) {

        Object result = null;

        try {
            int objIndex = jsonPath.indexOf(".");
            int arrIndex = jsonPath.indexOf("[");
            if (objIndex != -1 && arrIndex != -1) {

                if (objIndex < arrIndex) {

                    result = extractFromObject(jsonPath, responseData, objIndex);

                } else if (arrIndex == 0) {

                    result = extractFromArray(jsonPath, responseData, arrIndex);

                } else {
                    result = extractFromObject(jsonPath, responseData, -1);
                }

            } else if (arrIndex != -1) {

                result = extractFromArray(jsonPath, responseData, arrIndex);

            } else if (objIndex != -1) {

                result = extractFromObject(jsonPath, responseData, objIndex);

            } else {

                // A plain key is read from the top-level object; an empty path returns the data
                // unchanged.
                if (jsonPath.length() > 0) {
                    extractFromObject(jsonPath, responseData, jsonPath.length());
                    JSONObject jObjRep = new JSONObject(String.valueOf(responseData));
                    result = jObjRep.opt(jsonPath);
                } else {
                    result = responseData;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * The current data is parsed as an object at every step, so a key applied to a non-object
     * throws JSONException. Offset 0 marks a leading dot, which is dropped before retrying; -1
     * means the key ends at a bracket or at the end of the path.
     */
    private Object extractFromObject(String jsonPath, Object responseData, int offset) throws JSONException {

        String objKey = null;

        Object result = responseData;

        int objIndex = offset;

        JSONObject jObjRep = new JSONObject(String.valueOf(responseData));

        if (objIndex == 0) {

            if (jsonPath.length() > 1) {

                jsonPath = jsonPath.substring(1);

                objIndex = jsonPath.indexOf(".");

                return extractFromObject(jsonPath, responseData, objIndex);
            }
        }

        if (objIndex == -1) {

            int arrIndex = jsonPath.indexOf("[");

            if (arrIndex > 0) {
                objKey = jsonPath.substring(0, arrIndex);
                result = jObjRep.opt(objKey);

                // The rest starting at the bracket goes back to extractPath, so items[1].name
                // continues as [1].name; a path ending at the bracket returns the key's value.
                if ((arrIndex + 1) < jsonPath.length()) {

                    jsonPath = jsonPath.substring(arrIndex);

                    return extractPath(jsonPath, result);
                } else {

                    return result;
                }
            } else {

                objIndex = jsonPath.length();
            }
        }

        objKey = jsonPath.substring(0, objIndex);

        result = jObjRep.opt(objKey);

        int index = (objIndex + 1);

        if (index < jsonPath.length()) {

            jsonPath = jsonPath.substring(index); // Removing one
            // level.
            return extractPath(jsonPath, result); // Resolve the rest of the path.
        }

        return result; // The path is fully resolved.
    }

    /**
     * A leading [n] indexes the data parsed as an array; opt gives null for an index out of range,
     * and a non-numeric index throws NumberFormatException, which lookupInResponse catches.
     * Anything after the closing bracket, so [0][2] continuing as [2], is resolved recursively,
     * and a later bracket means a key comes first.
     */
    private Object extractFromArray(String jsonPath, Object responseData, int offset) throws JSONException {

        int arrIndex = offset;

        Object result = responseData;

        if (arrIndex == 0) {

            JSONArray jArrRep = new JSONArray(String.valueOf(responseData));

            int endIndex = jsonPath.indexOf("]");

            String indexValue = jsonPath.substring(arrIndex + 1, endIndex);

            int arrValIndex = Integer.parseInt(indexValue);

            result = jArrRep.opt(arrValIndex);

            int index = endIndex + 1;

            if (index < jsonPath.length()) {

                jsonPath = jsonPath.substring(index);

                return extractPath(jsonPath, result);

            } else {

                return result;

            }

        } else {

            return extractFromObject(jsonPath, responseData, -1);
        }

    }

    // Returns the first two segments enclosed by splitString, or null if there are not three delimiters.
    private static ArrayList splitBetween(String str, String splitString) {

        // Traced on $3$data.id$: the text after the first $ is 3$data.id$, giving 3, then
        // data.id$, giving data.id; anything after the third delimiter is ignored.
        if (str != null && str.contains(splitString)) {

            int startIndex = str.indexOf(splitString);

            if (startIndex < str.length()) {

                str = str.substring(startIndex + 1);

                if (str.contains(splitString)) {
                    int endIndex = str.indexOf(splitString);

                    if (endIndex < str.length()) {

                        String firstString = str.substring(0, endIndex);

                        str = str.substring(endIndex + 1);

                        if (str.contains(splitString)) {
                            endIndex = str.indexOf(splitString);

                            if (endIndex < str.length()) {
                                String secondString = str.substring(0, endIndex);
                                ArrayList<String> list = new ArrayList<String>();
                                list.add(firstString);
                                list.add(secondString);

                                return list;
                            }
                        }
                    }
                }
            }

        }

        return null;
    }

    public String getMicroAppId() {

        return microAppId;
    }

    public boolean matchesMicroAppId(String compare) {

        // False when either id is null.
        return microAppId != null && compare != null && microAppId.equals(compare);
    }

    /**
     * The flag is cleared before reloading, so an update during processing sets it again and
     * processRequests triggers another reload. The stored requests are replaced with a fresh read
     * of the pending syncs for this id.
     */
    public void reloadIfPending() {

        if (reloadPending) {

            reloadPending = false;

            synchronized (requests) {

                requests = OfflineSyncManager.getInstance().getPendingSyncs(microAppId);

                processRequests(requests);
            }
        }
    }

    public void setReloadPending(boolean value) {

        reloadPending = value;

    }
}
