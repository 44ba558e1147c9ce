/*
 * Uploads a user-created item to the server in the background while a non-cancelable progress
 * dialog is shown. It then tells the user the outcome through a system notification and records
 * the item as sent or failed. onPreExecute shows the dialog, doInBackground calls uploadFile, and
 * onPostExecute passes the result to handleResponse, which closes the dialog first. uploadFile
 * returns the server's JSON reply, the word "offline", or null when the request throws, and
 * handleResponse maps each of these to a message.
 */
package com.cysaro.dronalite.services;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.UploadedVO;
import com.icicipru.iSmartQuotes.R;
import app.db.LocalDataStore;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<String, String, String> {
    /**
     * Created in the constructor and created again in uploadFile if it has been cleared.
     */
    JsonServices apiClient;
    Activity activity;
    private android.app.Dialog progressDialog;
    private UploadedVO upload;

    public UploadTask(Context context, UploadedVO upload) {
        // The context must be an Activity, because any other Context fails this cast. The activity
        // later supplies resources for the notifications.
        activity = (Activity) context;
        apiClient = new JsonServices(context);
        progressDialog = new android.app.Dialog(context);
        this.upload = upload;

    }

    @Override
    protected void onPreExecute() {
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it, so the
        // screen stays usable while the dialog is up.
        progressDialog.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // The title feature has to be requested before setContentView, which is why this call
        // comes first.
        progressDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        ProgressBar progessBar = new ProgressBar(activity);
        progressDialog.setContentView(progessBar);
        progressDialog.show();
    }

    /**
     * Runs on the UI thread after the upload. A JSON reply with a cid is the only success path.
     * Every other outcome is saved as sent_but_failed, including JSON with neither cid nor resp,
     * which shows no notification at all.
     */
    protected void handleResponse(String response) {
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The dialog's window left with the activity; nothing remains to close.
            Utils.logException(e, "", "");
        }

        String status = "";
        boolean isSuccess = false;
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The server's id for the new content is kept on the item before the item is saved
                // below.
                if (jsonObject.has("cid")) {
                    upload.setContentcid(jsonObject.getString("cid"));
                    isSuccess = true;
                    NotificationHelper.sendNotification(activity, activity.
                                    getResources().getString(R.string.systemmessage),
                            activity.getResources().getString(R.string.file_sent_succesfully),
                            11, 0,
                            false, "");

                } else if (jsonObject.has("resp")) {
                    status = jsonObject.optString("resp");
                    // Numbered resp codes map to specific messages. Codes such as "1" and "8" have
                    // no case and fall through to the unknown-error message.
                    if (status.equalsIgnoreCase("0")) {
                        NotificationHelper.sendNotification(activity, activity.
                                        getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.server_exception),
                                11, 0,
                                false, "");
                    } else if (status.equalsIgnoreCase("2")) {
                        NotificationHelper.sendNotification(activity, activity.
                                        getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.no_right_ugc),
                                11, 0,
                                false, "");
                    } else if (status.equalsIgnoreCase("3")) {
                        NotificationHelper.sendNotification(activity, activity.
                                        getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.ugc_title_exists),
                                11, 0,
                                false, "");
                    } else if (status.equalsIgnoreCase("4")) {
                        NotificationHelper.sendNotification(activity, activity.
                                        getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.file_extension_unsupported),
                                11, 0,
                                false, "");
                    } else if (status.equalsIgnoreCase("5")) {
                        NotificationHelper.sendNotification(activity, activity.
                                        getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.contenttype_unsupported),
                                11, 0,
                                false, "");
                    } else if (status.equalsIgnoreCase("6")) {
                        NotificationHelper.sendNotification(activity, activity.
                                        getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.conversion_failed),
                                11, 0,
                                false, "");
                    } else if (status.equalsIgnoreCase("7")) {
                        NotificationHelper.sendNotification(activity, activity.
                                        getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.ugc_upload_failed),
                                11, 0,
                                false, "");
                    } else if (status.equalsIgnoreCase("9")) {
                        NotificationHelper.sendNotification(activity, activity.
                                        getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.ugc_push_licence_expired),
                                11, 0,
                                false, "");
                    } else {
                        // The raw code is appended to the message, so resp "8" shows the
                        // unknown-error text followed by 8.
                        NotificationHelper.sendNotification(activity, activity.
                                        getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.unknown_error) + status,
                                11, 0,
                                false, "");
                    }
                }
            } catch (JSONException e) {
                // Non-JSON replies are compared as plain status words. For example, the "offline"
                // string from uploadFile fails to parse, lands here and shows the no-connectivity
                // message. Unrecognised words get the generic server message, and only
                // "wrongsettings" uses a different title and the number 16 instead of 11.
                if (response.equalsIgnoreCase("timedout"))
                    NotificationHelper.sendNotification(activity, activity.
                                    getResources().getString(R.string.systemmessage),
                            activity.getResources().getString(R.string.connection_timeout_exception),
                            11, 0,
                            false, "");
                else if (response.equalsIgnoreCase("wrongsettings"))
                    NotificationHelper.sendNotification(activity, activity.
                                    getResources().getString(R.string.server_connection_error),
                            activity.getResources().getString(R.string.wrongproxysettings),
                            16, 0,
                            false, "");
                else if (response.equalsIgnoreCase("offline"))
                    NotificationHelper.sendNotification(activity, activity.
                                    getResources().getString(R.string.systemmessage),
                            activity.getResources().getString(R.string.no_connectivity),
                            11, 0,
                            false, "");
                else if (response.equalsIgnoreCase("filedeleted"))
                    NotificationHelper.sendNotification(activity, activity.
                                    getResources().getString(R.string.systemmessage),
                            activity.getResources().getString(R.string.content_deleted_by_user),
                            11, 0,
                            false, "");
                else
                    NotificationHelper.sendNotification(activity, activity.
                                    getResources().getString(R.string.systemmessage),
                            activity.getResources().getString(R.string.server_exception),
                            11, 0,
                            false, "");
                Utils.logException(e, "", "");
            }
        } else {
            // A null reply, which uploadFile returns when the request throws, is reported as no
            // connectivity.
            NotificationHelper.sendNotification(activity, activity.
                            getResources().getString(R.string.systemmessage),
                    activity.getResources().getString(R.string.no_connectivity),
                    11, 0,
                    false, "");
        }

        // The status string chosen here is how the stored item records the outcome of the upload.
        if (isSuccess) {

            LocalDataStore.getInstance().saveSentDraft(upload, "sent");
        } else {
            LocalDataStore.getInstance().saveSentDraft(upload, "sent_but_failed");
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return uploadFile(params);
    }

    /**
     * Without a network nothing is sent and "offline" is returned. An exception from the request
     * is logged and null is returned.
     */
    protected String uploadFile(String... params) {
        String result = null;
        if (apiClient == null){
            apiClient = new JsonServices(activity);
        }
        if (Utils.isNetworkAvailable(activity)) {
            try {
                // The item's JSON object is the request body. The endpoint name and number are
                // passed through as given.
                result = apiClient.sendApiRequest(upload.getJsonObject(), "UGC.aspx",
                        9091);
            } catch (Exception e) {
                Utils.logException(e, "", "");
            }
        } else {
            result = "offline";
        }
        return result;
    }

    @Override
    public void onPostExecute(String result) {
        handleResponse(result);
    }
}
