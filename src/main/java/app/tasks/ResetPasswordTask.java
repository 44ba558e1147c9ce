/*
 * Submits a password change built by ResetPasswordActivity and turns the reply into notifications.
 * onPreExecute shows the activity's progress bar and onPostExecute hides it, both on the main
 * thread, while doInBackground sends the request or returns "offline". onPostExecute first maps
 * the strings "offline", "timedout" and "error", and a null reply, to notifications, and reads the
 * resp code of any other reply. Separately, it acts on a JSON success flag and finishes the
 * activity when that flag is "1".
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ResetPasswordActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.icicipru.iSmartQuotes.R;

import org.json.JSONObject;

public class ResetPasswordTask extends AsyncTask<Void, Void, String> {
    private ResetPasswordActivity activity;
    Context context;
    JsonServices jsonService;
    String response;

    public ResetPasswordTask(ResetPasswordActivity activity, Context context) {

        this.activity = activity;
        this.context = context;
        jsonService = new JsonServices(this.context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            if (!Utils.isNetworkAvailable(context)) {
                return "offline";
            }

            // The request body comes from activity.buildChangePasswordJson(); any exception
            // returns the sentinel "error", checked in onPostExecute with a null response.
            response = jsonService.sendApiRequest(activity.buildChangePasswordJson(),
                    "UserAccount.aspx", 9089);
        } catch (Exception e) {
            response = "error";
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        Utils.logWithLevel("e", "Reset response", response);
        activity.progressBar.setVisibility(View.GONE);

        JSONObject responseJSON = null;
        try {
            // Sentinel replies are not JSON objects, so parsing fails silently and responseJSON
            // stays null, which leaves the success block below idle for them.
            responseJSON = new JSONObject(response);
        } catch (Exception e) {
        }


        if ((response != null) && (response.equalsIgnoreCase("offline"))) {

            NotificationHelper.sendNotification(this.context, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_connectivity), 1, 0, false, "");

        } else if ((response != null) && (response.equalsIgnoreCase("timedout"))) {
            NotificationHelper.sendNotification(this.context, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");

        } else if ((response == null) || (response.equalsIgnoreCase("error"))) {
            NotificationHelper.sendNotification(this.context, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.failed), 1, 0, false, "");

        } else if ((response != null) && (!response.equalsIgnoreCase("activitydestroyed"))) {
            String resp = "";
            if (responseJSON != null && responseJSON.has("resp")) {
                resp = responseJSON.optString("resp");
            }
            Utils.logWithLevel("e", "Server Response: ", resp);
            if (resp.equalsIgnoreCase("0")) {
                activity.appVO = AppState.getInstance().getMeta().getApplicationVO();
                String supportEmail = activity.appVO.getSupportEmail();
                String message = activity.getResources().getString(R.string.msgbox_description_server_error);
                // An empty support email falls back to the default support id, so the message ends
                // in either the address or that string.
                if (!supportEmail.isEmpty() && !supportEmail.equals("")) {
                    message += supportEmail;
                } else {
                    message += activity.getResources().getString(R.string.default_support_id);
                }
                NotificationHelper.sendNotification(this.context, activity.getResources().getString(R.string.msgbox_title_server_error), message, 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("9")) {
                // resp "9" flags the current password field with an error dialog instead of a
                // notification.
                activity.showErrorDialog(activity.getCurrentPasswordField(), activity.getResources().getString(R.string.old_password_cannot_be_different));

            }
        }

        // This check runs whatever the resp branch did: a reply {"resp":"0","success":"0"} shows
        // the server-error notice and then the generic failure notice.
        if (responseJSON != null) {
            if (responseJSON.has("success")) {

                if (responseJSON.optString("success").equals("1")) {
                    NotificationHelper.sendNotification(this.context, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.password_changed), 1, 0, false, "");
                    // The activity closes only after the success notice; when success is anything
                    // other than "1", it stays open.
                    activity.finish();
                } else {
                    NotificationHelper.sendNotification(this.context, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.failed), 1, 0, false, "");
                }
            }
        }
    }


}
