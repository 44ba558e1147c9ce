/*
 * Reloads the first page of a channel's inbox from the server and, on the main thread, rebuilds
 * the activity's displayed list when the newest item differs from the one shown. doInBackground
 * builds the request from the stored channel and user ids, and stores the reply in the response
 * field as well as returning it. applyInboxResult parses that field, copies loaded items into
 * displayedItems, resets the adapter, clears pending inbox notifications and ends the swipe
 * refresh. The task reads and writes many public fields of ListActivity directly, so it depends on
 * that activity's list and view state.
 */
package app.tasks;

import android.os.AsyncTask;
import android.view.View;

import app.adapters.FeedListAdapter;
import app.db.LocalDataStore;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.custom.ExpandCollapseAnimation;
import com.cysaro.dronalite.vo.AppVO;
import com.icicipru.iSmartQuotes.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class GetInboxContentTask extends AsyncTask<String, Void, String>{

	private ListActivity activity;
	private String response;
	private GifImageView loadingGif;
	private String pageSize = "10";
	AppVO appVo = null;
	
	public GetInboxContentTask(ListActivity activity,AppVO appVo){
		this.activity = activity;
		this.appVo = appVo;
	}
	
	@Override
	protected void onPreExecute(){
	super.onPreExecute();
    }
	
	@Override
	protected String doInBackground(String... params) {
		
		try{
			
			// Both ids are looked up by the device id; the request always asks for offset 0 with a
			// pageSize of 10.
			String channelId = LocalDataStore.getInstance().getChannelId(
					AppState.getInstance().getDeviceId(
							activity.getApplicationContext()), activity.getApplicationContext());
			
			pageSize = "10";
			
			String userId = LocalDataStore.getInstance().getUserId(AppState
					.getInstance().getDeviceId(
							activity.getApplicationContext()));
		
			// The activity's search text is reset before the request is built.
			activity.searchText = "";
			
			JSONObject inboxJson = activity.buildInboxRequest(channelId,
					"0", pageSize, userId);
			
			Utils.logWithLevel("d", "user json",inboxJson.toString());
		
			// The network check comes after the request is built, so without network the ids are
			// still read but only offline is returned.
			if(Utils.isNetworkAvailable(activity)){
			response = activity.contentService.sendApiRequest(inboxJson.toString(),
					"ContentInbox.aspx", 276);
			}else{
				return "offline";
			}
		
		
		}catch(JSONException je){
			Utils.logException(je, "GetInboxContent-doInBack-JSONEx", "ListActivity");
		}catch(Exception e){
			Utils.logException(e, "GetInboxContent-doInBack-Ex", "ListActivity");
		}
		
		// Null when an exception occurred before or during the send.
		return response;
	}
	
	protected void applyInboxResult(String result) {
		// Calls the base onPostExecute directly, because this method stands in for it.
		super.onPostExecute(result);
		
		String errormsg = "";
		String Top_Inbox_id = "";

		 if (result != null) {
				try {
					// The marker strings leave the list untouched; the result still reaches the
					// refresh tail below.
					if (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("offline")) {


					} else {

						// Parses the response field set by doInBackground, which holds the same
						// text as result here.
						JSONObject serverResponse = activity.parseBookmarkJson(response);

						// fetch the inboxArray from JSONObject
						JSONArray inboxArray = serverResponse.optJSONArray("moduleInbox");

						JSONObject jsonObj;
						
						// An empty or missing moduleInbox makes this throw; the outer catch logs
						// it and the list is left as it was.
						jsonObj = (JSONObject) inboxArray.get(0);

						Top_Inbox_id = jsonObj.has("Inbox_id")? jsonObj.optString("Inbox_id"):"";



						// Only the first item is compared: when the top Inbox_id matches the one
						// shown, nothing is reloaded.
						if (!activity.displayedItems.getFirst().getInbox_id()
								.equals(Top_Inbox_id)) {
							//clean up old items
							activity.saveInboxJson(result);

							activity.displayedItems.clear();

							// Copies the first loadedInboxCount items of moreInboxItems and skips
							// any Inbox_id already added, so a duplicate appears once;
							// moreInboxItems must hold at least that many items or get throws.
							for (int i = 0; i < activity.loadedInboxCount; i++) {
								if (!Utils.containsInboxId(
										activity.displayedItems,
										activity.moreInboxItems.get(i)
												.getInbox_id())) {
									activity.displayedItems
											.add(activity.moreInboxItems.get(i));
								}
							}

						if (activity.displayedItems.size() > 0) {
							// A new FeedListAdapter is set on the activity, and the list view is
							// then given the adapter that onLoadFailed returns.
							activity.setListAdapter(new FeedListAdapter(
									activity, activity, 0,
									activity.displayedItems, appVo));

							if (activity.onLoadFailed() != null) {

								activity.onLoadFailed().notifyDataSetChanged();
								activity.mainListView.setAdapter(activity
										.onLoadFailed());
							} else {
								activity.mainListView.setAdapter(activity
										.onLoadFailed());
							}

						}
						//Remove pending notification
						LocalDataStore.getInstance().clearPendingInboxNotifications2();

						// The adapter is refreshed here only when the new content section is not
						// visible.
						if(activity.onLoadFailed() != null && activity.newContentSection.getVisibility() != View.VISIBLE){
							activity.onLoadFailed().notifyDataSetChanged();
						}

						// The same reply is parsed again for a resp code to pick the error text;
						// without resp the text is no_content.
						try {
							JSONObject resp = new JSONObject(result);
							if (resp.has("resp")) {
								String errorResp = resp.optString("resp");
								if (errorResp.equals("0")
										|| errorResp.equals("1")) {
									errormsg = activity
											.getResources()
											.getString(R.string.server_unreachable);

								} else if (errorResp.equals("4")) {
									errormsg = activity
											.getResources()
											.getString(R.string.no_content);
								}
							} else {
								errormsg = activity.getResources().getString(
										R.string.no_content);
							}

						} catch (Exception e) {
							Utils.logException(e, "GetInboxContent-PostExec", "ListActivity");
						}
					} else {
						if (result.equalsIgnoreCase("offline")) {
							errormsg = activity.getResources().getString(
									R.string.you_are_offline);
						} else if (result.equalsIgnoreCase("timedout")) {
							errormsg = activity.getResources().getString(
									R.string.connection_timeout_exception);
						}
					}
					if (loadingGif != null && loadingGif.getVisibility() == View.VISIBLE) {
						loadingGif.setVisibility(View.GONE);
						if (activity.inboxItems.size() == 0
								&& activity.moreInboxItems.size() == 0) {
							if (errormsg.equalsIgnoreCase("")) {
								errormsg = activity
										.getResources()
										.getString(R.string.server_unreachable);
							}
							activity.contentStatsText.setText(errormsg);
							ExpandCollapseAnimation expand = new ExpandCollapseAnimation(
									activity.contentStatsText, 1000,
									0);
							expand.setTargetHeight(activity.contentStatsText
									.getHeight());
							activity.contentStatsText.startAnimation(expand);

						}
					}

				}
				}catch (Exception e){
					Utils.logException(e, "GetInboxContent-PostExec1", "ListActivity");
				}
					 
		 }

		// Runs for every result, including null and the markers, so hasMoreInbox is set and the
		// swipe spinner stops even when loading failed.
		ListActivity.hasMoreInbox = true;
		try {
			if (activity.onLoadFailed() != null) {
				activity.onLoadFailed().notifyDataSetChanged();
			}
				activity.swipeContainer.setRefreshing(false);
		} catch (Exception e) {
			Utils.logException(e, "GetInboxContent-PostExec2", "ListActivity");
		}
	}

	@Override
	protected void onPostExecute(String result) {
		applyInboxResult(result);
	}
}
