/*
 * Shows an image file from the "path" extra in a zoomable view capped at 4x, under a top bar with
 * a back button. Tapping the image shows the bar and restarts a 3-second Timer that hides it
 * again; the timer's task switches to the UI thread to change the view. setTopBarVisible works
 * inverted: true hides the bar and false shows it. A finish receiver is registered on each resume
 * and unregistered in onDestroy, after any pending timer is cancelled.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.imageloader.ImageZoomView;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ImageZoomActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    private ImageZoomView zoomView;
    private RelativeLayout topBar;
    private ImageView backButton;
    private String imagePath;
    private Timer hideTimer;
    private TimerTask hideTask;
    /**
     * Delay in milliseconds between the last tap or creation and the top bar hiding.
     */
    private final long hideDelay = 3000;
    private FinishAllReceiver finishReceiver;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.getInstance().getMeta().getApplicationVO();
        AppUiUtils.applyStatusBarColor(ImageZoomActivity.this);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Extras are required; without "path", imagePath stays null and creating the File below
        // throws NullPointerException.
        if (getIntent().getExtras().containsKey("path")) {
            imagePath = getIntent().getExtras().get("path").toString();
        }
        setContentView(R.layout.imagezoomlayout);
        zoomView = (ImageZoomView) findViewById(R.id.zoomimage);

        finishReceiver = new FinishAllReceiver();
        File imgfile = new File(imagePath);


        if (imgfile.exists()) {

            // When the first decode returns null, the file is handed to Utils.processFile before
            // it is decoded again.
            if(BitmapFactory.decodeFile(imgfile.getAbsolutePath(), null) == null){
                Utils.processFile(imgfile, false, true, false);
            }

            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeFile(imgfile.getAbsolutePath(), null);

            } catch (Error | Exception e) {
                Utils.logException(e, "onCreate", "ImageZoomActivity");
            } finally {
                if (bm != null){
                    // Runs only after a successful decode, with the same arguments as the call
                    // above.
                    Utils.processFile(imgfile, false, true, false);
                }
            }
            zoomView.setImageBitmap(bm);

            // Limits zooming to four times the fitted size.
            zoomView.setMaxScale(4f);

        }
        topBar = (RelativeLayout) findViewById(R.id.topBar);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setScaleType(ImageView.ScaleType.FIT_START);

        Utils.adjustLayoutHeight(topBar, ImageZoomActivity.this);
        ClickBinder.bind(backButton, this);
        ClickBinder.bind(zoomView, this);
        // Starts the auto-hide countdown at creation, so the bar disappears 3000 ms after the
        // screen opens unless the image is tapped.
        onLoadFailed();
    }

    @Override
    protected void onResume() {
        Utils.startAppTimer();
        // Registers the finish receiver on every resume.
        checkStoragePermission();
        prefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(ImageZoomActivity.this, prefs);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending hide task so it cannot touch the views after destruction.
        onLoadStarted();
        Utils.unregisterLocalReceiver(ImageZoomActivity.this, finishReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.zoomimage:
                // Restarts the countdown first, then shows the bar; after 3000 ms with no further
                // tap, the task calls setTopBarVisible(true), which hides it.
                onLoadFailed();
                setTopBarVisible(false);
                break;
        }
    }

    private void setTopBarVisible(boolean visible) {
        if (visible) {
            // Acts only on the opposite state, so repeated calls leave the bar unchanged.
            if (topBar.getVisibility() == View.VISIBLE) {
                topBar.setVisibility(View.GONE);
            }
        } else {
            if (topBar.getVisibility() == View.GONE) {
                topBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onLoadFailed() {
        onLoadStarted();
        // A new Timer is created each time because a cancelled Timer cannot be scheduled again.
        hideTimer = new Timer();
        hideTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the view change is posted to the UI
                // thread.
                ImageZoomActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTopBarVisible(true);
                    }
                });
            }
        };
        hideTimer.schedule(hideTask, hideDelay);
    }

    private void onLoadStarted() {
        if (hideTimer != null) {
            // The task and the timer are always created together, so hideTask is non-null whenever
            // hideTimer is.
            hideTask.cancel();
            hideTimer.cancel();
        }
    }

    private void checkStoragePermission() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
        } catch (Exception ex) {

        }
    }

    private class FinishAllReceiver extends BroadcastReceiver {
        private FinishAllReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast with a null action throws here and is silently ignored.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    ImageZoomActivity.this.finish();
                }
            } catch (Exception ex) {

            }
        }
    }
}
