/*
 * Builds and shows a push notification on a background thread from the extras of an incoming
 * message. doInBackground reads the content id and flags from the Bundle. Perishable messages have
 * their action fields blanked. Other messages, when online and signed in, have their content
 * fetched from the server, and populateBundleFromJson overwrites the same Bundle keys from the
 * parsed reply. Both paths end in showPushNotification with the changed Bundle and the string
 * taken from the reply.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.DataVO;

import org.json.JSONObject;

public class NotificationContentTask extends AsyncTask<Void, Void, Void> {

    String contentId = "";
    String processedResponse = "";
    String serverResponse = "";
    JsonServices apiClient;
    Bundle extras;
    Context context;
    /**
     * Supplied by the caller and used only to read the reply, while apiClient is built here and
     * both sends the request and parses the content.
     */
    private JsonServices responseParser;

    public NotificationContentTask(JsonServices responseParser, Context context, Bundle extras) {
        this.responseParser = responseParser;
        this.apiClient = new JsonServices(context);
        this.context = context;
        this.extras = extras;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            boolean isPerishable = false;
            String redirect = "";
            String hiddenPayload = "";

            if (extras != null) {
                contentId = extras.getString("cid", "");
                // Only a String value of "true", in any case, sets the flag; Bundle.getString
                // yields null for a non-String value and parseBoolean(null) is false.
                if(extras.containsKey("is_perishable")&&extras.get("is_perishable")!=null){
                    isPerishable = Boolean.parseBoolean(extras.getString("is_perishable"));
                }
                redirect = extras.getString("redirectTo", "");
                hiddenPayload = extras.getString("hidden_payload", "");
            }

            // isPerishable can only be true when extras was non-null, so these puts never see a
            // null Bundle; perishable messages skip the server and keep only redirectTo and
            // hidden_payload.
            if(isPerishable){
                extras.putString("action_data_array", "");
                extras.putString("redirectTo", redirect);
                extras.putString("noti_id", "");
                extras.putString("hidden_payload", hiddenPayload);
                extras.putBoolean("is_micro_app", false);
            }
            else {
                if (Utils.isNetworkAvailable(context) && FileUtils2.isUserSignedIn(context)) {
                    serverResponse = apiClient.sendApiRequest(Utils.buildShortJson(context, contentId).toString(), "contentaction.aspx", 9065);
                    processedResponse = responseParser.getImageUrlForGalleryContent(serverResponse);
                    populateBundleFromJson(serverResponse, extras);
                }
            }

            // processedResponse is still "" here when the request was skipped, offline or signed
            // out.
            NotificationHelper.showPushNotification(context, extras, processedResponse);
        } catch (Exception e) {
            Utils.logException(e, "showNotificationToUser", "Utils");
        }
        return null;
    }


    /**
     * Returns without touching extras when the reply is null, lacks content_json, or holds a
     * non-object there. On success it overwrites four keys; is_micro_app is forced false only when
     * the subtype is not app_noti, so an app_noti message keeps the value the Bundle already had.
     * Exceptions are logged and may leave extras partly written.
     */
    private void populateBundleFromJson(String serverResponse, Bundle extras) {
        if (serverResponse == null) {
            return;
        }
        JSONObject contentJson;
        DataVO data;
        try {
            JSONObject metaJson = new JSONObject(serverResponse);

            if (!metaJson.has("content_json")) {
                return;
            }

            contentJson = metaJson.optJSONObject("content_json");
            if(contentJson==null){
                return;
            }

            data = apiClient.parseContent(
                    AppState.getInstance().getContent().getMap(),
                    contentJson,
                    contentJson.optString("cid"),
                    false,
                    true,
                    false,
                    "",
                    "Push_Notification_Content_Showing"
            );

            extras.putString("action_data_array", data.getNotificationActionDataJsonArray());
            extras.putString("redirectTo", data.getNotificationRedirectTo());
            extras.putString("noti_id", data.getCid());
            extras.putString("hidden_payload", data.getHiddenPayload());
            if (!data.getTextSubtype().equalsIgnoreCase("app_noti")) {
                extras.putBoolean("is_micro_app", false);
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }
}
