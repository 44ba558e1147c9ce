/*
 * Fetches content for the current user on a background thread, stores the first returned module as
 * shared app state, and then, unless run in silent mode, pushes a badge count and that module to a
 * web view. doInBackground passes its Boolean arguments to fetchContent. fetchContent builds a
 * JSON request from the device, channel and user ids plus the app name and version, calls
 * Utils.fetchContent and hands the reply to saveContent. onPostExecute then passes the same reply
 * to handleResult on the UI thread. The silent field is written in the background and read
 * afterwards, so one task carries one run's mode.
 */
package com.cysaro.dronalite.services;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.DataVO;
import com.icicipru.iSmartQuotes.R;
import app.db.LocalDataStore;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetContentTask extends AsyncTask<Boolean, String, String> {
    /**
     * Holds the reply from the last fetch. It stays empty when a run takes the paywall branch, and
     * handleResult ignores an empty reply.
     */
    String result = "";
    JsonServices apiClient;
    /**
     * Set from the first task argument. When true, handleResult sends nothing to the web view.
     */
    private boolean silent;
    private final CordovaWebView webView;
    private Context context;

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }


    public GetContentTask(Context _context,CordovaWebView webview) {
        context = _context;
        apiClient = new JsonServices(_context);
        webView = webview;
    }

    /**
     * Expects at least one Boolean unless the paywall flag is set. Any exception, including a
     * missing argument, is printed and yields null, which handleResult skips.
     */
    protected String fetchContent(Boolean... silentmode) {
        try {
            // When a paywall is showing, this run only clears the flag and fetches nothing, so the
            // next run fetches normally.
            if (AppState.getInstance().isPaywallShown()) {
                AppState.getInstance().setPaywallShown(false);
            }else {
                silent = silentmode[0];

                String currentDeviceId = AppState.getInstance().getDeviceId(context);
                String channelId = LocalDataStore.getInstance().getChannelId(currentDeviceId, context);
                String userid = LocalDataStore.getInstance().getUserId(currentDeviceId);
                String userInput = null;
                // An unknown user is sent as an empty uid rather than as a JSON null.
                if(userid == null)
                    userid="";
                userInput = new JSONObject()
                        .put("uid", userid)
                        .put("channel_id", channelId)
                        .put("app_name", context.getResources().getString(R.string.app_name))
                        .put("app_version", context.getResources().getString(R.string.version_name))
                        .toString();
                Utils.logWithLevel("e", "GetContentTask", "Called");
                result = Utils.fetchContent(userInput, context,silentmode[0]);
                // Saved before returning, so the shared state is updated even when the task is
                // silent.
                saveContent(result);
            }
            return result;
        } catch (Exception e) {
            System.out.println(e.toString());
            return null;
        }
    }

    private void saveContent(String result) {
        DataVO vo = new DataVO();
        // The literal reply "offline" marks a fetch made without a network and is not parsed.
        if (result != null && !result.equalsIgnoreCase("offline")) {
            try {
                JSONObject jsonobject = new JSONObject(result);
                if (jsonobject.has("module")) {
                    JSONArray jsonArray = jsonobject.getJSONArray("module");
                    // Only the first module's content_json is read. An empty module array leaves
                    // the stored data as it was.
                    if (jsonArray.length() != 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        if (jsonObject.has("content_json")) {
                            JSONObject content = jsonObject
                                    .optJSONObject("content_json");

                            if (content.has("cid")) {
                                // Empty, "NA" and "null" ids count as missing. In that case the
                                // type, title, url and link flag are not copied.
                                if (!content.optString("cid")
                                        .equals("")
                                        && !content.optString("cid")
                                        .equalsIgnoreCase("NA")
                                        && !content.optString("cid")
                                        .equalsIgnoreCase(
                                                "null")) {
                                    vo.setCid(content
                                            .optString("cid"));
                                    vo.setType(content.optString("type"));
                                    vo.setTitle(content
                                            .optString("title"));

                                    if (content.has("source_url")) {
                                        vo.setContentUrl(content
                                                .optString("source_url"));
                                    }
                                    // Only "0" and "1" set the flag. Any other value leaves the
                                    // value object's default.
                                    if (content.has("is_direct_link")) {
                                        if (content.optString(
                                                "is_direct_link").equals("0")) {
                                            vo.setIs_direct_link(false);
                                        } else if (content.optString(
                                                "is_direct_link")
                                                .equals("1")) {
                                            vo.setIs_direct_link(true);
                                        }
                                    }
                                }
                                // Checked whether or not the cid was usable, so a notification can
                                // be stored from content that has no valid id.
                                if (content.has("sub_type")) {
                                    vo.setTextSubtype(content
                                            .optString("sub_type"));
                                    if(!vo.getTextSubtype().equals("null")&&!vo.getTextSubtype().equals("")){
                                        JSONObject noti_data_jobj = content.optJSONObject("noti_data");
                                        // A missing noti_data or a non-numeric noti_id throws
                                        // here. The catch below logs it, and setData is skipped
                                        // for this reply.
                                        Integer notiId = Integer.parseInt(noti_data_jobj.optString("noti_id"));
                                        vo.setNotiId(noti_data_jobj.optString("noti_id"));
                                        vo.setAppId(noti_data_jobj.optString("app_id"));
                                        vo.setNotiTimeStamp(noti_data_jobj.optString("noti_time_stamp"));
                                        vo.setNotiAppData(noti_data_jobj.optString("app_data"));
                                        vo.setAppNotiTitle(noti_data_jobj.optString("app_title"));

                                        LocalDataStore.getInstance().insertAppNotification(notiId, noti_data_jobj.optString("app_id"),
                                                noti_data_jobj.optString("app_data"), noti_data_jobj.optString("noti_time_stamp"));

                                        JSONObject app_icon_obj = noti_data_jobj.optJSONObject("app_icon");
                                        // Picks the icon variant from the channel id held in
                                        // AppState. "ldpi", "mdpi" and "hdpi" map to their own
                                        // keys, and any other value maps to "xhdpi".
                                        if(AppState.getInstance().getChannelId().equalsIgnoreCase("ldpi")){
                                            vo.setAppIcon(app_icon_obj.optString("ldpi"));
                                        }else if(AppState.getInstance().getChannelId().equalsIgnoreCase("mdpi")){
                                            vo.setAppIcon(app_icon_obj.optString("mdpi"));
                                        }else if(AppState.getInstance().getChannelId().equalsIgnoreCase("hdpi")){
                                            vo.setAppIcon(app_icon_obj.optString("hdpi"));
                                        }else {
                                            vo.setAppIcon(app_icon_obj.optString("xhdpi"));
                                        }
                                    }
                                }
                            }

                        }
                        // Runs for any non-empty module array. A module without usable content
                        // therefore still replaces the stored data with an empty value object.
                        AppState.getInstance().setData(vo);
                    }
                }
            } catch (Exception e) {
                Utils.logException(e, "saveContent", "GetContentTask");
            }
        }
    }

    @Override
    public void onPreExecute() {
    }

    public void handleResult(String result) {
        // Nothing reaches the web view in silent mode or for a null, empty or "offline" reply.
        if (!silent && result!=null && !result.equalsIgnoreCase("") && !result.equalsIgnoreCase("offline")) {
            notifyWebView(result);
        }
    }

    private void notifyWebView(String content) {
        try {
            JSONObject jsonobject = new JSONObject(content);
            if (jsonobject.has("module")) {
                JSONArray jsonArray = jsonobject.getJSONArray("module");

                // The badge is pending inbox items plus returned modules. For example, 3 pending
                // items and 2 modules send "5".
                int count = LocalDataStore.getInstance().countPendingInboxNotifications() +  jsonArray.length();

                // With modules, the first one is also flashed. Both branches broadcast that the
                // fetch finished. A reply without a module key sends nothing at all.
                if (jsonArray.length() != 0) {
                    ActionButtonWebview.sendEventToWebview("dronahq.app.getbadge",count+"", webView);
                    ActionButtonWebview.sendEventToWebview(
                            "dronahq.app.showflash", jsonArray.get(0)
                                    .toString() , webView);
                    Utils.sendLocalBroadcast(
                            "action_get_content_finished",
                            context, null);
                } else {

                    ActionButtonWebview.sendEventToWebview("dronahq.app.getbadge", count+"", webView);
                    Utils.sendLocalBroadcast(
                            "action_get_content_finished",
                            context, null);
                }
            }
        } catch (Exception e) {
            Utils.logWithLevel("e", "Error in get content", e.toString());
        }
    }

    @Override
    protected String doInBackground(Boolean... params) {
        // Runs on the background thread. The first argument is the silent flag.
        return fetchContent(params);
    }

    @Override
    public void onPostExecute(String result) {
        handleResult(result);
    }
}
