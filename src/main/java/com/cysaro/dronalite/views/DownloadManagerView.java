/*
 * Builds and runs a screen that lists content whose downloads are tracked in LocalDataStore, and
 * lets the user pause, resume or stop each one. Loading runs off the main thread:
 * LoadMyDownloadsTask or refresh fills allDownloads from the store, then on the UI thread copies
 * it into visibleDownloads, which the inner adapter reads to draw each row with its progress.
 * buildView must run before any load or refresh, because those touch listView, progressBar and
 * notFoundView, which initViews assigns. Tapping a row opens a dialog built by ContentActionsView
 * and handed this view; the package-level start, pause and stop methods update the store, files
 * and observers, then refresh the list.
 */
package com.cysaro.dronalite.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.SyncStateHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.icicipru.iSmartQuotes.R;

import dhq__.download.CacheManager;
import app.callbacks.FileDownloadListener;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;
import app.storage.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;

/**
 * DownloadManagerView - Screen shown to manage the downloads
 */
public class DownloadManagerView extends Observable implements View.OnClickListener, FileDownloadListener {
    /**
     * Screen-level spinner: made visible by initViews and onPreExecute, hidden by updateEmptyState
     * and onLoadFinished.
     */
    ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance; onLoadFinished sets it to true on both its
     * success and exception paths.
     */
    public static boolean dataLoaded;
    private Activity context;
    private View v;

    /**
     * Rows the adapter draws. refreshVisibleList rebuilds it from allDownloads on the UI thread,
     * and the stop and delete methods also remove entries from it directly.
     */
    private LinkedList<DataVO> visibleDownloads = new LinkedList<>();
    /**
     * Result of the last store query, written by loadDownloadedItems on a worker thread; refresh
     * uses its size to decide whether to query again.
     */
    private LinkedList<DataVO> allDownloads = new LinkedList<DataVO>();
    /**
     * refresh sets this to 0 and then 1 around a reload, and onLoadFinished adds one more;
     * onLoadFinished shows the not-found text once it reaches 2.
     */
    private int loadCount = 0;
    /**
     * Holds only the most recent task started by loadDownloads, so cancelLoading can reach it.
     */
    public LoadMyDownloadsTask loadTask = null;
    private Typeface lightTypeface;
    private Typeface condensedLightTypeface;
    private Typeface condensedBoldTypeface;
    private SharedPreferences preferences;
    private SharedPreferences videoPreferences;
    /**
     * With the three-argument constructor this holds the same object as videoPreferences; with the
     * two-argument one both stay null.
     */
    private SharedPreferences audioPreferences;
    private TextView notFoundView;
    private Typeface regularTypeface;
    ImageView backButton;
    private ListView listView;

    /**
     * Leaves videoPreferences and audioPreferences null, and startDownload passes those fields on
     * to Utils.getDownloadOnCellular for video and audio items.
     */
    public DownloadManagerView(Activity context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    /**
     * Audio and video downloads read their cellular setting from the same preferences object,
     * because audioPreferences is set to videoPreferences.
     */
    public DownloadManagerView(Activity context, SharedPreferences preferences, SharedPreferences videoPreferences) {
        this.context = context;
        this.preferences = preferences;
        this.videoPreferences = videoPreferences;
        audioPreferences = videoPreferences;
    }

    /**
     * Loads the four fonts, inflates the layout into v and wires the child views. Any exception is
     * logged and swallowed, so callers get no signal when the build fails.
     */
    public void buildView(int layoutID) {
        try {
            lightTypeface = Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf");
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");
            condensedBoldTypeface = Typeface.createFromAsset(context.getAssets(), "robotocondensedbold.ttf");
            condensedLightTypeface = Typeface.createFromAsset(context.getAssets(), "roboto_condensed_light.ttf");
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // If no inflater is returned, v stays null and initViews fails on its first lookup,
            // which its own catch logs.
            if (inflater != null) {
                v = inflater.inflate(layoutID, null);
            }
            // Must come after the font loading above, because initViews applies those typefaces to
            // its views.
            initViews();
        } catch (Exception e) {
            logError(e, "Build View");
        }
    }

    /**
     * Reloads the data from the database when forced or when downloads are listed, then updates the list.
     */
    public void refresh(final boolean forceRefresh) {
        // AsyncTask.execute runs the Runnable on AsyncTask's serial executor, which keeps the
        // store queries off the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A reload happens when forced or when items are already loaded. For example,
                    // refresh(false) with an empty allDownloads skips the query and only updates
                    // the empty state and the adapter.
                    final boolean reloaded = forceRefresh || allDownloads.size() > 0;
                    if (reloaded) {
                        // loadCount ends at 1 after a successful reload, whatever value it held
                        // before.
                        loadCount = 0;
                        loadDownloadedItems();
                        loadCount++;
                    }


                    // The list and the other views may only be touched on the UI thread, so the
                    // copy and the adapter work are posted there.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (reloaded) {
                                    // The visible list is rebuilt only after a reload; otherwise
                                    // entries already removed from visibleDownloads stay removed.
                                    refreshVisibleList();
                                }
                                updateEmptyState();

                                // Creates the adapter if the list has none; otherwise it tells the
                                // existing adapter to redraw from visibleDownloads.
                                if (listView.getAdapter() == null) {
                                    listView.setAdapter(new ListAdapter2(context));
                                } else {
                                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                Utils.logException(e, "notifyAdapter-> Run()", "DownloadManagerView");
                            }
                        }
                    });
                } catch (Exception e) {
                    // If the background step throws, the adapter is still notified on the UI
                    // thread, so the list redraws from whatever visibleDownloads holds.
                    Utils.logException(e, "run", "DownloadManagerView");
                    // Fallback
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listView.getAdapter() != null) {
                                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Notifies the manager to remove the content from the downloadmanager.
     */
    public void onContentDeleted(String contentID) {
        // Removes entries whose cid matches contentID, ignoring case, from visibleDownloads only;
        // allDownloads is left as it is. A null contentID or an empty list skips the removal, but
        // the adapter is still created or notified.
        try {
            if (visibleDownloads.size() > 0) {
                if (contentID != null) {
                    for (int i = 0; i < visibleDownloads.size(); i++) {
                        DataVO data = visibleDownloads.get(i);
                        // getCid is called on every row, so a row with a null cid throws here, and
                        // the catch below logs the exception.
                        if (data.getCid().equalsIgnoreCase(contentID)) {
                            visibleDownloads.remove(i);
                        }
                    }
                }
            }
            if (listView.getAdapter() == null) {
                listView.setAdapter(new ListAdapter2(context));
            } else {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }

        } catch (Exception e) {
            logError(e, "notifyAdapterAfterContentDelete");
        }
    }

    /**
     * Returns the inflated root, which is null before buildView runs or when inflation failed.
     */
    public View getView2() {
        return v;
    }

    /**
     * Looks up the child views, applies the header colour and style from the app metadata, binds
     * the adapter and sets up the one-time training overlay. Errors are logged, not thrown.
     */
    @SuppressLint("NewApi")
    private void initViews() {
        try {
            backButton = (ImageView) v.findViewById(R.id.back);
            listView = (ListView) v.findViewById(R.id.listView);
            TextView header = (TextView) v.findViewById(R.id.category_name);
            notFoundView = (TextView) v.findViewById(R.id.notfound);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBarDownloads);
            final RelativeLayout btnBack = (RelativeLayout) v.findViewById(R.id.back_section);
            final RelativeLayout overlaySection = (RelativeLayout) v.findViewById(R.id.overlayTrainingScreen);
            RelativeLayout btnGotIt = (RelativeLayout) v.findViewById(R.id.btnGotIt);
            TextView txtMyDownloadDetails = (TextView) v.findViewById(R.id.txtMyDownloadDescription);
            TextView txtDeleteDetails = (TextView) v.findViewById(R.id.txtDeleteDescription);
            TextView txtCommentDetails = (TextView) v.findViewById(R.id.txtCommentDescription);
            TextView txtGotIt = (TextView) v.findViewById(R.id.txtGotIt);
            Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

            header.setText(context.getResources().getString(R.string.download_manager));
            // The spinner stays visible until a load finishes or updateEmptyState runs.
            progressBar.setVisibility(View.VISIBLE);
            btnBack.setBackgroundResource(R.drawable.button_pressed);
            header.setTypeface(condensedBoldTypeface);
            notFoundView.setTypeface(lightTypeface);
            ClickBinder.bind(btnBack, this);
            AppVO applicationVO = AppState.getInstance().getMeta().getApplicationVO();
            // The header colour is stored without its leading '#', so "1a2b3c" becomes "#1a2b3c".
            // Null, empty and the literal text "null" keep the layout's colour; Color.parseColor
            // throws on malformed input, and the outer catch logs it.
            if (applicationVO.getHeaderColor() != null && !applicationVO.getHeaderColor().equals("") && !applicationVO.getHeaderColor().equalsIgnoreCase("null")) {
                toolbar.setBackgroundColor(Color.parseColor("#" + applicationVO.getHeaderColor()));
            }

            // A "DARK" header style, in any letter case, switches the back icon and title text to
            // their white resources.
            if (applicationVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
                backButton.setImageResource(R.drawable.app_back_icon_white);
                header.setTextColor(context.getResources().getColor(R.color.white));
            }


            // The adapter is bound before any data loads, so the list shows zero rows until a load
            // fills visibleDownloads.
            listView.setAdapter(new ListAdapter2(context));
            txtMyDownloadDetails.setTypeface(condensedLightTypeface);
            txtDeleteDetails.setTypeface(condensedLightTypeface);
            txtCommentDetails.setTypeface(condensedLightTypeface);
            txtGotIt.setTypeface(regularTypeface);

            // The training overlay appears only while AppState reports premium.
            if (AppState.getInstance().isPremium()) {
                overlaySection.setVisibility(View.VISIBLE);
            }

            // The overlay swallows all touches while it is shown
            overlaySection.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Dismissing the overlay also clears the premium flag, so the next initViews run does
            // not show it again.
            ClickBinder.bind(btnGotIt, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        overlaySection.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_stop);
                        overlaySection.setAnimation(animation);
                        AppState.getInstance().setPremium(false);
                    } catch (Exception e) {
                        logError(e, "initializeVariables onclick");
                    }
                }
            });


        } catch (Exception e) {
            Utils.logException(e, "initializeVariables", "DownloadManagerView");
        }
    }

    /**
     * Each call starts a new task on the thread pool and replaces loadTask, so cancelLoading
     * reaches only the latest task.
     */
    public void loadDownloads() {
        loadTask = new LoadMyDownloadsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * AsyncTask for loading data from the database, so that the main UI thread does not suffer from the
     * loading time.
     */
    public class LoadMyDownloadsTask extends AsyncTask<String, String, String> {
        /**
         * The private constructor means instances come only from loadDownloads in the outer class.
         */
        private LoadMyDownloadsTask() {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread once doInBackground returns.
            onLoadFinished(result);
        }

        @Override
        protected void onPreExecute() {
            try {
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                logError(e, "LoadMyDownloadsTask");
            }
        }

        @Override
        protected String doInBackground(String... uri) {

            // Runs on a worker thread; the uri arguments are passed through unused.
            return loadInBackground(uri);
        }

        /**
         * Errors from the store query are logged, and the method always returns an empty string,
         * which onLoadFinished ignores.
         */
        protected String loadInBackground(String... params) {
            try {
                loadDownloadedItems();

            } catch (Exception e) {
                logError(e, "LoadMyDownloadsTask");
            }

            String string = "";

            return string;
        }

        /**
         * Hides the spinner, copies the loaded items into the visible list and sets the empty
         * state. It then calls refresh(false), which queries the store again in the background
         * whenever allDownloads has items.
         */
        protected void onLoadFinished(String result) {
            super.onPostExecute(result);
            try {
                progressBar.setVisibility(View.GONE);

                refreshVisibleList();

                updateEmptyState();
                refresh(false);
                if (visibleDownloads.size() > 0) {
                    notFoundView.setVisibility(View.GONE);
                }

                loadCount++;
                // The not-found text is shown when the list is empty, and also whenever loadCount
                // has reached 2, whatever the list size.
                if (visibleDownloads.size() == 0 || (loadCount >= 2)) {
                    notFoundView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
                // Set on both paths, so callers can rely on it once any load attempt has finished.
                dataLoaded = true;
            } catch (Exception e) {
                logError(e, "LoadMyDownloadsTask");
                dataLoaded = true;
            }
        }
    }

    /**
     * Asks the store for the ids of downloading videos and keeps each item only when its cid
     * exists in both the "data" and "video_downloading_table" tables. allDownloads is cleared
     * first, so it is replaced rather than appended to; an empty id list leaves it empty.
     */
    private void loadDownloadedItems() {
        ArrayList<String> downloadingVideosCID = LocalDataStore.getInstance().getDownloadingVideoIds();
        allDownloads.clear();
        for (int i = 0; i < downloadingVideosCID.size(); i++) {
            String cid = downloadingVideosCID.get(i);
            DataVO vo = LocalDataStore.getInstance().getDataByCid(cid);
            if (LocalDataStore.getInstance().existsInTable(cid, "data", "_cid")
                    && LocalDataStore.getInstance().existsInTable(cid, "video_downloading_table", "_videocid")) {
                allDownloads.add(vo);
            }
        }
    }

    /**
     * Replaces the visible rows with the last loaded set; the adapter shows the change only after
     * it is notified.
     */
    private void refreshVisibleList() {
        visibleDownloads.clear();
        visibleDownloads.addAll(allDownloads);
    }

    /**
     * Passes true, so a task thread already running doInBackground may be interrupted.
     */
    public void cancelLoading() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Drops every registered observer, registers the one that Utils.addDownloadObserver supplies
     * for this cid, then broadcasts "paused". A download task id of 0 counts as no task, so
     * nothing is removed from CacheManager.
     */
    void onDownloadPaused(String cid) {
        deleteObservers();
        Utils.addDownloadObserver(this, cid);
        setChanged();
        // hasChanged is always true right after setChanged, so observers are always notified, and
        // notifyObservers clears the flag again.
        if (hasChanged()) {
            notifyObservers("paused");
        }
        int downloadId = LocalDataStore.getInstance().getDownloadTaskId(cid);
        if (downloadId != 0) {
            CacheManager.getInstance().remove(downloadId);
        }
    }

    /**
     * Writes the current percentage back with a downloading flag of "false", notifies observers,
     * then forces a reload so the row redraws in its paused state.
     */
    void pauseDownload(DataVO data) {
        int percentage = LocalDataStore.getInstance().getDownloadPercentage(data.getCid());
        LocalDataStore.getInstance().updateDownloadProgress(data.getCid(), "" + percentage, "false");
        onDownloadPaused(data.getCid());

        refresh(true);
    }


    /**
     * Same as pauseDownload's store update but with "true". It runs just before each
     * Utils.startDownload call, so the reload reflects the new state.
     */
    private void markAsDownloading(DataVO data) {
        int percentage = LocalDataStore.getInstance().getDownloadPercentage(data.getCid());
        LocalDataStore.getInstance().updateDownloadProgress(data.getCid(), "" + percentage, "true");
        refresh(true);
    }


    /**
     * Needs a network connection, otherwise a toast is shown. Types match ignoring case: "v"
     * passes the stored chunk index, "AUDIO" the content URL and "pdf" the audio URL. For video
     * and audio, when cellular downloads are off and Wi-Fi is not connected, a notification is
     * sent instead of starting; any other type does nothing.
     */
    void startDownload(DataVO data) {
        boolean isOnline = Utils.isNetworkAvailable(context);
        if (isOnline) {
            if (data.getType().equalsIgnoreCase("v")) {
                boolean blDownloadFromCellular = Utils.getDownloadOnCellular(context, videoPreferences);
                if (!blDownloadFromCellular) {
                    Utils.logWithLevel("e","Download Manager","Inside don't download from Cellular");
                    boolean isWifiOnline = Utils.isWifiConnected(context);
                    if (isWifiOnline) {
                        Utils.logWithLevel("e","Download Manager","Inside Wifi Online");
                        markAsDownloading(data);
                        Utils.startDownload(LocalDataStore.getInstance().getChunkIndex(data.getCid()), data.getCid(), data, context, null, 3);

                    } else {
                        NotificationHelper.sendNotification(context, context.getResources().getString(R.string.msgbox_title_Info),
                                context.getResources().getString(R.string.go_to_settings_message), 179, 0, false, "");
                    }
                } else {
                    markAsDownloading(data);
                    Utils.startDownload(LocalDataStore.getInstance().getChunkIndex(data.getCid()), data.getCid(), data, context, null, 3);
                }
            } else if (data.getType().equalsIgnoreCase("AUDIO")) {
                boolean blDownloadFromCellular = Utils.getDownloadOnCellular(context, audioPreferences);
                if (!blDownloadFromCellular) {
                    boolean isWifiOnline = Utils.isWifiConnected(context);
                    if (isWifiOnline) {
                        markAsDownloading(data);
                        Utils.startDownload(data.getContentUrl(), data.getCid(), data, context, null, 3);
                    } else {
                        NotificationHelper.sendNotification(context, context.getResources().getString(R.string.msgbox_title_Info),
                                context.getResources().getString(R.string.go_to_settings_message), 179, 0, false, "");
                    }
                } else {
                    markAsDownloading(data);
                    Utils.startDownload(data.getContentUrl(), data.getCid(), data, context, null, 3);
                }
            } else if (data.getType().equalsIgnoreCase("pdf")) {
                // Only the pdf branch has its own catch; errors in the other branches propagate to
                // the caller.
                try {
                    Utils.logWithLevel("e","Download Manager","Inside download for other section");
                    markAsDownloading(data);
                    Utils.startDownload(data.getAudioUrl(), data.getCid(), data, context,
                            null, 3);
                } catch (Exception e) {
                    logError(e, "ListAdapter:pdf");
                }
            }

        } else {
            Toast.makeText(context, context.getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Removes the downloading row and the matching files under both the external and the internal
     * "dhq" folders, passing deleteCompleteTask through to Utils.deleteMatchingFiles. Unlike
     * stopDownload it keeps the "data" row, contacts no server and does not refresh the list.
     */
    public void stopDownloadSilently(DataVO data, boolean deleteCompleteTask) {

        try {
            LocalDataStore.getInstance().deleteEntry(data.getCid(), "video_downloading_table", "_videocid");

            File folder = new File(AppConfig.externalStorageDir + "/dhq");
            Utils.deleteMatchingFiles(folder, deleteCompleteTask, data.getCid());

            folder = new File(context.getFilesDir(), "/dhq");
            Utils.deleteMatchingFiles(folder, deleteCompleteTask, data.getCid());
            // LinkedList.remove(Object) removes only the first entry equal to data under DataVO's
            // equals.
            visibleDownloads.remove(data);
            onDownloadPaused(data.getCid());

        } catch (Exception e) {
            logError(e, "stopDownloadWithoutUIChange");
        }
    }


    /**
     * Like stopDownloadSilently with complete deletion. It then refreshes, notifies observers, and
     * calls deleteDownload to tell the server and remove the item's local rows.
     */
    void stopDownload(DataVO data) {

        try {
            LocalDataStore.getInstance().deleteEntry(data.getCid(), "video_downloading_table", "_videocid");

            File folder = new File(AppConfig.externalStorageDir + "/dhq");
            Utils.deleteMatchingFiles(folder, true, data.getCid());

            folder = new File(context.getFilesDir(), "/dhq");
            Utils.deleteMatchingFiles(folder, true, data.getCid());
            visibleDownloads.remove(data);

            // refresh only schedules its work on another thread, so this call returns before any
            // reload or redraw has happened.
            refresh(false);
            onDownloadPaused(data.getCid());

            deleteDownload(data);


        } catch (Exception e) {
            logError(e, "stopDownload");
        }
    }

    /**
     * These listener callbacks are empty, so download events reaching this object through the
     * listener interface change nothing on screen.
     */
    @Override
    public void onFileDownloadStarted() {

    }

    @Override
    public void onFileDownloadCancel() {

    }

    @Override
    public void onFileDownloadComplete(Integer idx, Context context, String cid) {

    }


    /**
     * Draws one row per visibleDownloads entry, reading the live percentage and sync state from
     * the store for each row on every getView call.
     */
    private class ListAdapter2 extends BaseAdapter {

        LayoutInflater inflater;
        private Context context;
        /**
         * Overwritten for each row in getView; it holds only the state of the last row drawn.
         */
        boolean isDownloading;

        ListAdapter2(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * Every path returns visibleDownloads.size().
         */
        @Override
        public int getCount() {
            try {
                if (visibleDownloads.size() == 0) {
                    return visibleDownloads.size();
                } else if (loadCount < 1) {
                }
            } catch (Exception e) {
                logError(e, "ListAdapter");
            }
            return visibleDownloads.size();
        }

        @Override
        public Object getItem(int position) {
            return visibleDownloads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever rows are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {

                // A position outside the list throws here; the catch then returns convertView, or
                // a blank view when convertView is null.
                final DataVO dataVO = visibleDownloads.get(position);

                // Current download progress
                int percentage = LocalDataStore.getInstance().getDownloadPercentage(dataVO.getCid());

                // A new row is inflated on every call; convertView is used only as the fallback
                // when this fails.
                view = inflater.inflate(R.layout.videodownloadinflator, parent, false);

                TextView title = (TextView) view.findViewById(R.id.title);
                TextView hoursAgo = (TextView) view.findViewById(R.id.hoursAgo);
                TextView type = (TextView) view.findViewById(R.id.type);
                TextView detail = (TextView) view.findViewById(R.id.detail);
                TextView progressPercentage = (TextView) view.findViewById(R.id.txtProgressPercentage);
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
                View verticalColorStrip = view.findViewById(R.id.verticalColorStrip);
                final RelativeLayout progressPercentSection = (RelativeLayout) view.findViewById(R.id.progressPercentSection);

                // Set the data to the progress bar
                progressBar.setMax(100);
                progressBar.setProgress(percentage);

                String typeStr = "";
                title.setText(Utils.decodeUnicodeEscapes(dataVO.getTitle()));

                // The type is upper-cased before valueOf, so "pdf" maps to PDF. An unknown type
                // makes valueOf throw IllegalArgumentException, and the rest of the row is skipped
                // by the catch.
                Utils.TypeEnumaration enumaration = Utils.TypeEnumaration.valueOf(dataVO.getType().toUpperCase());
                switch (enumaration) {
                    case S:
                        typeStr = context.getResources().getString(R.string.survey);
                        break;

                    case Q:
                        typeStr = context.getResources().getString(R.string.quiz);
                        break;

                    case AUDIO:
                        typeStr = context.getResources().getString(R.string.audio);
                        break;

                    case V:
                        typeStr = context.getResources().getString(R.string.video);
                        break;

                    case IG:
                        typeStr = context.getResources().getString(R.string.image_gallery);
                        break;

                    case P:
                        typeStr = context.getResources().getString(R.string.presentation);
                        break;

                    case PDF:
                        typeStr = context.getResources().getString(R.string.pdf);
                        break;

                    case N:
                        typeStr = context.getResources().getString(R.string.newsletter);
                        break;

                    case ARTICLE:
                        typeStr = context.getResources().getString(R.string.article);
                        break;
                    case EMBED:
                        typeStr = context.getResources().getString(R.string.embed);
                        break;
                    case FORM:
                        typeStr = context.getResources().getString(R.string.form);
                        break;
                    default:
                        break;
                }

                // Enum values without a case here leave the label empty, so the row shows just " :
                // ".
                type.setText(typeStr + " : ");
                hoursAgo.setText(Utils.getTimeAgo(context, dataVO.getContent_downloaddate()));

                // Extra info is shown only when it is non-null, non-empty, and not "NA" or "null"
                // in any case.
                if (dataVO.getInfo() != null && !dataVO.getInfo().equals("") && !dataVO.getInfo().equalsIgnoreCase("NA") && !dataVO.getInfo().equalsIgnoreCase("null")) {

                    String decoded = Utils.decodeUnicodeEscapes(dataVO.getInfo());
                    detail.setText(decoded);
                }

                title.setTypeface(condensedBoldTypeface);
                progressPercentage.setTypeface(lightTypeface);
                type.setTypeface(regularTypeface);
                hoursAgo.setTypeface(lightTypeface);
                detail.setTypeface(lightTypeface);


                isDownloading = SyncStateHelper.isSynced(dataVO.getCid());
                boolean isQueued = SyncStateHelper.isQueued(dataVO.getCid());

                // A percentage of -1 leaves the text from the layout. At 100 the progress is
                // cleared and the percent section hidden.
                if (percentage != -1) {
                    progressPercentage.setText(percentage + "%");
                    if (percentage == 100) {
                        progressBar.setProgress(0);
                        verticalColorStrip.setBackgroundColor(Color.parseColor("#0099dd"));
                        progressBar.setSecondaryProgress(0);
                        progressPercentSection.setVisibility(View.GONE);
                    }

                }


                // Rows not syncing and not complete get the same colours and a cleared primary bar
                // in every branch; only queued rows replace the percent with the queued text.
                // Example: 40 gives primary 0, secondary 40 and the text "40%".
                if (!isDownloading && percentage != 100) {
                    // Mark it as download paused
                    boolean isVideoDownloading = LocalDataStore.getInstance().isVideoDownloading(dataVO.getCid());
                    if (!isVideoDownloading) {
                        progressBar.setProgress(0);
                        verticalColorStrip.setBackgroundColor(Color.parseColor("#df273b"));
                        progressPercentSection.setBackgroundColor(Color.parseColor("#ffe8eb"));
                    } else {
                        if (!isQueued) {
                            progressBar.setProgress(0);
                            verticalColorStrip.setBackgroundColor(Color.parseColor("#df273b"));
                            progressPercentSection.setBackgroundColor(Color.parseColor("#ffe8eb"));
                        } else {
                            progressBar.setProgress(0);
                            verticalColorStrip.setBackgroundColor(Color.parseColor("#df273b"));
                            progressPercentSection.setBackgroundColor(Color.parseColor("#ffe8eb"));
                            progressPercentage.setText(context.getResources().getString(R.string.queued));
                        }
                    }
                    progressBar.setSecondaryProgress(percentage);

                } else {
                    // An active, incomplete row shows its percentage on the primary bar with the
                    // secondary cleared, e.g. 40 fills the primary bar to 40 of 100.
                    if (percentage == 100) {
                        // do nothing
                    } else {
                        progressBar.setProgress(percentage);
                        progressBar.setSecondaryProgress(0  );
                        verticalColorStrip.setBackgroundColor(context.getResources().getColor(R.color.survey_verticle_strip));
                        progressPercentSection.setBackgroundColor(Color.parseColor("#fff7d2"));
                    }
                }

                // The percent section and the whole row both open the same pause/resume dialog.
                ClickBinder.bind(progressPercentSection, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContent(dataVO, false);
                    }
                });
                view.setBackgroundResource(R.drawable.button_pressed);
                ClickBinder.bind(view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContent(dataVO, false);
                    }
                });

            } catch (Exception e) {
                logError(e, "ListAdapter");
            }

            // Never returns null; when the view is still null, a blank View stands in so the
            // ListView does not fail.
            if (view != null) {
                return view;
            } else {
                Utils.logWithLevel("e", "DownloadManagerView", "getView() returning null view");
                view = new View(context);
            }

            return view;
        }
    }


    /**
     * Posts a delete request built for this cid, removes the saved download and the "data" row
     * from the store, then sends the "Update_DownloadMAnager" local broadcast.
     */
    private void deleteDownload(DataVO dataVO) {
        String taskInput = Utils.buildDeleteContentJson(context, dataVO.getCid());
        Utils.postData(context, "downloadContentDelete", taskInput, "ContentDownload.aspx", 276);
        LocalDataStore.getInstance().deleteSavedDownload(dataVO.getCid());
        String cid = dataVO.getCid();
        LocalDataStore db = LocalDataStore.getInstance();
        db.deleteEntry(cid, "data", "_cid");
        Utils.sendLocalBroadcast("Update_DownloadMAnager", context, (Bundle) null);
    }

    /**
     * With isQuiz false it only shows the action dialog. With true it stores the item in AppState,
     * saves search preferences and opens the content through Utils. Inside this class it is only
     * called with false.
     */
    public void openContent(DataVO dataVO, boolean isQuiz) {
        try {
            if (!isQuiz) {
                showPauseResumeDialog(dataVO);
            } else {
                AppState.getInstance().setUrl(dataVO.getCid());
                AppState.getInstance().setCurrentData(dataVO);
                AppState.getInstance().setHidden(true);
                Utils.saveSearchPreferences(context, preferences, dataVO.getCid(), "", -1, null);
                Utils.openContent(null, dataVO, 0, context, false);


            }
        } catch (Exception e) {
            logError(e, "openContent");
        }

    }
    /**
     * FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it. Android
     * requires requestWindowFeature to run before setContentView, which is why the title is
     * removed first.
     */
    private void showPauseResumeDialog(DataVO dataVO) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The action view gets this manager, the dialog and the item, so its controls can reach
        // this view and close the dialog.
        ContentActionsView contentActionsView = new ContentActionsView(context, this, dialog, dataVO, null, null);
        contentActionsView.buildView(R.layout.videopauseresume);
        dialog.setContentView(contentActionsView.getRootView());
        dialog.show();
    }

    /**
     * Only the back section is handled; it finishes the host activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_section:
                closeScreen();
                break;

        }
    }

    private void closeScreen() {
        context.finish();
    }

    private void logError(Exception e, String caller) {
        Utils.logException(e, caller, "DownloadManagerView");
    }

    /**
     * Hides the screen spinner and shows the not-found text exactly when no rows are visible.
     */
    private void updateEmptyState() {
        progressBar.setVisibility(View.GONE);
        if (visibleDownloads.size() > 0) {
            notFoundView.setVisibility(View.GONE);
        } else {
            notFoundView.setVisibility(View.VISIBLE);

        }
    }
}
