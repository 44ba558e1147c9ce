/*
 * Sends one comment, like or list request for a content item to Community.aspx on a worker thread,
 * and merges the JSON reply into the comments dialog that started it. requestComments builds a
 * {"type", "data"} payload from the task arguments and the activity's channel id. showComments
 * then reads the reply on the UI thread: it appends comments to the list, hands a likes list to
 * the activity, or hides the first-comment hint after a success reply. The progress bar, comment
 * list, adapter, count text and hint all belong to the activity and are changed in place. The bar
 * is shown only when the task is not silent, but showComments hides it after every run.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import app.db.LocalDataStore;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.vo.LikesCommentsVO;
import com.icicipru.iSmartQuotes.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Arguments follow a fixed position contract. args[0] is the content id, args[1] is the request
 * type, and an optional args[2] is the comment text or like status.
 */
public class CommentsLikesTask extends AsyncTask<String, List<LikesCommentsVO>, String> {
    private CommentsDialogThemeActivity activity;
    /**
     * When true, onPreExecute leaves the progress bar alone, so a background refresh does not
     * flash it. showComments still sets the bar to GONE.
     */
    private boolean silent= false;

    @Override
    protected String doInBackground(String... args) {
        return requestComments(args);
    }

    @Override
    protected void onPostExecute(String s) {
        showComments(s);
    }

    public CommentsLikesTask(CommentsDialogThemeActivity activity) {
        this.activity = activity;
    }

    public CommentsLikesTask(CommentsDialogThemeActivity activity,boolean silent) {
        this.activity = activity;
        this.silent=silent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(!silent)
            activity.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null if the payload cannot be built or the request throws, "offline" when there is
     * no network, and the raw server reply otherwise.
     */
    protected String requestComments(String... args) {

        String response = null;
        String payload = null;
        try {
            JSONObject params = new JSONObject();
            JSONObject data = new JSONObject();


            // The type sits at the top level beside the "data" object, while the content id and
            // user id go inside "data". The user id is looked up through the device id.
            params.put("type", args[1]);
            data.put("channel_id", activity.channelId);
            data.put("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(activity.getApplicationContext())));
            data.put("cid", args[0]);
            // Only a three-argument call carries a value. For "addComment", matched without regard
            // to case, the value is sent as user_comment; for any other type it is sent as
            // like_status. For example, ("42", "addComment", "Nice") yields
            // {"type":"addComment","data":{..., "cid":"42", "user_comment":"Nice"}}.
            if (args.length == 3) {
                if (args[1].equalsIgnoreCase("addComment"))
                    data.put("user_comment", args[2]);
                else
                    data.put("like_status", args[2]);
            }
            params.put("data", data);
            payload = params.toString();

            Utils.logWithLevel("d", "comments request", "" + params.toString());
        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }

        // A null payload means the JSON build failed. In that case no request is sent and the
        // method returns null.
        if (payload != null) {
            try {
                if (Utils.isNetworkAvailable(activity)) {
                    response = activity.apiService.sendApiRequest(payload, "Community.aspx", 276);
                    if (response != null)
                        Utils.logWithLevel("d", "response:", "" + response);
                } else
                    response = "offline";

            } catch (Exception ex) {
                // A failed request is both reported and logged. The response stays null, so
                // showComments only hides the progress bar.
                Utils.reportError(9079, "Error in GetLikesandCommentsTask CommentsDialogThemeActivity: Community.aspx  "
                        + ex.toString(), AppState.getInstance().getDeviceId((Context) activity), activity, ex);
                Utils.logException(ex, "", "");
            }
        }
        return response;
    }

    /**
     * Runs on the UI thread with the string from requestComments. It touches activity views
     * directly, so it must not be called from the worker thread.
     */
    protected void showComments(String result) {
        super.onPostExecute(result);
        activity.progressBar.setVisibility(View.GONE);
        try {
            // For null and "offline" no parsing happens. The only visible effect is the progress
            // bar being hidden.
            if (result != null && !result.equalsIgnoreCase("offline")) {
                JSONObject json = new JSONObject(result);
                // The reply keys are tested in a fixed order: comment_list, then likes_list, then
                // success. Only the first key present is acted on.
                if (json.has("comment_list")) {
                    JSONArray comment_list = json.getJSONArray("comment_list");
                    if (comment_list != null) {

                        // Every entry becomes a new LikesCommentsVO appended to the activity's
                        // shared list. optString turns missing fields into empty strings instead
                        // of throwing.
                        for (int i = 0; i < comment_list.length(); i++) {
                            JSONObject vo = comment_list.getJSONObject(i);
                            LikesCommentsVO views = new LikesCommentsVO();
                            views.setComment_id(vo.optString("comment_id"));
                            views.setComment_by_user(vo.optString("user_name"));
                            views.setUser_comment(vo.optString("user_comment"));
                            views.setUser_id(vo.optString("uid"));
                            views.setUser_profile_url(vo.optString("user_profile_url"));
                            views.setComment_date(vo.optString("comment_date"));

                            activity.comments.add(views);
                        }
                        // Setting the adapter again rebuilds the rows from activity.comments.
                        // Selecting position size() moves the list to its end, where the newest
                        // entries were appended.
                        activity.commentsList.setAdapter(activity.commentsAdapter);
                        activity.commentsList.setSelection(activity.comments.size());
                        // commentsCount is held as a string and is only ever raised. For example,
                        // with a count of "3" and 5 loaded comments, the label becomes 5 plus the
                        // suffix and the count becomes "5". A non-numeric count throws here and
                        // lands in the outer catch.
                        if(activity.comments.size()>Integer.parseInt(activity.commentsCount)){
                            activity.commentsCountText.setText((activity.comments.size()+activity.getResources().getString(R.string.CommentsDialog_comments)));
                            activity.commentsCount=Integer.toString(activity.comments.size());
                        }
                        // The hint is hidden only when this reply actually carried at least one
                        // comment.
                        if (comment_list.length() > 0) {
                               activity.firstCommentHint.setVisibility(View.GONE);
                        }
                    }

                } else if (json.has("likes_list")) {
                    JSONArray like_list = json.getJSONArray("likes_list");
                    if (like_list != null) {
                        activity.populateLikes(like_list);
                    }
                } else if (json.has("success")) {
                    if (activity.firstCommentHint.getVisibility() == View.VISIBLE)
                        activity.firstCommentHint.setVisibility(View.GONE);
                }
            }

        } catch (Exception ex) {
            // Parse and view errors are logged only. Any comments appended before the failure stay
            // in the list.
            Utils.logException(ex, "", "");
        }
    }
}
