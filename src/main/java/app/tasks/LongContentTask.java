/*
 * Fetches the full JSON for the content item on the video screen and applies it. requestContent
 * posts a "longContentJson" request to GetCategoryContent.aspx, using the cid from AppState.getUrl
 * and the user and channel ids given to the constructor. showContent either parses a good reply
 * into activity.loadedData or reacts to a timeout, offline, or resp code with a notification or a
 * status banner. It then stores and applies the data, disables or closes the screen, or falls back
 * to the local database. The finally block always passes whatever loadedData holds to
 * activity.runUpNextTask, and onLongJsonResponse(key) follows.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.custom.ExpandCollapseAnimation;
import com.cysaro.dronalite.services.JsonServices;
import com.icicipru.iSmartQuotes.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LongContentTask extends AsyncTask<String, String, String> {

    private VideoScreenActivity activity;
    private String              key;
    private String              userId;
    private String              channelId;
    /**
     * Kept as a field so that the JSONException path returns whatever the field last held.
     */
    String response;

    @Override
    protected String doInBackground(String... args) {
        return requestContent(args);
    }

    @Override
    protected void onPostExecute(String s) {
        showContent(s);
    }

    /**
     * The key is used only to call activity.onLongJsonResponse. The request itself ignores the
     * task arguments.
     */
    public LongContentTask(VideoScreenActivity activity, String key, String userId, String channelId) {
        this.activity = activity;
        this.key = key;
        this.userId = userId;
        this.channelId = channelId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * Returns "offline" without a network, otherwise sendApiRequest's result. On a JSONException the
     * error is reported and the response field is returned, which is null unless set earlier.
     */
    protected String requestContent(String... args) {
        JSONObject params;

        // The content id comes from AppState.getUrl, not from the task arguments or the key.
        String cid       = AppState.getInstance().getUrl();
        String payload;
        String  userId   = this.userId;
        String  channelId = this.channelId;
        params = buildRequest(channelId, cid, userId);
        payload = params.toString();
        try {
            //Check network state(offline)
            if (!Utils.isNetworkAvailable(activity)) {
                return "offline";
            }
            // A new JsonServices is created for each request, bound to the activity.
            JsonServices service = new JsonServices(activity);
            response = service.sendApiRequest(payload, "GetCategoryContent.aspx", 276);

        } catch (JSONException e) {
            Utils.reportError(9087, "Error in GetKnowledgeFeedLongJsonAsync VideoScreenActivity_New :GetCategoryContent.aspx"
                    + e.toString(), AppState.getInstance().getDeviceId((Context) activity), activity, e);
            Utils.logException(e, "", "");
        }
        return response;
    }

    /**
     * Runs on the UI thread. Notifications are suppressed whenever the screen was opened from the
     * cache or from downloads.
     */
    protected void showContent(String result) {
        super.onPostExecute(result);

        try {

            if (result != null) {
                // A reply is treated as content only if it is neither sentinel and its raw text
                // never contains "\"resp\"". For example, {"resp":"2"} skips parsing and goes to
                // the resp branch.
                if (!result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline") && !result.contains("\"resp\"")) {
                    JSONObject obj = activity.toJsonObject(result);
                    activity.loadedData = activity.parseDataVO(obj);
                } else if (result.equalsIgnoreCase("timedout")) {
                    if (!activity.fromCache && !activity.fromDownloads) {
                        NotificationHelper.sendNotification(activity, activity
                                .getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");

                    }
                } else if (result.equalsIgnoreCase("offline")) {
                    //no network connectivity
                    if (!activity.fromCache && !activity.fromDownloads) {
                        NotificationHelper.sendNotification(activity, activity
                                .getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                        activity.statusInfoText.setText(activity.getResources().getString(R.string.you_are_offline));
                        activity.statusInfoText.setVisibility(View.VISIBLE);
                        ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(
                                activity.statusInfoText, 700, 0);
                        expandCollapseAnimation.setTargetHeight(activity.statusInfoText.getHeight());
                        activity.statusInfoText.startAnimation(expandCollapseAnimation);
                    }
                }
                else if (result.contains("resp")) {

                    try {
                        JSONObject obj = new JSONObject(result);
                        String resp = obj.optString("resp");
                        // A resp of "0" triggers a server error notification for live loads only.
                        // "2" always shows the animated "content not available" banner. Other
                        // codes change nothing.
                        if (resp.equals("0")) {
                            if (!activity.fromCache && !activity.fromDownloads) {
                                NotificationHelper.sendNotification(activity, activity
                                                .getResources().getString(R.string.systemmessage),
                                        activity.getResources().getString(R.string.server_exception), 11, 0, false, "");

                            }

                        } else if (resp.equals("2")) {
                            activity.statusInfoText.setVisibility(View.VISIBLE);
                            activity.statusInfoText.setText(activity.getResources().getString(R.string.content_not_available));
                            ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(
                                    activity.statusInfoText, 700, 0);
                            expandCollapseAnimation.setTargetHeight(activity.statusInfoText.getHeight());
                            activity.statusInfoText.startAnimation(expandCollapseAnimation);

                        }

                    } catch (JSONException e) {
                        Utils.logException(e, "onPostExecute", "GetLongJsonAsync");

                    }

                }
            }

            // The branch depends on whether loadedData has a cid, which may come from an earlier
            // load when this reply failed. A null loadedData throws into the catch, which loads
            // from the database.
            if (activity.loadedData.getCid().length() > 0) {


                activity.applyLoadedData();
                activity.bottomRecommendSection.setClickable(true);

                activity.markAsSavedIfDownloaded();

                EncryptedDbHelper.getInstance(activity);

                // Storage depends on the source. Downloads update the saved download. A live load
                // saves temporary long JSON under activity.cid. A cached load saves long JSON
                // under the current data's cid, and only when that current data exists with a
                // non-empty cid.
                if (!activity.fromDownloads) {
                    //  write data to local db
                    if (!(AppState.getInstance().getCurrentData() == null
                            || AppState.getInstance().getCurrentData().getCid().equals(""))) {
                        if (!activity.fromCache)
                            LocalDataStore.getInstance().saveTempLongJson(activity.cid, AppState.getInstance().getCurrentData());

                        else
                            LocalDataStore.getInstance().saveLongJson(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());

                    }
                }

                else
                    LocalDataStore.getInstance().updateSavedDownload(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());



            } else {
                // With no cid on a live load, the video, bottom bar and action sections are
                // disabled. For type "ig" the screen also closes 1000 ms later through a Handler
                // on the UI thread. Cache and download loads fall back to the database instead.
                if (!activity.fromCache && !activity.fromDownloads) {
                    activity.videoLayout.setVisibility(View.GONE);
                    activity.bottomBarLayout.setVisibility(View.GONE);
                    activity.likeSection.setClickable(false);
                    activity.bookmarkSection.setClickable(false);
                    activity.topbarCommentSection.setClickable(false);

                    activity.downloadSection.setClickable(false);
                    if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("ig")) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        }, 1000);
                    }
                } else {
                    activity.loadFromDb();
                }

            }
            if (activity.progressDotsLayout.getVisibility()== View.VISIBLE)
                activity.progressDotsLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            // On any error the screen falls back to the database before the error is reported. The
            // finally block still starts the up-next task.
            activity.loadFromDb();
            Utils.reportError(9087, "Error in PostExecute GetKnowledgeFeedLongJsonAsync VideoScreenActivity_New :GetCategoryContent.aspx"
                    + e.toString(), AppState.getInstance().getDeviceId((Context) activity), activity, e);
        } finally {
            // This runs on every path, including errors, with the current loadedData.
            activity.runUpNextTask(activity.loadedData);
        }

        activity.onLongJsonResponse(key);
    }

    /**
     * Produces {"type":"longContentJson","data":{"uid", "channel_id", "cid"}}. With org.json,
     * putting a null value removes the key, so a null id is left out of the request. A
     * JSONException is logged, and the partly filled object is returned.
     */
    public JSONObject buildRequest(String channel, String cid, String userId) {
        JSONObject params     = new JSONObject();
        JSONObject contentReq = new JSONObject();
        try {
            params.put("uid", userId);
            params.put("channel_id", channel);
            params.put("cid", cid);
            contentReq.put("type", "longContentJson");
            contentReq.put("data", params);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return contentReq;
    }
}
