/*
 * Lists the uploads still pending, one row per content id whose stored percentage is below 100,
 * and opens an options dialog when a row is tapped. inflateLayout must run first: it loads the
 * font, inflates the root view and sets the adapter, which collects the pending ids once from
 * LocalDataStore. Each row reads its record fresh from LocalDataStore by id, so markUploading and
 * markNotUploading only need to save the record and refresh. Pause and stop are sent as "paused"
 * or "stop" through java.util.Observable to the observers set up by Utils.addUploadObserver for
 * that content id.
 */
package com.cysaro.dronalite.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.queueTasks.UploadManager;
import com.cysaro.dronalite.vo.UploadedVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;
import app.db.LocalDataStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class InProgressView extends Observable implements View.OnClickListener
{
	private ListView listView;
	private Activity activity;
	private View rootView;
	/**
	 * Content ids backing the adapter. loadPendingIds fills it; removeUpload shrinks it, and so
	 * does getView when a row turns out finished or has an empty id.
	 */
	private ArrayList<String> pendingIds = new ArrayList<>();
	private TextView notFoundView;
	private Typeface typeface;
	ImageView backButton;

	public InProgressView(Activity activity)
	{
		this.activity = activity;
	}
	
	public void inflateLayout(int layoutId)
	{
		// Loaded before initViews, because initViews applies this typeface to the header and the
		// empty-list text.
		typeface = Typeface.createFromAsset(activity.getAssets(), "myriad.otf");
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (RelativeLayout) inflater.inflate(layoutId, null);
		
		initViews();
	}
	
	/**
	 * Works only after inflateLayout has set an adapter; before that listView is null.
	 */
	public void refreshList()
	{
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
	}
	
	public View getRootView()
	{
		return rootView;
	}

	private void initViews()
	{
		backButton = (ImageView) rootView.findViewById(R.id.back);
		listView = (ListView) rootView.findViewById(R.id.listView);
		TextView categoryName = (TextView) rootView.findViewById(R.id.categoryname);
		notFoundView = (TextView) rootView.findViewById(R.id.notfound);
		RelativeLayout topBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
		
		backButton.setScaleType(ImageView.ScaleType.FIT_START);
		Utils.adjustLayoutHeight(topBar, activity);

		categoryName.setTypeface(typeface);
		notFoundView.setTypeface(typeface);

		categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getPageSize());
		notFoundView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getPageSize());
		ClickBinder.bind(backButton, this);
		notFoundView.setText(activity.getResources().getString(R.string.no_uploads));
		categoryName.setText(activity.getResources().getString(R.string.upload_manager));

		// The ids must be loaded before the adapter is set, since the adapter's getCount reads
		// pendingIds directly.
		loadPendingIds();
		listView.setAdapter(new InProgressAdapter(activity));
	}

	private void loadPendingIds()
	{
		ArrayList<UploadedVO> uploadedList = LocalDataStore.getInstance().getUploadedList();

		for (int i = 0; i < uploadedList.size(); i++)
		{
			UploadedVO vo = uploadedList.get(i);
			
			// Keeps records below 100 percent that have a non-empty cid; for example 40 and -1
			// both qualify, but 100 does not.
			if (vo.getPercentage() < 100 && !vo.getCid().equals(""))
				pendingIds.add(vo.getCid());
		}
	}

	/**
	 * Clearing observers first drops any left from earlier calls, so notifyObservers reaches only
	 * those present after Utils.addUploadObserver runs for this id. setChanged is required, or
	 * notifyObservers sends nothing.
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
	 * Flags the stored record as uploading before queuing it with UploadManager, passing the
	 * record's percentage along with its cid.
	 */
	public void resumeUpload(final UploadedVO uploadingItem)
	{
		markUploading(uploadingItem);
		UploadManager uploadManager = new UploadManager(activity);

		if (LocalDataStore.getInstance().getSecuritySetting(AppState.getInstance().getDeviceId(activity)))
			uploadManager.queueDownload(null, uploadingItem.getCid(), uploadingItem.getPercentage(), app.storage.AppConfig.getServerBaseUrl() + "interface/MultipartUpload.aspx", uploadingItem);
		else
			uploadManager.queueDownload(null, uploadingItem.getCid(), uploadingItem.getPercentage(), app.storage.AppConfig.getServerBaseUrl() + "interface/MultipartUpload.aspx", uploadingItem);
	}

	public void markNotUploading(final UploadedVO uploadingFile)
	{		
		// Only the argument's cid is used; the flag is set on the stored copy, so every other
		// field comes from LocalDataStore.
		UploadedVO uploading = LocalDataStore.getInstance().getUploadedVO(uploadingFile.getCid());
		uploading.setUploading(false);
		LocalDataStore.getInstance().saveUploadingFile(uploading);
		refreshList();
	}

	public void markUploading(final UploadedVO uploadingFile)
	{
		UploadedVO uploading = LocalDataStore.getInstance().getUploadedVO(uploadingFile.getCid());
		uploading.setUploading(true);
		LocalDataStore.getInstance().saveUploadingFile(uploading);
		refreshList();
	}

	public void removeUpload(final UploadedVO uploadingFile)
	{
		LocalDataStore.getInstance().deleteEntry(uploadingFile.getCid(), "file_uploading_table", "_cid");
		pendingIds.remove(uploadingFile.getCid());
		// Sets a new adapter instead of notifying, so the list redraws from the trimmed
		// pendingIds; stopUpload then sends "stop" for this cid.
		listView.setAdapter(new InProgressAdapter(activity));
		stopUpload(uploadingFile.getCid());
	}

	private void showOptionsDialog(final UploadedVO vo)
	{
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window pass to the windows behind
		// it.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ContentActionsView options = new ContentActionsView(activity, this, dialog, null, vo, null);
		options.buildView(R.layout.videopauseresume);
		dialog.setContentView(options.getRootView());
		dialog.show();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			closeScreen();
			break;
		}
	}
	
	private void closeScreen()
	{
		activity.finish();
	}
	
	private class InProgressAdapter extends BaseAdapter
	{
		/**
		 * Each getView call sets this to whether the item's cid is among the task queue's active
		 * tasks.
		 */
		boolean isPaused;
		LayoutInflater inflater;

		public InProgressAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// Also toggles the "no uploads" text, so its visibility is updated whenever the list
			// asks for the count.
			if (pendingIds.size() == 0)
				notFoundView.setVisibility(View.VISIBLE);
			else
				notFoundView.setVisibility(View.GONE);

			return pendingIds.size();
		}

		@Override
		public Object getItem(int i)
		{
			return null;
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent)
		{
			String id = pendingIds.get(i);
			final UploadedVO vo = LocalDataStore.getInstance().getUploadedVO(id);			
			final int percentage = vo.getPercentage();
			// Every call inflates a fresh row; the passed view is not reused.
			view = inflater.inflate(R.layout.videodownloadinflator, parent, false);
			TextView titleText = (TextView) view.findViewById(R.id.title);
			ImageThumbLayout imageThumbLayout = (ImageThumbLayout) view.findViewById(R.id.imageicon);
			ImageThumbLayout downloadIcon = (ImageThumbLayout) view.findViewById(R.id.downloadicon);
			TextView progressText = (TextView) view
					.findViewById(R.id.txtProgressPercentage);
			ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.progressBar1);

			progressBar.setMax(100);
			progressBar.setProgress(percentage);

			// A record with an empty cid is dropped from pendingIds and the adapter is refreshed.
			if (vo.getCid().equals(""))
			{
				pendingIds.remove(id);
				notifyDataSetChanged();
			}

			try
			{
				// The title comes from the "data" object of the stored JSON. On a parse error the
				// exception is logged and the layout's default text stays.
				JSONObject jsonObj = new JSONObject(vo.getJsonObject()).getJSONObject("data");
				String title = jsonObj.getString("title");
				titleText.setText(title);
			}
			catch (JSONException e)
			{
				Utils.logException(e, "", "");
			}

			titleText.setTypeface(typeface);
			isPaused = AppState.getInstance().getTaskQueue().getActiveTasks().containsKey(vo.getCid());
			boolean isQueued = AppState.getInstance().getTaskQueue().getQueuedTasks().containsKey(vo.getCid());

			// No icon is set for the file type
			if (vo.getType().equalsIgnoreCase("video"))
			{
			}
			else if (vo.getType().equalsIgnoreCase("audio"))
			{
			}

			// A percentage of -1 skips the size text. Sizes are in megabytes (divided by
			// 1,000,000): the sent bytes come from the record and the total from the file's length
			// on disk.
			if (percentage != -1)
			{
				File f = new File(vo.getFilePath());
				float currentSize = (float) ((float) vo.getBytes() / 1000000.0);
				float totalSize = (float) ((float) f.length() / 1000000.0);
				// For example, 1,234,567 bytes gives "1.234567"; lastIndexOf(".") + 3 is 4, so it
				// is cut to "1.23". A total of "2.5" is shorter than 4 and kept whole, giving
				// "1.23MB/2.5MB".
				String downloadSizeString = (currentSize + "");
				String totalSizeString = (totalSize + "");
				// Keep at most two decimals
				String message = downloadSizeString.substring(0, Math.min(downloadSizeString.length(), downloadSizeString.lastIndexOf(".") + 3)) + "MB" + "/" + totalSizeString.substring(0, Math.min(totalSizeString.length(), totalSizeString.lastIndexOf(".") + 3)) + "MB";
				progressText.setText(message);

				// A finished upload is removed from pendingIds and the list is refreshed, so it
				// leaves this screen.
				if (percentage == 100)
				{
					pendingIds.remove(vo.getCid());
					notifyDataSetChanged();
				}
			}

			// When the cid is not an active task, a 40 percent record that is not flagged
			// uploading draws primary 39 over secondary 40. A flagged record that is not queued
			// draws primary 0; a queued one draws 39 and gets the queued label appended. An active
			// task draws primary 40 with no secondary.
			if (!isPaused)
			{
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
			}
			else
			{
				progressBar.setProgress(percentage);
				progressBar.setSecondaryProgress(0);
			}

			ClickBinder.bind(view, new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					showOptionsDialog(vo);
				}
			});
			return view;
		}
	}
}
