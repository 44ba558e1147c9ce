/*
 * Shows three upload lists behind tab buttons: records still uploading, records stored as sent,
 * and sent records marked failed, all read from LocalDataStore. inflateLayout must run first. It
 * loads the item lists, builds one adapter per tab over those same list objects, and binds the tab
 * and back clicks. Tapping a row opens a ContentActionsView dialog tagged with the tab's filter;
 * onItemAction and confirmDelete act on that filter, and refreshLists reloads every list after a
 * change. Pause and stop go out through java.util.Observable to the observers set up by
 * Utils.addUploadObserver for the content id.
 */
package com.cysaro.dronalite.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.queueTasks.UploadManager;
import com.cysaro.dronalite.services.UploadTask;
import com.cysaro.dronalite.vo.UploadedVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;
import app.db.LocalDataStore;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTabsView extends Observable implements View.OnClickListener {
	
	/**
	 * One ListView per tab; onClick shows one and hides the other two.
	 */
	private ListView inProgressList, sentList, failedList;
	private Button inProgressButton, sentButton, failedButton;
	private Activity activity;
	private View rootView;
	private Typeface typeface, boldTypeface;
	/**
	 * A single empty-list text is shared by all three adapters, so whichever adapter last ran
	 * getCount decides whether it shows.
	 */
	TextView notFoundView;
	private UploadTabAdapter inProgressAdapter, sentAdapter, failedAdapter;
	private String[] tabTitles;
	/**
	 * Index of the visible tab: 0 is in progress, 1 is sent, 2 is failed.
	 */
	private int currentTab = 0;
	/**
	 * loadTabTitles replaces these lists before the adapters exist. After that they are only
	 * cleared and refilled, so each adapter keeps pointing at the live list.
	 */
	private ArrayList<UploadedVO> uploadingItems = new ArrayList<>();
	private ArrayList<UploadedVO> sentItems = new ArrayList<>();
	private ArrayList<UploadedVO> failedItems = new ArrayList<>();
	private Boolean showFirstTab = false;

	public UploadTabsView(Activity activity)
	{
		this.activity = activity;
	}
	
	public void inflateLayout(int layoutId)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (RelativeLayout) inflater.inflate(layoutId, null);
		
		initViews();
	}

	private void initViews()
	{
		// Loaded here because this view has no typeface before initViews runs.
		typeface = Typeface.createFromAsset(activity.getAssets(), "myriad.otf");
		boldTypeface = Typeface.createFromAsset(activity.getAssets(), "myriad_bold.otf");
		
		ImageView backButton = (ImageView) rootView.findViewById(R.id.back);
		inProgressList = (ListView) rootView.findViewById(R.id.listView);
		sentList = (ListView) rootView.findViewById(R.id.listView1);
		failedList = (ListView) rootView.findViewById(R.id.listView2);
		TextView headerText = (TextView) rootView.findViewById(R.id.categoryname);
		notFoundView = (TextView) rootView.findViewById(R.id.notfound);

		RelativeLayout topBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
		RelativeLayout horizontalListContainer = (RelativeLayout) rootView.findViewById(R.id.tabRelativeLayout);
		inProgressButton = (Button) rootView.findViewById(R.id.inprogress);
		sentButton = (Button) rootView.findViewById(R.id.sent);
		failedButton = (Button) rootView.findViewById(R.id.failed);
		
		horizontalListContainer.setVisibility(View.VISIBLE);
		backButton.setScaleType(ImageView.ScaleType.FIT_START);

		Utils.adjustLayoutHeight(topBar, activity);
		
		headerText.setTypeface(typeface);
		notFoundView.setTypeface(typeface);
		inProgressButton.setTypeface(typeface);
		sentButton.setTypeface(typeface);
		failedButton.setTypeface(typeface);

		// The header and empty text take the AppState page size in raw pixels.
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getPageSize());

		notFoundView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getPageSize());
		
		ClickBinder.bind(inProgressButton, this);
		ClickBinder.bind(sentButton, this);
		ClickBinder.bind(failedButton, this);
		ClickBinder.bind(backButton, this);

		notFoundView.setText(activity.getResources().getString(R.string.no_uploads));
		headerText.setText(activity.getResources().getString(R.string.my_shared_contents));

		// Must come before the adapters are created, because each adapter captures whichever list
		// object its item field holds at construction.
		loadTabTitles();

		// The mode numbers match currentTab and the row-click switch: 0 is uploading, 1 is sent, 2
		// is failed.
		inProgressAdapter = new UploadTabAdapter(activity, 0);
		sentAdapter = new UploadTabAdapter(activity, 1);
		failedAdapter = new UploadTabAdapter(activity, 2);

		inProgressList.setAdapter(inProgressAdapter);
		sentList.setAdapter(sentAdapter);
		failedList.setAdapter(failedAdapter);

		if (showFirstTab)
		{
			inProgressList.setVisibility(View.VISIBLE);
			sentList.setVisibility(View.GONE);
			failedList.setVisibility(View.GONE);
			currentTab = 0;
		}
	}

	public void refreshLists()
	{
		// Results are fetched into temporaries and copied into the existing lists, because the
		// adapters hold references to the field lists. Assigning new lists would leave the
		// adapters showing the old data.
		ArrayList<UploadedVO> inProgress = LocalDataStore.getInstance().getUploadedList();
		ArrayList<UploadedVO> sent = LocalDataStore.getInstance().getSentDrafts("sent", null);
		ArrayList<UploadedVO> failed = LocalDataStore.getInstance().getSentDrafts("sent_but_failed", null);

		// Clearing first prevents duplicates. An empty query result leaves that list empty, and
		// its tab then shows the no-uploads text.
		uploadingItems.clear();
		sentItems.clear();
		failedItems.clear();

		for (int i = 0; i < inProgress.size(); i++)
			uploadingItems.add(inProgress.get(i));

		for (int i = 0; i < sent.size(); i++)
			sentItems.add(sent.get(i));

		for (int i = 0; i < failed.size(); i++)
			failedItems.add(failed.get(i));

		inProgressAdapter.notifyDataSetChanged();
		sentAdapter.notifyDataSetChanged();
		failedAdapter.notifyDataSetChanged();
	}
	
	private void loadTabTitles()
	{
		tabTitles = new String[3];
		tabTitles[0] = activity.getResources().getString(R.string.upload_manager);
		tabTitles[1] = activity.getResources().getString(R.string.sent_contents);
		tabTitles[2] = activity.getResources().getString(R.string.upload_failed_contents);

		// The uploading list comes from getUploadedList; the sent and failed lists come from
		// getSentDrafts with the statuses "sent" and "sent_but_failed".
		uploadingItems = LocalDataStore.getInstance().getUploadedList();
		sentItems = LocalDataStore.getInstance().getSentDrafts("sent", null);
		failedItems = LocalDataStore.getInstance().getSentDrafts("sent_but_failed", null);
	}

	public View getRootView()
	{
		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			closeScreen();
			break;

		case R.id.inprogress:
			inProgressList.setVisibility(View.VISIBLE);
			sentList.setVisibility(View.GONE);
			failedList.setVisibility(View.GONE);
			currentTab = 0;
			break;

		case R.id.sent:
			sentList.setVisibility(View.VISIBLE);
			inProgressList.setVisibility(View.GONE);
			failedList.setVisibility(View.GONE);
			currentTab = 1;
			break;

		case R.id.failed:
			failedList.setVisibility(View.VISIBLE);
			inProgressList.setVisibility(View.GONE);
			sentList.setVisibility(View.GONE);
			currentTab = 2;
			break;
		}
	}

	private void closeScreen()
	{
		activity.finish();
	}

	/**
	 * The operation string is handed to ContentActionsView together with the record, which ties
	 * the dialog to one of the filters used by onItemAction and confirmDelete.
	 */
	private void showOptionsDialog(final UploadedVO vo, final String operation)
	{
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog go to the windows behind it.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ContentActionsView options = new ContentActionsView(activity, this, dialog, null, vo, operation);
		options.buildView(R.layout.videopauseresume);
		dialog.setContentView(options.getRootView());
		dialog.show();
	}

	/**
	 * Dispatches on the filter, ignoring case. "sent" opens RecommendActivity with the content cid
	 * under the "cid" extra, "draft" does nothing, "sent_but_failed" runs a new UploadTask for the
	 * record, and "uploading" changes the upload state. Any other filter is ignored.
	 */
	public void onItemAction(final UploadedVO details, final String filter)
	{
		if (filter.equalsIgnoreCase("sent"))
		{
			Intent intent = new Intent(activity, RecommendActivity.class);
			intent.putExtra("cid", details.getContentcid());
			activity.startActivity(intent);
		}
		else if (filter.equalsIgnoreCase("draft"))
		{
			// Drafts have no action
		}
		else if (filter.equalsIgnoreCase("sent_but_failed"))
		{
			final UploadTask uploadTask = new UploadTask(activity, details);
			uploadTask.execute();
		}
		else if (filter.equalsIgnoreCase("uploading"))
		{
			// A cid among the active tasks is paused. Otherwise a record flagged uploading is
			// unflagged, and an unflagged one is resumed.
			if (AppState.getInstance().getTaskQueue().getActiveTasks().containsKey(details.getCid()))
			{
				pauseUpload(details.getCid());
			}
			else
			{
				if (details.isUploading())
				{
					markNotUploading(details);
				}
				else
				{
					resumeUpload(details);
				}
			}
		}
	}

	/**
	 * Clearing observers first drops any left from earlier calls, so "paused" reaches only those
	 * present after Utils.addUploadObserver runs for this id. setChanged is needed, or
	 * notifyObservers sends nothing; notifyObservers clears the changed flag again afterwards.
	 */
	public void pauseUpload(final String contentId)
	{
		deleteObservers();
		Utils.addUploadObserver(this, contentId);
		setChanged();

		if (hasChanged())
		{
			notifyObservers("paused");
		}
	}

	public void stopUpload(final String contentId)
	{
		deleteObservers();
		Utils.addUploadObserver(this, contentId);
		setChanged();

		if (hasChanged())
		{
			notifyObservers("stop");
		}
	}

	/**
	 * Marks the stored record as uploading, which also refreshes the lists, then queues it with
	 * UploadManager using the record's cid and percentage.
	 */
	public void resumeUpload(final UploadedVO uploadingItem)
	{
		markUploading(uploadingItem);
		UploadManager uploadManager = new UploadManager(activity);

		if (LocalDataStore.getInstance().getSecuritySetting(AppState.getInstance().getDeviceId(activity)))
		{
			uploadManager.queueDownload(null, uploadingItem.getCid(), uploadingItem.getPercentage(), app.storage.AppConfig.getServerBaseUrl() + "interface/MultipartUpload.aspx", uploadingItem);
		}
		else
		{
			uploadManager.queueDownload(null, uploadingItem.getCid(), uploadingItem.getPercentage(), app.storage.AppConfig.getServerBaseUrl() + "interface/MultipartUpload.aspx", uploadingItem);
		}
	}

	public void markNotUploading(final UploadedVO uploadingFile)
	{
		// Only the argument's cid is used; the stored copy is flagged and saved, so all other
		// fields stay as stored.
		UploadedVO uploading = LocalDataStore.getInstance().getUploadedVO(uploadingFile.getCid());
		uploading.setUploading(false);
		LocalDataStore.getInstance().saveUploadingFile(uploading);
		refreshLists();
	}

	public void markUploading(final UploadedVO uploadingFile)
	{
		UploadedVO uploading = LocalDataStore.getInstance().getUploadedVO(uploadingFile.getCid());
		uploading.setUploading(true);
		LocalDataStore.getInstance().saveUploadingFile(uploading);
		refreshLists();
	}

	public void removeUpload(final UploadedVO uploadingFile)
	{
		// The row is deleted before refreshLists reloads, so the reloaded uploading list no longer
		// contains it. stopUpload then sends "stop" for this cid.
		LocalDataStore.getInstance().deleteEntry(uploadingFile.getCid(), "file_uploading_table", "_cid");
		uploadingItems.remove(uploadingFile);
		refreshLists();
		stopUpload(uploadingFile.getCid());
	}

	/**
	 * Builds the confirmation texts from resources. Nothing is deleted until the positive button
	 * is pressed.
	 */
	public void confirmDelete(final UploadedVO uploaded, final String filter)
	{
		String message = activity.getResources().getString(R.string.delete_confirmation);
		String heading = activity.getResources().getString(R.string.systemmessage);
		String positive = activity.getResources().getString(R.string.delete);
		String negative = activity.getResources().getString(R.string.ignore);

		showConfirmDialog(message, heading, positive, negative, uploaded, filter);
	}

	public void showConfirmDialog(String message, String heading, String positive, String negative, final UploadedVO details, final String filter)
	{
		final MessageDialog selectDialog = new MessageDialog(activity, android.R.style.Theme_Dialog);
		// The dialog is sized from the default display's width and height.
		selectDialog.showMessage(positive, negative, message, heading, false, activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight());
		ClickBinder.bind(selectDialog.getPositiveButton(), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteItem(details, filter);
				selectDialog.dismiss();
			}
		});

		ClickBinder.bind(selectDialog.getNegativeButton(), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectDialog.dismiss();
			}
		});
	}

	/**
	 * Sent, draft and failed records are removed from sent_draft_table, while uploading ones go
	 * through removeUpload. Any exception is caught and printed to standard output. The caller
	 * still dismisses the dialog, so a failed delete closes it with no message shown.
	 */
	private void deleteItem(final UploadedVO details, final String filter)
	{
		try
		{
			if (filter.equalsIgnoreCase("sent") || filter.equalsIgnoreCase("draft") || filter.equalsIgnoreCase("sent_but_failed"))
			{
				LocalDataStore.getInstance().deleteRow(details.getCid(), "sent_draft_table", "_cid");

				if (filter.equalsIgnoreCase("sent"))
					sentItems.remove(details);
				else if (filter.equalsIgnoreCase("sent_but_failed"))
					failedItems.remove(details);
			}
			else if (filter.equalsIgnoreCase("uploading"))
			{
				removeUpload(details);
			}

			// Reloads every list from the store after any deletion, including one already routed
			// through removeUpload.
			refreshLists();
		}
		catch (Exception ex)
		{
			System.out.println(ex.toString());
		}
	}

	private class UploadTabAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		private ArrayList<UploadedVO> items;
		/**
		 * The tab this adapter serves; it also picks the filter sent to the options dialog on a
		 * tap. A mode outside 0 to 2 leaves items null.
		 */
		private int mode;

		public UploadTabAdapter(Context context, int mode)
		{
			inflater = LayoutInflater.from(context);
			this.mode = mode;

			switch (mode)
			{
			case 0:
				items = uploadingItems;
				break;

			case 1:
				items = sentItems;
				break;

			case 2:
				items = failedItems;
				break;
			}
		}

		@Override
		public int getCount()
		{
			// Each count also toggles the shared no-uploads text.
			if (items.size() == 0)
				notFoundView.setVisibility(View.VISIBLE);
			else
				notFoundView.setVisibility(View.GONE);

			return items.size();
		}

		@Override
		public Object getItem(int i)
		{
			return items.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent)
		{
			final UploadedVO vo = (UploadedVO) getItem(i);
			final int percentage = vo.getPercentage();
			// Every call inflates a new row; the passed view is not reused.
			view = inflater.inflate(R.layout.videodownloadinflator, parent, false);
			TextView fileTitleText = (TextView) view.findViewById(R.id.title);
			ImageThumbLayout fileTypeIcon = (ImageThumbLayout) view.findViewById(R.id.imageicon);
			ImageThumbLayout operationIcon = (ImageThumbLayout) view.findViewById(R.id.downloadicon);
			TextView progressText = (TextView) view.findViewById(R.id.txtProgressPercentage);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

			progressBar.setMax(100);
			progressBar.setProgress(percentage);

			try
			{
				// The title comes from the "data" object of the stored JSON. On a parse error the
				// exception is logged and the layout text stays.
				JSONObject object = new JSONObject(vo.getJsonObject()).getJSONObject("data");
				String fileTitle = object.getString("title");
				fileTitleText.setText(fileTitle);
			}
			catch (JSONException e)
			{
				Utils.logException(e, "", "");
			}

			fileTitleText.setTypeface(typeface);
			boolean isPaused = AppState.getInstance().getTaskQueue().getActiveTasks().containsKey(vo.getCid());
			boolean isQueued = AppState.getInstance().getTaskQueue().getQueuedTasks().containsKey(vo.getCid());

			// No icon is set for the file type
			if (vo.getType().equalsIgnoreCase("video"))
			{
			}
			else if (vo.getType().equalsIgnoreCase("audio"))
			{
			}

			// A percentage of -1 skips the size text. Sizes are bytes divided by 1,000,000: the
			// sent bytes come from the record and the total from the file's length on disk.
			if (percentage != -1)
			{
				File f = new File(vo.getFilePath());
				float currentSize = (float) ((float) vo.getBytes() / 1000000.0);
				float totalSize = (float) ((float) f.length() / 1000000.0);
				// BigDecimal.toPlainString avoids exponent form. A float of 0.0001 prints as
				// "1.0E-4" but becomes "0.00010", which the two-decimal cut turns into "0.00";
				// 1.234567 becomes "1.23".
				String downloadSizeString = new BigDecimal(currentSize + "").toPlainString();
				String totalSizeString = new BigDecimal(totalSize + "").toPlainString();
				// Keep at most two decimals
				String downloadedMessage = downloadSizeString.substring(0, Math.min(downloadSizeString.length(), downloadSizeString.lastIndexOf(".") + 3)) + "MB" + "/" + totalSizeString.substring(0, Math.min(totalSizeString.length(), totalSizeString.lastIndexOf(".") + 3)) + "MB";
				progressText.setText(downloadedMessage);
			}

			// A cid among the active tasks shows its percentage as primary progress with no
			// secondary.
			if (isPaused)
			{
				progressBar.setProgress(percentage);
				progressBar.setSecondaryProgress(0);
			}
			else
			{
				// Otherwise a 40 percent record that is not flagged draws primary 39 over
				// secondary 40. A flagged record that is not queued draws primary 0; a queued one
				// draws 39 and gets the queued label appended.
				if (!vo.isUploading())
					progressBar.setProgress(percentage - 1);
				else
				{
					if (!isQueued)
						progressBar.setProgress(0);
					else
					{
						progressBar.setProgress(percentage - 1);
						progressText.setText(progressText.getText() + " " + activity.getResources().getString(R.string.queued));
					}
				}
				progressBar.setSecondaryProgress(percentage);

				// At 100 percent the primary bar is filled completely, overriding the minus-one or
				// zero value set above.
				if (percentage == 100)
					progressBar.setProgress(percentage);
			}

			// Tapping a row opens the options dialog with the filter that matches this adapter's
			// mode.
			ClickBinder.bind(view, new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					switch(mode)
					{
					case 0:
						showOptionsDialog(vo, "uploading");
						break;

					case 1:
						showOptionsDialog(vo, "sent");
						break;

					case 2:
						showOptionsDialog(vo, "sent_but_failed");
						break;
					}
				}
			});

			return view;
		}
	}
}
