/*
 * Bridges a Cordova plugin call to a server request and turns the reply into a JavaScript
 * callback. sendRequest hands the service name and JSON to RequestSender with this object as
 * listener, which answers through onAccept or onReject. The action given at construction picks the
 * branch: rating and favourite replies also update local app state, and inbox replies are cached
 * in LocalDataStore so a rejected inbox request can still answer from that cache. After an
 * accepted reply, pending JavaScript callbacks on the web view are flushed on the UI thread, which
 * needs context to be an Activity.
 */
package dhq__.connector;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.CategoryVO;

import app.callbacks.StringSelectionListener;
import app.db.LocalDataStore;
import dhq__.requests.RequestSender;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionResponseHandler implements StringSelectionListener {

    private Context context;
    private CallbackContext callback;
    /**
     * The app the action concerns; its id, rating and favourite flag are read in onAccept, after
     * the reply arrives.
     */
    private CategoryVO category;
    private String action;
    private CordovaWebView webView;

    public ActionResponseHandler(Context context, CallbackContext callback, CategoryVO category, String action, CordovaWebView webView) {
        this.context = context;
        this.callback = callback;
        this.category = category;
        this.action = action;
        this.webView = webView;
    }

    public void sendRequest(String serviceName, String jsonInput, String category) {
        new RequestSender().send(context, serviceName, jsonInput, category, this);
    }

    @Override
    public void onAccept(String response) {
        // Actions are matched case-insensitively, and a reply with neither success nor resp
        // answers no callback. callback.success runs before applyRating, so a missing total_rating
        // or avg_rating makes reportError send an error after the success.
        if (action.equalsIgnoreCase("setAppRating")) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("success")) {
                    callback.success(response);
                    applyRating(json.getInt("total_rating"), json.getDouble("avg_rating"));
                } else if (json.has("resp")) {
                    callback.error(response);
                }
            } catch (Exception e) {
                reportError(e, "onSuccess", callback);
            }
        } else if (action.equalsIgnoreCase("setAppAsFav")) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("success")) {
                    // The local favourite list is updated from the category's current flag before
                    // JavaScript is answered; then the downloading flag is set and a local
                    // broadcast with a null Bundle is sent.
                    syncFavoriteApp(category);
                    callback.success(response);
                    AppState.getInstance().setDownloading(true);
                    Bundle bundData = null;
                    Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", context, bundData);
                } else if (json.has("resp")) {
                    callback.error(response);
                }
            } catch (Exception e) {
                reportError(e, "onSuccess", callback);
            }

        } else if (action.equalsIgnoreCase("getInbox")) {
            try {
                JSONObject rootObject = new JSONObject(response);
                // Cached before any checks, so onReject can answer getInbox from it.
                LocalDataStore.getInstance().insertRawInboxData(rootObject);
                if (rootObject.has("moduleInbox")) {
                    JSONArray moduleInboxArray = rootObject.optJSONArray("moduleInbox");
                    if (moduleInboxArray != null) {
                        boolean hasContent = moduleInboxArray.length() > 0;
                        if (!hasContent) {// An empty inbox is answered with resp 4
                            response = "{\"resp\":\"4\"}";
                        } else {
                            // Each entry's content_json is parsed into the shared content map;
                            // entries without one are skipped.
                            for (int i = 0; i < moduleInboxArray.length(); i++) {
                                JSONObject contentJson = ((JSONObject) moduleInboxArray.get(i)).optJSONObject("content_json");
                                if (contentJson != null) {
                                    String cid = contentJson.optString("cid");
                                    new JsonServices(context).parseContent(
                                            AppState.getInstance().getContent().getMap(),
                                            contentJson,
                                            cid,
                                            true,
                                            false,
                                            false,
                                            "",
                                            ""
                                    );
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Utils.logException(e, "onSuccess", "DHQConnector");
            }

            // Still runs after a JSONException was logged, sending either the raw reply or
            // {"resp":"4"} when moduleInbox was an empty array.
            callback.success(response);
        } else if (action.equalsIgnoreCase("submitBugFeedbackData")) {
            callback.success(response);
        }

        ((Activity) context).runOnUiThread(() -> AppUiUtils.flushJsCallbacks(webView));
    }

    /**
     * Sends a single {"id": categoryId} entry, in the favourites array when getMyFavorite is 1 and
     * in the unfavourites array otherwise, with the other array passed as null.
     */
    private void syncFavoriteApp(CategoryVO category) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", category.getCategoryId());

            JSONArray favAppArray = null;
            JSONArray unfavAppArray = null;
            int favFlag = category.getMyFavorite();
            if (favFlag == 1) {
                favAppArray = new JSONArray();
                favAppArray.put(obj);
            } else {
                unfavAppArray = new JSONArray();
                unfavAppArray.put(obj);
            }

            Utils.updateFavorites(favAppArray, unfavAppArray);
        } catch (JSONException e) {
            Utils.logException(e, "fnCreateAndProcessFavoriteApps", "DHQConnector");
        }
    }

    /**
     * Copies the category's own rating plus the server totals onto the matching app in the stored
     * meta and saves it. Top-level apps are searched first; on a miss, upgradeRequired is set and
     * every folderview folder is searched, updating the first match in each. Example: an app with
     * id 42 found only inside a folder sets upgradeRequired and is updated there; an app found
     * nowhere only sets the flag.
     */
    private void applyRating(int totalRating, double avgRating) {
        boolean isUpgradeNeeded = true;
        ArrayList<CategoryVO> mainActionArray = AppState.getInstance().getMeta().getActionarray();

        for (int i = 0; i < mainActionArray.size(); i++) {
            if (mainActionArray.get(i).getCategoryId().equals(category.getCategoryId())) {
                CategoryVO targetApp = mainActionArray.get(i);
                targetApp.setMyRating(category.getMyRating());
                targetApp.setTotalRating(totalRating);
                targetApp.setAverageRating(avgRating);
                LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
                isUpgradeNeeded = false;
                break;
            }
        }

        if (isUpgradeNeeded) {
            AppState.getInstance().setUpgradeRequired(true);
        }

        if (isUpgradeNeeded) {
            for (int i = 0; i < mainActionArray.size(); i++) {
                if (mainActionArray.get(i).getDescription().equalsIgnoreCase("folderview")) {
                    CategoryVO folder = mainActionArray.get(i);
                    for (int j = 0; j < folder.getActionarray().size(); j++) {
                        if (((CategoryVO) folder.getActionarray().get(j)).getCategoryId().equals(category.getCategoryId())) {
                            CategoryVO targetApp = (CategoryVO) folder.getActionarray().get(j);
                            targetApp.setMyRating(category.getMyRating());
                            targetApp.setTotalRating(totalRating);
                            targetApp.setAverageRating(avgRating);
                            LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onReject(String response) {
        // Exact, case-sensitive match here; a failed inbox request still succeeds on the
        // JavaScript side with the last cached raw inbox.
        if (action.equals("getInbox")) {
            callback.success(LocalDataStore.getInstance().getRawInboxData());
        } else {
            callback.error(response);
        }
    }

    /**
     * The callback gets the exception's toString, not the server reply.
     */
    private void reportError(Exception e, String tag, CallbackContext callback) {
        callback.error(e.toString());
        Utils.logException(e, tag, "DHQConnector");
    }
}
