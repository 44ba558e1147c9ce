/*
 * Builds a screen that lists locally stored uploads of one kind, picked by the type string given
 * to the constructor: sent, draft or sent_but_failed. loadLayout must be called before anything
 * else. It inflates the layout, wires the views, loads the matching records from LocalDataStore
 * into the shared uploads list and attaches an adapter that reads that list directly. Tapping a
 * row opens a ContentActionsView dialog, which is handed this object. Failed items can be resent
 * through a background task that reports the outcome as a notification and stores the record back
 * as sent or sent_but_failed.
 */
package com.cysaro.dronalite.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.UploadedVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;

import app.db.LocalDataStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own back button; rows and dialog buttons use separate
 * anonymous listeners.
 */
public class UploadedContentsView extends Observable implements OnClickListener{
	private Activity activity;
	/**
	 * Backing list for the adapter, replaced by loadUploads and shrunk by deleteUpload. It starts
	 * empty, so a type matching no branch in loadUploads shows the empty-state text.
	 */
	private ArrayList<UploadedVO> uploads = new ArrayList<UploadedVO>();
	private View rootView;
	private TextView notFoundText;
	private ListView listView;
	private TextView categoryTitle;
	/**
	 * Compared case-insensitively in loadUploads and openUpload; any other value leaves the list
	 * empty and the title text unset.
	 */
	private String type;
	private Typeface typeface;
	ImageView backButton;
	public UploadedContentsView(Activity activity, String type) {
		this.activity = activity;
		this.type = type;
	}
	/**
	 * Must run before getRootView or refreshList, since both use views created here. The font is
	 * created first because initViews applies it to the title and empty-state text.
	 */
	public void loadLayout(int layoutResourceId) {
		typeface = Typeface.createFromAsset(activity.getAssets(),
				"myriad.otf");
		LayoutInflater mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The cast requires the layout's root to be a RelativeLayout; it is inflated without a
		// parent, so the caller attaches it.
		rootView = (RelativeLayout) mInflater.inflate(layoutResourceId, null);
		initViews();

	}
	public View getRootView() {
		return rootView;
	}

	/**
	 * Order matters: loadUploads sets texts on the views looked up above, and the adapter is
	 * attached last so its first getCount sees the loaded list.
	 */
	private void initViews() {

		backButton = (ImageView) rootView.findViewById(R.id.back);
		listView = (ListView) rootView.findViewById(R.id.listView);
		categoryTitle = (TextView) rootView.findViewById(R.id.categoryname);
		notFoundText = (TextView) rootView.findViewById(R.id.notfound);

		RelativeLayout topBar = (RelativeLayout) rootView
				.findViewById(R.id.topBar);
		backButton.setScaleType(ScaleType.FIT_START);
		Utils.adjustLayoutHeight(topBar, activity);
		categoryTitle.setTypeface(typeface);
		notFoundText.setTypeface(typeface);
		categoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AppState.getInstance().getPageSize());
		notFoundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState
				.getInstance().getCurrentPage());
		ClickBinder.bind(backButton, this);
		loadUploads();
		listView.setAdapter(new UploadedAdapter(activity));
	}
	/**
	 * Only works after loadLayout has attached the adapter.
	 */
	public void refreshList() {
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}
	/**
	 * Each branch queries LocalDataStore with the same status string it matched, then sets the
	 * matching empty-state and title strings.
	 */
	private void loadUploads() {
		if (type.equalsIgnoreCase("sent")) {
			uploads = LocalDataStore.getInstance().getSentDrafts("sent", null);
			notFoundText.setText(activity.getResources().getString(R.string.no_sent_uploads));
			categoryTitle.setText(activity.getResources().getString(R.string.sent_contents));
		} else if (type.equalsIgnoreCase("draft")) {
			uploads = LocalDataStore.getInstance().getSentDrafts("draft", null);
			notFoundText.setText(activity.getResources().getString(R.string.no_drafts_uploads));
			categoryTitle.setText(activity.getResources().getString(R.string.draft_contents));
		} else if(type.equalsIgnoreCase("sent_but_failed")){
			uploads = LocalDataStore.getInstance().getSentDrafts("sent_but_failed", null);
			notFoundText.setText(activity.getResources().getString(R.string.no_failed_uploads));
			categoryTitle.setText(activity.getResources().getString(R.string.upload_failed_contents));
		}
	}
	
	/**
	 * FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it.
	 * ContentActionsView receives this object, the dialog and the current type.
	 */
	private void showPlayerDialog(final UploadedVO upload) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ContentActionsView view = new ContentActionsView(activity,this,dialog,null,upload,type);
		view.buildView(R.layout.videopauseresume);
		dialog.setContentView(view.getRootView());
		
		dialog.show();
	}
	
	/**
	 * Sent items open RecommendActivity with the server-side content id. Failed items are resent
	 * in the background. Drafts and any other type do nothing here.
	 */
	public void openUpload(UploadedVO upload) {
		if (type.equalsIgnoreCase("sent")) {
			Intent intent = new Intent(activity, RecommendActivity.class);
			intent.putExtra("cid",upload.getContentcid());
			activity.startActivity(intent);
		} else if(!type.equalsIgnoreCase("draft")){
			if (type.equalsIgnoreCase("sent_but_failed")) {
				// The empty String array is passed through to doInBackground; sendContent ignores
				// its parameters.
				new UploadTask(activity,upload).execute(new String[0]);
			}
		}
	}
	/**
	 * Builds a confirmation dialog from localized strings; deletion happens only if the positive
	 * button is pressed.
	 */
	public void confirmDelete(final UploadedVO uploadedVO) {
		showConfirmDialog(activity.getResources().getString(R.string.delete_confirmation), activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.delete), activity.getResources().getString(R.string.ignore), uploadedVO);
	}
	public void showConfirmDialog(String message, String title,
			String positiveBtnText, String negativeBtnText, final UploadedVO upload) {
		final MessageDialog dialog = new MessageDialog(activity,
				android.R.style.Theme_Dialog);
		// The display's width and height are passed so MessageDialog can size itself.
		dialog.showMessage(positiveBtnText, negativeBtnText, message,
				title, false,activity.getWindowManager().getDefaultDisplay().getWidth(),activity.getWindowManager().getDefaultDisplay().getHeight());
		ClickBinder.bind(dialog.getPositiveButton(), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteUpload(upload);
				dialog.dismiss();
			}
		});
		ClickBinder.bind(dialog.getNegativeButton(), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Removes the database row in "sent_draft_table" whose "_cid" matches, then removes the same
	 * object from the list. If the database call throws, the list is left unchanged, because the
	 * removal follows it in the same try block.
	 */
	private void deleteUpload(UploadedVO upload) {
		try {
			LocalDataStore.getInstance().deleteRow(upload.getCid(),"sent_draft_table","_cid");
			uploads.remove(upload);
			refreshList();
		} catch (Exception e) {
			System.out.println(e.toString());
			
		}
	}
	/**
	 * Reads the outer uploads field on every call, so every change to that list needs
	 * notifyDataSetChanged to show.
	 */
	private class UploadedAdapter extends BaseAdapter {
		LayoutInflater inflater;
		/**
		 * Overwritten for each row in getView and not read elsewhere in the adapter.
		 */
		boolean isInProgress;
		public UploadedAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Shows or hides the empty-state text as a side effect, so its visibility follows the
			// list size on each refresh.
			if(uploads.size()==0) {
				notFoundText.setVisibility(View.VISIBLE);
			} else {
				notFoundText.setVisibility(View.GONE);
			}
			return uploads.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UploadedVO upload = uploads.get(position);
			int percentage = upload.getPercentage();
			final View view = inflater.inflate(
					R.layout.videodownloadinflator, parent, false);
			TextView title = (TextView) view.findViewById(R.id.title);
			ImageThumbLayout icon = (ImageThumbLayout) view
					.findViewById(R.id.imageicon);
			ImageThumbLayout downloadicon = (ImageThumbLayout) view
					.findViewById(R.id.downloadicon);
			final TextView at = (TextView) view
					.findViewById(R.id.txtProgressPercentage);
			final ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.progressBar1);
			// The bar's scale of 0 to 100 matches the stored percentage.
			progressBar.setMax(100);
			progressBar.setProgress(percentage);
			try {
				// The title is read from data.title in the stored JSON; on a parse error the title
				// keeps its layout text and the exception is logged.
				JSONObject jsonObject = new JSONObject(upload.getJsonObject());
				title.setText(jsonObject.getJSONObject("data").getString(
						"title"));
			} catch (JSONException e1) {
				Utils.logException(e1, "", "");
			}
			title.setTypeface(typeface);
			
			// True when the upload's cid is a key in the active task map.
			isInProgress = AppState.getInstance().getTaskQueue().getActiveTasks()
					.containsKey(upload.getCid());
			
			AppState.getInstance().getTaskQueue().getQueuedTasks()
					.containsKey(upload.getCid());
			
			if (upload.getType().equalsIgnoreCase("video")) {
			} else if (upload.getType().equalsIgnoreCase("audio")) {
			}
			
			// A percentage of -1 leaves the row without size text and without a click listener, so
			// it cannot open the action dialog.
			if (percentage != -1) {

				File file = new File(upload.getFilePath());
				// Bytes are divided by 1E06, giving decimal megabytes. The total comes from the
				// file's length on disk, which File.length reports as 0 if the file does not
				// exist.
				float currentlydownloaded = (float) upload.getBytes() / 1E06F;
				float totalsize = (float) file.length() / 1E06F;
				// Sizes in megabytes, cut after two decimals
				String downloadedText = "" + currentlydownloaded;
				String totalText = "" + totalsize;
				// Keeps at most two digits after the point. For 1.23456 the index of "." is 1, so
				// substring(0, 4) gives "1.23". For 0.5 the length 3 is smaller than 4, so "0.5"
				// is kept whole.
				at.setText(downloadedText.substring(0, Math.min(downloadedText.length(), downloadedText.lastIndexOf(".") + 3)) + "MB/"
						+ totalText.substring(0, Math.min(totalText.length(), totalText.lastIndexOf(".") + 3))
						+"MB");
				
				if(percentage==100) {
					uploads.remove(upload.getCid());
					notifyDataSetChanged();
				}

				// The whole row opens the action dialog for this upload.
				ClickBinder.bind(view, new OnClickListener() {

					@Override
					public void onClick(View v) {

						showPlayerDialog(upload);

					}

				});
			}

			return view;
		}
	}
	
	/**
	 * onPreExecute runs on the UI thread and shows a spinner. doInBackground sends the upload off
	 * the UI thread. onPostExecute, back on the UI thread, dismisses the spinner, notifies the
	 * user and saves the record.
	 */
	private class UploadTask extends AsyncTask {

		private JsonServices uploadService;
		private UploadedVO upload;
		private Dialog progressDialog;
		Activity activity;

		/**
		 * The context must be an Activity because of the cast. The service built here is rebuilt
		 * in sendContent only if it is null.
		 */
		private UploadTask(Context context,UploadedVO upload) {
			this.activity = (Activity) context;
			this.uploadService = new JsonServices(context);
			this.progressDialog = new Dialog(context);
			this.upload = upload;
			
		}

		@Override
		protected void onPreExecute() {
			progressDialog.getWindow()
			.setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	// Not cancelable, so the user cannot close it while the request runs; only handleResult
	// dismisses it.
	progressDialog.setCancelable(false);
	ProgressBar progressBar = new ProgressBar(activity);
	progressDialog.setContentView(progressBar);
	progressDialog.show();
			
		}

		@Override
		protected Object doInBackground(Object... params) {

			// The cast works because openUpload passes a String array.
			return sendContent((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		/**
		 * Only JSON containing "cid" counts as success, and that cid is stored on the upload
		 * before it is saved. A "resp" code selects a specific message, and unmatched codes are
		 * appended to the unknown-error text. For example, {"resp":"3"} shows ugc_title_exists and
		 * the record is saved as sent_but_failed. JSON with neither key shows no notification and
		 * is saved as failed.
		 */
		protected void handleResult(String result) {

             progressDialog.dismiss();			
			boolean isSuccess = false;

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("cid")) {
						upload.setContentcid(jsonObject.getString("cid"));
						isSuccess = true;
						NotificationHelper.sendNotification(
								activity, activity.getResources().getString(R.string.systemmessage) , activity.getResources()
						.getString(R.string.file_sent_succesfully),
								11, 0, false, "");

					} else if (jsonObject.has("resp")) {
						String resp = jsonObject.optString("resp");
						if (resp.equalsIgnoreCase("0")) {
							NotificationHelper.sendNotification(
									activity, activity.getResources().getString(R.string.systemmessage), activity
							.getResources().getString(
									R.string.server_exception), 11,
									0, false, "");
						} else if (resp.equalsIgnoreCase("2")) {

							NotificationHelper.sendNotification(
									activity, activity.getResources().getString(R.string.systemmessage),
									activity.getResources().getString(
											R.string.no_right_ugc), 11,
									0, false, "");

						} else if (resp.equalsIgnoreCase("3")) {

							NotificationHelper.sendNotification(
									activity, activity.getResources().getString(R.string.systemmessage),
									activity.getResources().getString(
											R.string.ugc_title_exists), 11,
									0, false, "");

						} else if (resp.equalsIgnoreCase("4")) {

							NotificationHelper.sendNotification(
									activity, activity.getResources().getString(R.string.systemmessage), activity
							.getResources().getString(
									R.string.file_extension_unsupported),
									11, 0, false, "");

						} else if (resp.equalsIgnoreCase("5")) {

							NotificationHelper.sendNotification(
									activity, activity.getResources().getString(R.string.systemmessage), activity
							.getResources().getString(
									R.string.contenttype_unsupported),
									11, 0, false, "");

						} else if (resp.equalsIgnoreCase("6")) {

							NotificationHelper.sendNotification(
									activity, activity.getResources().getString(R.string.systemmessage),
									activity.getResources().getString(
											R.string.conversion_failed), 11,
									0, false, "");

						} else if (resp.equalsIgnoreCase("7")) {

							NotificationHelper.sendNotification(
									activity, activity.getResources().getString(R.string.systemmessage),
									activity.getResources().getString(
											R.string.ugc_upload_failed), 11,
									0, false, "");

						} else if (resp.equalsIgnoreCase("9")) {

							NotificationHelper.sendNotification(
									activity, activity.getResources().getString(R.string.systemmessage), activity
							.getResources().getString(
									R.string.ugc_push_licence_expired),
									11, 0, false, "");

						} else {

							NotificationHelper.sendNotification(
									activity, activity.getResources().getString(R.string.systemmessage), activity
							.getResources().getString(
									R.string.unknown_error)
									+ resp, 11, 0, false, "");

						}
					}

				} catch (JSONException e) {
					// A response that is not JSON is matched against status words; sendContent
					// itself produces "offline" when there is no network. The wrongsettings case
					// uses a different title and notification id than the others.
					if (result.equalsIgnoreCase("timedout")) {

						NotificationHelper.sendNotification(
								activity, activity.getResources().getString(R.string.systemmessage), activity
						.getResources().getString(
								R.string.connection_timeout_exception),
								11, 0, false, "");
					} else if (result
							.equalsIgnoreCase("wrongsettings")) {

						NotificationHelper.sendNotification(
								activity, activity.getResources().getString(R.string.server_connection_error), 
								activity.getResources().getString(
										R.string.wrongproxysettings), 16,
								0, false, "");
					} else if (result.equalsIgnoreCase("offline")) {

						NotificationHelper.sendNotification(
								activity, activity.getResources().getString(R.string.systemmessage),
								activity.getResources().getString(
										R.string.no_connectivity), 11,
								0, false, "");
					} else if (result
							.equalsIgnoreCase("filedeleted")) {

						NotificationHelper.sendNotification(
								activity, activity.getResources().getString(R.string.systemmessage), activity
						.getResources().getString(
								R.string.content_deleted_by_user),
								11, 0, false, "");
					} else {

						NotificationHelper.sendNotification(
								activity, activity.getResources().getString(R.string.systemmessage), activity
						.getResources().getString(
								R.string.server_exception), 11,
								0, false, "");
					}
					// The parse exception is logged after the matching notification is sent.
					Utils.logException(e, "", "");
				}

			} else {

				// A null result, which sendContent returns when the request throws, is reported as
				// no connectivity.
				NotificationHelper.sendNotification(activity, activity.getResources().getString(R.string.systemmessage), 
						activity.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
			}
			
			// Every outcome saves the record again, either as sent or as sent_but_failed, so a
			// failed resend keeps the item in the failed list.
			if(isSuccess) {
				
				LocalDataStore.getInstance().saveSentDraft(upload, "sent");	
			} else {
				LocalDataStore.getInstance().saveSentDraft(upload, "sent_but_failed");
			}
		}

		/**
		 * Runs on the background thread and posts the upload's stored JSON to "UGC.aspx", with
		 * 9091 as the third argument. Exceptions are logged, which leaves the response null.
		 */
		protected String sendContent(String... params) {
			if(uploadService == null) {
				uploadService = new JsonServices(activity);
			}

			String response = null;
			if (Utils.isNetworkAvailable(activity)) {
				try {

					response = uploadService.sendApiRequest(upload.getJsonObject(),
								"UGC.aspx", 9091);
				} catch (Exception e) {
					Utils.logException(e, "", "");
				}
			} else {

				response = "offline";
			}
			return response;
		}

	}
	/**
	 * Only the back button's id is handled; it finishes the hosting activity.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			finishActivity();
			break;
	
		}
		
	}
	private void finishActivity() {

		activity.finish();
	
	
	}
}
