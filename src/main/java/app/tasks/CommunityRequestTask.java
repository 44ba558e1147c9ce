/*
 * Sends one community action to the server and reports the raw reply to a Cordova callback.
 * doInBackground builds a request holding the action as type and a data object with the channel
 * id, user id and action fields. It posts that request through JsonServices, or yields "offline"
 * when there is no network. onPostExecute runs on the main thread: when success is "1" it saves
 * bookmark or like state locally, then passes the reply to callback.success. Any parse or
 * conversion failure goes to callback.error(-1).
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.JsonServices;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.LocalDataStore;

public class CommunityRequestTask extends AsyncTask<Void, Void, String> {
    private final CallbackContext callback;
    private final Context context;
    private final String action;
    private final JSONArray params;

    public CommunityRequestTask(String action, JSONArray params, Context context, CallbackContext callback) {
        this.action = action;
        this.params = params;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result = null, request = null;

        try {
            JSONObject jo_request = new JSONObject(), jo_data = new JSONObject();

            jo_request.put("type", action);
            String device_id = AppState.getInstance().getDeviceId(context);
            jo_data.put("channel_id", LocalDataStore.getInstance().getChannelId(device_id, context));
            jo_data.put("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context.getApplicationContext())));
            // params[0] is sent as cid for every action except getMyBookmark. For example, setLike
            // with params ["123","1"] sends data holding channel_id, uid, cid "123" and
            // like_status "1".
            if (!action.equals("getMyBookmark")) {
                jo_data.put("cid", params.get(0));
            }
            switch (action) {
                case "addComment":
                    jo_data.put("user_comment", params.get(1));
                    break;
                case "setLike":
                    jo_data.put("like_status", params.get(1));
                    break;
                case "setBookmark":
                    jo_data.put("bookmark_status", params.get(1));
                    break;
                case "getAllUserBookmarks":
                case "getMyBookmark":
                    // optInt gives 0 for a missing or non-numeric entry, so empty params send
                    // bookmark_id 0 and bookmark_count 0.
                    jo_data.put("bookmark_id", params.optInt(0));
                    jo_data.put("bookmark_count", params.optInt(1));
                    break;
                default:
                    break;
            }

            jo_request.put("data", jo_data);
            request = jo_request.toString();

        } catch (JSONException e) {
            Utils.logException(e, "doInBackground", "CommunityRequestAsyncTask");
            // A null result makes onPostExecute fail to parse and report error(-1).
            return null;
        }

        try {
            if (Utils.isNetworkAvailable(context)) {
                // getMyBookmark goes to a different endpoint from the other actions.
                String api = (action.equals("getMyBookmark")) ? "contentaction.aspx" : "Community.aspx";
                JsonServices jsonService = new JsonServices(context);
                result = jsonService.sendApiRequest(request, api, 276);
            } else {
                result = "offline";
            }
        } catch (JSONException e) {
            Utils.logException(e, "doInBackground", "CommunityRequestAsyncTask");
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // "offline" and null are not JSON objects, so parsing throws and the callback gets
            // error(-1) instead of success.
            JSONObject response = new JSONObject(s);
            if (response.optString("success").equals("1")) {
                if (action.equals("setBookmark")) {
                    // A non-numeric params[1] throws here, so a reply whose success is "1" can
                    // still end in error(-1).
                    int status = Integer.parseInt(params.getString(1));
                    LocalDataStore.getInstance().saveBookmarked(params.getString(0), status);
                } else if (action.equals("setLike")) {
                    int bookmarkStatus = Integer.parseInt(params.getString(1));
                    // setLike stores the client's status together with the server's like_count.
                    int bookmarkCount = Integer.parseInt(response.getString("like_count"));
                    LocalDataStore localDataStore = LocalDataStore.getInstance();
                    localDataStore.saveBookmarkState(params.getString(0), bookmarkStatus, bookmarkCount);
                }
            }
            this.callback.success(s);
        } catch (Exception e) {
            this.callback.error(-1);
            Utils.logException(e, "onPostExecute", "CommunityRequestAsyncTask");
        }
    }
}
