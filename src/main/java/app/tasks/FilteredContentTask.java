/*
 * Loads the first page of filtered content for the list screen and shows the outcome. Each method
 * checks AppState.isSyncing() on its own to choose a mode. When not syncing, a "shortContentJson"
 * request goes to GetCategoryContent.aspx and items are added to activity.filterResults. When
 * syncing, the inbox is read from ContentInbox.aspx and items are added to activity.searchResults.
 * loadContent runs on the worker thread and leaves the result lists, categoryBatchCount, deviceId
 * and userId on the activity. showResult then reads those together with the returned string (null,
 * "offline", "timedout", {"resp":...} or raw JSON) to set the status text, list, animations and
 * footer, and finally calls activity.onLoadStarted.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.db.LocalDataStore;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.custom.ExpandCollapseAnimation;
import com.cysaro.dronalite.vo.DataVO;
import com.icicipru.iSmartQuotes.R;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class FilteredContentTask extends AsyncTask<String, String, String> {
    /**
     * Holds the latest reply, or a value substituted for it, and is what loadContent returns.
     */
    String response   = null;
    private ListActivity activity;
    /**
     * Set from total_result_count in the category branch. It stays -1 when that value is missing
     * or not numeric. This is separate from the activity's own totalResultCount.
     */
    int totalResultCount = -1;
    GifImageView progressView;

    @Override
    protected String doInBackground(String... args) {
        return loadContent(args);
    }

    @Override
    protected void onPostExecute(final String s) {
        showResult(s);
    }


    public FilteredContentTask(ListActivity activity) {
        this.activity = activity;

        // The view is looked up once here, so the activity's layout must already be set when the
        // task is constructed. A null result makes onPreExecute throw, and that error is only
        // logged.
        progressView = (GifImageView) activity.findViewById(R.id.thumbnailprogress);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            // Before loading, a visible new-content section is hidden with the zoom_out animation
            // and the progress GIF is shown. Failures here are logged and do not stop the task.
            if(activity.newContentSection.getVisibility()==View.VISIBLE) {
                activity.newContentSection.setVisibility(View.GONE);
                Animation zoom_out = AnimationUtils.loadAnimation(activity, R.anim.zoom_out);
                activity.newContentSection.startAnimation(zoom_out);
            }
            progressView.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            Utils.logException(e, "onPreExecute", "GetFilteredContents");
        }
    }


    /**
     * Runs on the worker thread. Returns "offline" with no network, and passes through "offline"
     * or "timedout" from sendApiRequest. Returns null on any exception or a null reply. Otherwise it
     * returns the raw JSON, or {"resp":"4"} when the server list is empty. It also writes
     * deviceId, userId, the result lists and categoryBatchCount on the activity, and showResult
     * reads them afterward.
     */
    protected String loadContent(String... args) {
        // The device and user ids are written onto the activity from the worker thread before
        // either request is built.
        activity.deviceId = AppState.getInstance().getDeviceId((Context) activity);
        activity.userId = LocalDataStore.getInstance().getUserId(activity.deviceId);
        try
        {


            // The sync flag selects the request. When not syncing, the category request is used.
            // When syncing, the inbox request is used, with different parameters, reply key and
            // target list.
            if (!AppState.getInstance().isSyncing())
            {
                JSONObject params = new JSONObject();
                JSONObject data = new JSONObject();
                params.put("type", "shortContentJson");
                // The request always asks for 10 items starting at index 0. The filter is the last
                // saved search, and the search text is the activity's current text.
                data.put("cat_id", ListActivity.categoryId);
                data.put("uid", LocalDataStore.getInstance().getUserId(activity.deviceId));
                data.put("channel_id", LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(activity.getApplicationContext()), activity.getApplicationContext()));
                data.put("start_index", "0");
                data.put("expected_size", "10");
                data.put("filter_type", AppState.getInstance().getLastSearch());
                data.put("search_text", activity.searchText);
                params.put("data", data);

                String payload = params.toString();
                if (Utils.isNetworkAvailable(activity))
                    response = activity.contentService.sendApiRequest(payload, "GetCategoryContent.aspx", 276);
                else
                {
                    response = "offline";
                    return response;
                }

                // A null reply skips parsing and the batch count update, and null is returned.
                if (response != null)
                {
                    // sendApiRequest can return these sentinel strings in place of JSON. They are
                    // returned before parsing so that new JSONObject does not throw on them.
                    if (response.equals("offline"))
                        return response;
                    else if (response.equals("timedout"))
                        return response;

                    JSONObject responseObj = new JSONObject(response);
                    try
                    {
                        // A missing total_result_count gives an empty string, which makes parseInt
                        // throw. The throw is caught locally so the list is still parsed.
                        totalResultCount = Integer.parseInt(responseObj.optString("total_result_count"));
                    }
                    catch (NumberFormatException e)
                    {
                        Utils.logException(e, "doInBackground", "GetFilteredContents");
                    }
                    // If module_content is absent, the raw JSON is returned unchanged. showResult
                    // then finds no "resp" key and takes the normal display path.
                    if(responseObj.has("module_content")) {
                        JSONArray list = responseObj.optJSONArray("module_content");
                        if (list != null) {
                            // An empty list is replaced by {"resp":"4"}. showResult treats any
                            // resp other than "0" or "1" as "no filtered content".
                            if (list.length() <= 0){
                                response = "{\"resp\":\"4\"}";
                                activity.totalResultCount = -1;
                            }

                            else {
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject obj = (JSONObject) list.get(i);
                                    String key = obj.optString("cid");
                                    DataVO content = activity.contentService.parseContent(AppState.getInstance().getContent().getMap(), obj, key, false, true, false, "", "");
                                    // Duplicates are filtered by DataVO equality through contains.
                                    // The inbox branch instead compares cids through
                                    // Utils.containsCid.
                                    if(!activity.filterResults.contains(content)) {
                                        activity.filterResults.add(content);

                                    }

                                }
                            }
                        }
                    }
                    // categoryBatchCount becomes min(size, 10): 7 results give 7, and 23 give 10.
                    // This task never clears filterResults, so the size counts everything
                    // accumulated in the list.
                    if(activity.filterResults.size()<10) {
                        activity.categoryBatchCount=activity.filterResults.size();
                        Utils.logWithLevel("d","limit to show=","" + activity.categoryBatchCount);
                    }
                    else
                        activity.categoryBatchCount=10;



                }
            }
            else{
                // The inbox request is a flat object with no type/data wrapper. It asks for 15
                // items from inbox id 0 with empty search text.
                JSONObject params = new JSONObject();
                String apiName = "ContentInbox.aspx";
                String inbox_count = "15";

                String channelId = LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(activity.getApplicationContext()), activity.getApplicationContext());
                params.put("inbox_id", "0");
                params.put("uid", LocalDataStore.getInstance().getUserId(activity.deviceId));
                params.put("channel_id", channelId);
                params.put("inbox_count", inbox_count);
                params.put("filter_type", AppState.getInstance().getLastSearch());
                params.put("search_text", "");
                String payload = params.toString();
                if (Utils.isNetworkAvailable(activity))
                    response = activity.contentService.sendApiRequest(payload, apiName, 276);
                else
                {
                    response = "offline";
                    return response;
                }

                if (response != null)
                {
                    if (response.equals("offline"))
                        return response;
                    else if (response.equals("timedout"))
                        return response;

                    JSONObject responseObj = new JSONObject(response);

                    try {
                        if (responseObj.has("moduleInbox")) {
                            JSONArray content = responseObj.optJSONArray("moduleInbox");

                            if (content != null) {
                                if (content.length() <= 0) {
                                    activity.getResources().getString(R.string.no_content);
                                    response = "{\"resp\":\"4\"}";
                                    activity.totalResultCount=-1;
                                }
                                else {
                                    for (int i = 0; i < content.length(); i++) {
                                        JSONObject object = (JSONObject) content.get(i);
                                        // Each inbox entry nests the real content under
                                        // content_json. An entry without it gives null and throws,
                                        // which ends the loop at the inner catch while keeping the
                                        // items already added.
                                        object = object.optJSONObject("content_json");
                                        String key = object.optString("cid");
                                        DataVO vo = activity.contentService.parseContent(AppState.getInstance().getContent().getMap(), object, key, false, true, false, "", "");

                                        //avoid duplicates
                                        if (!Utils.containsCid(activity.searchResults, vo.getCid())) {
                                            activity.searchResults.add(vo);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "doInBackground", "GetFilteredContents");
                    }
                    // The same min(size, 10) rule applies. A full page of 15 inbox items therefore
                    // gives a batch count of 10.
                    if(activity.searchResults.size()<10) {
                        activity.categoryBatchCount=activity.searchResults.size();
                        Utils.logWithLevel("d","limit to show=","" + activity.categoryBatchCount);
                    }
                    else
                        activity.categoryBatchCount=10;

                }
            }
        }
        catch (Exception ex)
        {
            // Any other failure, such as malformed reply JSON, is reported and returns null.
            // showResult shows null as "no content available".
            Utils.reportError(9078, "Error GetFilteredContents in ListActivity: Community.aspx"
                    + ex.toString(), AppState.getInstance().getDeviceId((Context) activity), activity, ex);
            return null;
        }
        return response;
    }

    /**
     * Runs on the UI thread. It must see the lists and batch count exactly as loadContent left
     * them.
     */
    protected void showResult(String result) {
        super.onPostExecute(result);
        try
        {
            JSONObject obj = null;
            if (!AppState.getInstance().isSyncing())
            {
                // The label is taken from the last search before a failure branch below clears
                // that search.
                activity.setFilterLabel(AppState.getInstance().getLastSearch());

                if (result == null)
                    activity.contentStatsText.setText(activity.getResources().getString(R.string.no_filtered_content_available));
                else
                {
                    if (result.equals("offline"))
                    {
                        activity.contentStatsText.setText(activity.getResources().getString(R.string.you_are_offline));
                    } else if (result.equals("timedout"))
                    {
                        activity.contentStatsText.setText(activity.getResources().getString(R.string.connection_timeout_exception));
                    } else
                    {
                        try
                        {
                            obj = new JSONObject(result);
                        }
                        catch (Exception exception)
                        {
                            Utils.logException(exception, "onPostExecute", "GetFilteredContents");
                        }
                        // A resp of "0" or "1" is shown as "server unreachable". Any other code,
                        // including the "4" substituted by loadContent, shows "no filtered
                        // content" and still redraws the current filterResults.
                        if (obj.has("resp"))
                        {
                            String resp = obj.optString("resp");
                            if (resp.equals("0") || resp.equals("1"))
                            {
                                activity.contentStatsText.setText(activity.getResources().getString(R.string.server_unreachable));

                            } else
                            {
                                activity.contentStatsText.setText(activity.getResources().getString(R.string.no_filtered_content_available));
                                activity.showListItems(activity.filterResults, false);
                            }

                        }
                        else
                        {
                            // A full JSON reply only redraws when there is at least one result.
                            // The static hasMoreCategory flag is set true either way.
                            if (activity.filterResults.size() > 0)
                            {
                                activity.filterText.setVisibility(View.VISIBLE);
                                if(progressView !=null && progressView.getVisibility() == View.VISIBLE)
                                    progressView.setVisibility(View.GONE);
                                // The status text is hidden only while it shows the "no filtered
                                // content" message. Other messages stay visible.
                                if (activity.contentStatsText.getVisibility() == View.VISIBLE && activity.contentStatsText.getText().equals(
                                        activity.getResources().getString(R.string.no_filtered_content_available)))
                                    activity.contentStatsText.setVisibility(View.GONE);
                                activity.showListItems(activity.filterResults, false);
                            }
                            Utils.logWithLevel("d", "size of mainVo list", "=" + activity.displayedItems.size());
                            ListActivity.hasMoreCategory = true;

                        }


                    }

                    // Null, the sentinels, and resp replies all take the failure path. The status
                    // text animates with (1000, 0), the last search is cleared so the next load is
                    // unfiltered, the filter text is shown, and the progress GIF is hidden.
                    if (result == null || result.equals("offline") || result.equals("timedout") ||
                            (obj!=null && obj.has("resp")))
                    {
                        ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(
                                activity.contentStatsText, 1000, 0);

                        AppState.getInstance().setLastSearch("");
                        expandCollapseAnimation.setTargetHeight(activity.contentStatsText.getHeight());
                        activity.contentStatsText.startAnimation(expandCollapseAnimation);
                        activity.filterText.setVisibility(View.VISIBLE);
                        if(progressView !=null && progressView.getVisibility() == View.VISIBLE)
                            progressView.setVisibility(View.GONE);

                    }

                    if (result != null)
                    {
                        // The footer is removed when every loaded item fits in the current batch.
                        // Because the batch is min(size, 10), this holds for at most 10 items: 7
                        // results with batch 7 remove it, while 23 with batch 10 keep it.
                        if (activity.filterResults.size() <= activity.categoryBatchCount)
                        {
                            // The (500, 1) animation of the status text runs only for a full JSON
                            // reply without a resp key, and only while that text is visible.
                            if (activity.contentStatsText.getVisibility() == View.VISIBLE &&
                                    !result.equals("offline") && !result.equals("timedout")
                                    && (obj != null && !obj.has("resp")))
                            {
                                ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(
                                        activity.contentStatsText, 500, 1);
                                expandCollapseAnimation.setTargetHeight(activity.contentStatsText.getHeight());
                                activity.contentStatsText.startAnimation(expandCollapseAnimation);
                            }
                            activity.mainListView.removeFooterView(activity.footerView);
                        }
                    }
                }

            }
            else{

                // The sync branch follows the category branch but uses searchResults and
                // no_searchContent_available. A null result here only sets the text and skips the
                // animation and footer steps. Its failure path hides filterText instead of showing
                // it, and its errors are reported by the inner catch.
                try {
                    {
                        if (result == null)
                            activity.contentStatsText.setText(activity.getResources().getString(R.string.no_searchContent_available));
                        else
                        {
                            if (result.equals("offline"))
                            {
                                activity.contentStatsText.setText(activity.getResources().getString(R.string.you_are_offline));
                            } else if (result.equals("timedout"))
                            {
                                activity.contentStatsText.setText(activity.getResources().getString(R.string.connection_timeout_exception));
                            } else
                            {
                                try
                                {
                                    obj = new JSONObject(result);
                                }
                                catch (Exception exception)
                                {
                                    Utils.logException(exception, "onPostExecute", "GetFilteredContents");
                                }
                                if (obj.has("resp"))
                                {
                                    String resp = obj.optString("resp");
                                    if (resp.equals("0") || resp.equals("1"))
                                    {
                                        activity.contentStatsText.setText(activity.getResources().getString(R.string.server_unreachable));

                                    } else
                                    {
                                        activity.contentStatsText.setText(activity.getResources().getString(R.string.no_searchContent_available));
                                        activity.showListItems(activity.searchResults, false);
                                    }

                                }
                                else
                                {
                                    if (activity.searchResults.size() > 0)
                                    {
                                        if(progressView !=null && progressView.getVisibility() == View.VISIBLE)
                                            progressView.setVisibility(View.GONE);
                                        if (activity.contentStatsText.getVisibility() == View.VISIBLE && activity.contentStatsText.getText().equals(
                                                activity.getResources().getString(R.string.no_searchContent_available)))
                                            activity.contentStatsText.setVisibility(View.GONE);
                                        activity.showListItems(activity.searchResults, false);
                                    }
                                    Utils.logWithLevel("d", "size of mainVo list", "=" + activity.displayedItems.size());
                                    ListActivity.hasMoreCategory = true;

                                }


                            }

                            // This block is reached only with a non-null result, so it has no null
                            // test. The search is cleared just as in the category branch.
                            if (result.equals("offline") || result.equals("timedout") ||
                                    (obj!=null && obj.has("resp")))
                            {
                                ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(
                                        activity.contentStatsText, 1000, 0);

                                AppState.getInstance().setLastSearch("");
                                expandCollapseAnimation.setTargetHeight(activity.contentStatsText.getHeight());
                                activity.contentStatsText.startAnimation(expandCollapseAnimation);
                                activity.filterText.setVisibility(View.GONE);

                                if(progressView !=null && progressView.getVisibility() == View.VISIBLE)
                                    progressView.setVisibility(View.GONE);

                            }


                            // The same footer rule applies here, using searchResults against the
                            // batch count.
                            if (activity.searchResults.size() <= activity.categoryBatchCount)
                            {
                                if (activity.contentStatsText.getVisibility() == View.VISIBLE &&
                                        !result.equals("offline") && !result.equals("timedout")
                                        && (obj != null && !obj.has("resp")))
                                {
                                    ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(
                                            activity.contentStatsText, 500, 1);
                                    expandCollapseAnimation.setTargetHeight(activity.contentStatsText.getHeight());
                                    activity.contentStatsText.startAnimation(expandCollapseAnimation);
                                }
                                activity.mainListView.removeFooterView(activity.footerView);
                            }
                        }

                    }


                }
                catch (Exception e5) {
                    Utils.reportError(9078, "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx"
                            + e5.toString(), AppState.getInstance().getDeviceId((Context) activity), activity, e5);
                }




            }


            // Called after either branch has finished, unless an error escaped to the outer catch
            // below.
            activity.onLoadStarted();

        }
        catch (Exception e) {
            // Errors from the category branch, and from onLoadStarted itself, are reported here
            // instead of failing the UI thread.
            Utils.reportError(9078, "Error PostExecute GetFilteredContents in ListActivity: Community.aspx"
                    + e.toString(), AppState.getInstance().getDeviceId((Context) activity), activity, e);
        }

    }
}
