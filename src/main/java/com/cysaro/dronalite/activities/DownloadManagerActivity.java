/*
 * Shows one of four download or upload screens, chosen by the "type" string in the "bundle" extra
 * of the launching intent, and keeps it current through a local broadcast receiver. The receiver
 * is registered on each resume and removed on destroy, and it forwards refresh, delete and
 * new-content broadcasts to whichever view was built. On the download screen, the first
 * new-content broadcast starts a background thread that polls DownloadManagerView's static
 * dataLoaded flag. Once that flag is set, the thread refreshes the view on the UI thread and sets
 * this activity's own dataLoaded, so later new-content broadcasts are ignored.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.views.DownloadManagerView;
import com.cysaro.dronalite.views.InProgressView;
import com.cysaro.dronalite.views.UploadTabsView;
import com.cysaro.dronalite.views.UploadedContentsView;
import com.cysaro.dronalite.vo.AppVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;

public class DownloadManagerActivity extends AbstractAppPauseActivity {

    /**
     * Built once in onCreate and reused, so onLoadStarted can unregister the same instance before
     * registering it again.
     */
    private DownloadManagerActivity.UpdateReceiver updateReceiver;
    private DownloadManagerView downloadView;
    private InProgressView uploadView;
    private UploadedContentsView draftSentView;
    private UploadTabsView combinedUploadView;
    private static final String LOG_TAG = DownloadManagerActivity.class.getSimpleName();
    private JsonServices notificationService;
    SharedPreferences downloadOnCellularPrefs;
    private ImageView backButton;
    private Typeface robotoTypeface;
    private TextView categoryName;

    private RelativeLayout backSection;
    private Toolbar toolbar;
    /**
     * Created in onCreate but started only from the receiver; a Thread can run at most once, hence
     * the NEW-state check before start.
     */
    private Thread loaderThread;

    SharedPreferences pauseResumePrefs;
    /**
     * Becomes true on the UI thread after the poller's refresh; until then each new-content
     * broadcast reloads and refreshes the download view.
     */
    private boolean dataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            updateReceiver = new DownloadManagerActivity.UpdateReceiver();
            notificationService = new JsonServices(this);
            loaderThread = new Thread(dbCheckRunnable);

            // appVO is read only in the download branch, for the header colour and style.
            AppVO appVO = AppState.getInstance().getMeta().getApplicationVO();

            // Phones are locked to portrait; devices where the isTablet resource is true keep
            // their default orientation.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            AppUiUtils.applyStatusBarColor(this);

            // Callers must supply a Bundle under "bundle"; without it the outer catch logs the
            // exception and no content view is set.
            Bundle downloadIntent = getIntent().getExtras().getBundle("bundle");
            boolean isNotification = Boolean.valueOf(downloadIntent.getBoolean("notification"));
            // When the bundle's "notification" flag is true (absent counts as false), a status
            // notification is posted before the screen is built.
            if (isNotification) {
                NotificationHelper.sendNotification(this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.filr_uploadprogress), 11, 0, false, "");
            }
            // A null type, or a value that matches none of the branches below, leaves the activity
            // with no content view.
            String type = getIntent().getExtras().getBundle("bundle").getString("type");
            if(type!=null) {
                if (type.equalsIgnoreCase("download")) {

                    SharedPreferences prefs;
                    prefs = getSharedPreferences("cidInfoPref", MODE_PRIVATE);
                    downloadOnCellularPrefs = getSharedPreferences("download_on_cellular_info_pref", MODE_PRIVATE);

                    downloadView = new DownloadManagerView(this, prefs, downloadOnCellularPrefs);
                    downloadView.buildView(R.layout.downloadmanager_new);
                    setContentView(downloadView.getView2());

                    toolbar = (Toolbar) findViewById(R.id.toolbar);
                    setSupportActionBar(toolbar);

                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    backSection = (RelativeLayout) toolbar.findViewById(R.id.back_section);
                    // downloadView is passed as the click handler for the back section.
                    ClickBinder.bind(backSection,downloadView);

                    backSection.setBackgroundResource(R.drawable.button_pressed);
                    // The header colour is stored without the leading "#", so "1A2B3C" becomes
                    // "#1A2B3C"; an empty value or the literal "null" keeps the toolbar's layout
                    // colour.
                    if(appVO.getHeaderColor()!=null && !appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null"))
                        toolbar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
                    notificationService.startDataSync(this);
                    backButton = (ImageView) toolbar.findViewById(R.id.back);
                    categoryName = (TextView) toolbar.findViewById(R.id.category_name);
                    // A DARK header gets a white back icon and white title text.
                    if(appVO.getHeaderStyle().equalsIgnoreCase("DARK")){
                        backButton.setImageResource(R.drawable.app_back_icon_white);
                        categoryName.setTextColor(getResources().getColor(R.color.white));
                    }
                    robotoTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
                    categoryName.setTypeface(robotoTypeface);
                }
                //upload type content will be ture only when we pass the type upload through intent.
                else if (type.equalsIgnoreCase("upload")) {
                    uploadView = new InProgressView(this);
                    uploadView.inflateLayout(R.layout.downloadmanager_new);
                    setContentView(uploadView.getRootView());

                } else if (type.equalsIgnoreCase("draft") || type.equalsIgnoreCase("sent")||type.equalsIgnoreCase("sent_but_failed")) {
                    draftSentView = new UploadedContentsView(this,type);
                    draftSentView.loadLayout(R.layout.downloadmanager_new);
                    setContentView(draftSentView.getRootView());
                } else if (type.equalsIgnoreCase("upload_combined_all")) {
                    combinedUploadView = new UploadTabsView(this);
                    combinedUploadView.inflateLayout(R.layout.downloadmanager_new);
                    setContentView(combinedUploadView.getRootView());
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "onCreate", LOG_TAG);
        }
    }

    private void onLoadStarted() {
        IntentFilter intentFilter = new IntentFilter();
        // Five actions are registered; the receiver below acts on each by name and ignores
        // anything else.
        intentFilter.setPriority(1);
        intentFilter.addAction("Update_DownloadMAnager");
        intentFilter.addAction("Update_DnldMngr_with_newcntnts");
        intentFilter.addAction("Update_UploadMAnager");
        intentFilter.addAction("Update_DownloadMAnager_after_delete_content");
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.unregisterLocalReceiver(this, updateReceiver);
        Utils.registerLocalReceiver(this, intentFilter, updateReceiver);
    }

    @Override
	protected void onPause() {
        Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onResume; cancelLoading is called only when the
        // download view exists and has a load task.
        Utils.unregisterLocalReceiver(this, updateReceiver);
        if(downloadView!= null && downloadView.loadTask != null) {
            downloadView.cancelLoading();
        }
        super.onDestroy();
    }

    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("Update_DownloadMAnager")) {
                // downloadView is checked again inside the Runnable because the Runnable runs
                // later, on the UI thread.
                if (downloadView != null)
                    DownloadManagerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadView != null) {
                                downloadView.refresh(false);
                            }
                        }
                    });
            }else if(intent.getAction().equals("Update_DownloadMAnager_after_delete_content")) {
                // Expects a nested "bundle" holding "cidToDelete"; unlike the refresh branch, this
                // call is made directly in onReceive rather than posted to the UI thread.
                String cidToDelete = intent.getExtras().getBundle("bundle").getString("cidToDelete");
                if (downloadView != null) {
                    downloadView.onContentDeleted(cidToDelete);
                }
            }else if(intent.getAction().equals("Update_UploadMAnager")){
                // Only one of these three views is ever built, because onCreate picks one branch
                // per type, so at most one list is refreshed.
                if(uploadView!=null){
                    uploadView.refreshList();
                }else if(draftSentView!=null){
                    draftSentView.refreshList();
                }else if(combinedUploadView!=null){
                    combinedUploadView.refreshLists();
                }
            }
            // A separate if rather than an else-if; each broadcast carries one action, so only one
            // branch runs.
            if(intent.getAction().equals("Update_DnldMngr_with_newcntnts")){
                if(!dataLoaded)
                {


                    if(downloadView!=null){
                        downloadView.loadDownloads();
                    }

                    // A second broadcast that arrives before dataLoaded turns true finds the
                    // thread already started and does not start it again, which avoids
                    // IllegalThreadStateException.
                    if (loaderThread.getState() == Thread.State.NEW)
                        loaderThread.start();

                    // This immediate refresh shows what has loaded so far; the poller refreshes
                    // again once loading completes.
                    DownloadManagerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadView != null)
                                downloadView.refresh(true);
                        }
                    });

                }

            }

            if(intent.getAction().equals("finish_all_activities_close_app")){
                DownloadManagerActivity.this.finish();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // checkStoragePermission only calls finish(), so back closes the screen without calling
        // super.onBackPressed.
        checkStoragePermission();

    }
    private void checkStoragePermission() {
        finish();
    }

    @Override
    protected void onResume() {
        // Registers the receiver on every resume; onLoadStarted drops the earlier registration
        // first, so it is held once. It stays while paused and is removed in onDestroy.
        onLoadStarted();
        Utils.startAppTimer();
        pauseResumePrefs = getSharedPreferences(
                "pause_resume_info_Pref",
                MODE_PRIVATE);
        Utils.handleAppResume(DownloadManagerActivity.this,
                pauseResumePrefs);
        // The superclass call comes last, after the receiver is registered and the resume handling
        // has run.
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs on loaderThread, never on the UI thread, so the sleeps below do not block the screen.
     */
    public Runnable dbCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls until the download view has finished loading its data.
                while (!DownloadManagerView.dataLoaded) {
                {
                    try {
                        // Checks every 250 ms, so a load that takes 1 s is seen after about four
                        // checks.
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        // An interruption is logged and polling goes on; the loop ends only when
                        // the flag becomes true.
                        Utils.logException(e, "", "");
                    }
                }

                }

                DownloadManagerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (downloadView != null)
                                downloadView.refresh(true);
                            // Set only after the refresh has been requested, so the first
                            // completed load is shown before further new-content broadcasts are
                            // ignored.
                            dataLoaded = true;

                        } catch (Exception e) {
                            Utils.logException(e, "loadFromDbCheck-> Run()", "DownloadManagerActivity");
                        }
                    }
                });
            } catch (Exception e) {
                Utils.logException(e, "loadFromDbCheck", LOG_TAG);
            }

        }
    };
}
