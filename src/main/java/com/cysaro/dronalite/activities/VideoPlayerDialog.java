/*
 * Plays a local video passed in the launching intent full screen, resumes it from a saved position
 * and reports watched seconds. onCreate reads the extras, builds the window and top bar, and
 * stores position 0 in default shared preferences. onResume reads that position: at 0 it prepares
 * and starts the video, otherwise it only seeks. onPause saves the position and reports time
 * watched since the last report. Back, the back button, completion and destruction all go through
 * finishPlayback. For URLs on one host, onResume plays a decrypted copy and onPause writes an
 * encrypted one.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.VideoView;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;
import app.db.LocalDataStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.json.JSONObject;

public class VideoPlayerDialog extends AbstractAppPauseActivity
        implements View.OnClickListener {

    private VideoView videoView = null;
    private int startPosition;
    /**
     * Position in milliseconds taken on pause and written to preferences, so the next onResume
     * seeks there.
     */
    private int lastPosition;
    private String videoPath;
    private String contentId, userId, encryptedUrl;
    /**
     * Key in the default shared preferences that holds the resume position in milliseconds; the
     * value 0 tells onResume to prepare and start the video rather than seek.
     */
    private String positionPrefKey = "currpos";
    private boolean completed;
    /**
     * Seconds already sent in watch reports; finishPlayback sends only the amount above this, so
     * pause, back and destroy don't report the same seconds twice.
     */
    private int reportedSeconds;

    private ImageView backbtnImageView;
    private RelativeLayout topBar;
    private TextView title;

    private Timer hideTimer;
    private TimerTask hideTask;

    /**
     * How long the top bar stays visible after a touch before the timer hides it.
     */
    private final long delay = 3000;//milliseconds
    private CloseReceiver closeReceiver;
    SharedPreferences pauseResumePrefs;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        closeReceiver = new CloseReceiver();

        Bundle extras = getIntent().getExtras();
        // Each extra is read with toString, so every key must be present or this throws; the
        // position extra must parse as an int.
        videoPath = extras.get("path").toString();
        startPosition = Integer.parseInt(extras.get("position").toString());
        userId = extras.get("uid").toString();
        contentId = extras.get("cid").toString();
        encryptedUrl = extras.get("encrytUrl").toString();

        String categoryname = extras.get("title").toString();
        AppState.getInstance().getMeta().getApplicationVO();


        this.getWindow().addFlags(

                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The SYSTEM_UI_FLAG layout flags need API 16; with them the content is laid out at
        // full-screen size behind the system bars.
        if (Build.VERSION.SDK_INT >= 16) {                      //android version 4.1 and above
            this.getWindow().getDecorView()
                    .setSystemUiVisibility(
                              View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    );
        }

        setContentView(R.layout.videodisplay);
        videoView = (VideoView) findViewById(R.id.VideoView);

        topBar = (RelativeLayout) findViewById(R.id.topBar);
        title = (TextView) findViewById(R.id.categoryname);
        backbtnImageView = (ImageView) findViewById(R.id.back);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getPageSize());
        backbtnImageView.setScaleType(ImageView.ScaleType.FIT_START);
        ClickBinder.bind(backbtnImageView, this);

        // The bar starts hidden and only a touch shows it.
        topBar.setVisibility(View.GONE);
        Utils.adjustLayoutHeight(topBar,this);

        Typeface typeface = Typeface.createFromAsset(
                getAssets(),
                "myriad.otf"

        );
        title.setTypeface(typeface);

        title.setText(Utils.decodeUnicodeEscapes(categoryname));

        completed = false;

        // Resetting the stored position to 0 makes the first onResume prepare and start the video
        // from the beginning instead of only seeking.
        savePlaybackPosition(0);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void savePlaybackPosition(final int startPosition) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(positionPrefKey, startPosition);
        editor.apply();
    }

    /**
     * If the file is missing, the view gets no source, but the controller and both listeners are
     * still set.
     */
    private void prepareVideo(final File videoFile) {

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setupMediaController();

        if (videoFile.exists()) {
            try {
                videoView.setVideoPath(videoFile.getAbsolutePath());
                videoView.requestFocus();
            } catch (Exception e) {
                Utils.reportError(9010, "URL " + videoPath + " Error:" + e, AppState.getInstance().getDeviceId(this), this, e);
                Utils.logException(e, "", "" );
            }
        }

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion reports the full duration rather than the position, then closes the
                // screen.
                completed = true;
                finishPlayback(true, true);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Utils.reportError(285, "URL " + videoPath + " Error:" + what,
                        AppState.getInstance().getDeviceId(VideoPlayerDialog.this), VideoPlayerDialog.this, null);
                // Returning true keeps MediaPlayer from also calling the completion listener, so an
                // error closes the screen without being reported as a full watch.
                finish();
                return true;
            }
        });
    }

    /**
     * Also called from onConfigurationChanged, so a fresh controller is attached after each
     * configuration change.
     */
    private void setupMediaController() {
        // keeps the controls on screen: they never time out, and only a tap or back hides them
        videoView.setMediaController(new MediaController(this) {

            @Override
            public void show(int timeout) {
                super.show(0);
            }
        });
    }

    /**
     * Setting completed first stops onDestroy from running finishPlayback a second time once
     * finish takes effect.
     */
    public void onBackPressed() {
        completed = true;
        finishPlayback(false, true);
    }


    public void onResume() {
        final File videoFile = new File(videoPath);
        File playFile = videoFile;
        if (videoFile.exists()) {
            // Files not from that host go through Utils.processFile. The rest are decrypted into a
            // copy named after contentId in the same folder, and that copy is played.
            if (!encryptedUrl.contains("files.mediahost.example")) {
                Utils.processFile(videoFile, false, false, false);

            } else {
                // Keeps everything up to and including the last slash; for example, /data/x/clip
                // gives /data/x/, so the copy becomes /data/x/ plus contentId and .mp4.
                String tempVideoPath = videoPath.substring(0, videoPath.lastIndexOf('/') + 1);
                String encryptedPath = tempVideoPath + contentId + ".mp4";
                try {
                    byte[] bytes = FileUtils2.readFileBytes(videoFile);
                    byte[] decryptedData;
                    AES256JNCryptor cryptor = new AES256JNCryptor();
                    char password[] = "VIDEO_ENCRYPTION_PASSWORD".toCharArray();
                    decryptedData = cryptor.decryptData(bytes, password);
                    FileOutputStream fos = new FileOutputStream(encryptedPath);
                    fos.write(decryptedData);
                    fos.close();
                    // If decryption throws, playFile stays the original file.
                    playFile = new File(encryptedPath);
                } catch (Exception e) {
                    Utils.logException(e,"onResume",VideoPlayerDialog.class.getSimpleName());
                }
            }
        }


        if (videoView != null) {
            // This local value, not the intent's position, decides the start. At 0 the video is
            // prepared and started. Any other value, such as 42000 saved on pause, only seeks,
            // because the view still holds its source from the earlier prepare.
            int startPosition = PreferenceManager.getDefaultSharedPreferences(this).getInt(positionPrefKey, 0);
            try {
                if( startPosition == 0) {
                    prepareVideo(playFile);
                    videoView.start();
                }

                // Runs in both cases; after a fresh prepare it is seekTo(0).
                videoView.seekTo(startPosition);
            }
            catch (Exception e) {
                Utils.reportError(9010, "URL " + videoPath + " Error:" + e, AppState.getInstance().getDeviceId(this), this, e);
                Utils.logException(e, "", "" );
            }
        }
        //region Pause Resume
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handleAppResume(this,pauseResumePrefs);
        //endregion
        registerCloseReceiver();
        Utils.startAppTimer();
        super.onResume();
    }


    /**
     * Calls super first, then reports screen time and stops playback through manuallyStop, which
     * saves the position the next onResume seeks to.
     */
    public void onPause() {
        super.onPause();
        Utils.sendTimeSpentOnScreenSleep(this);
        manuallyStop();
    }

    @Override
    public void onDestroy() {
        // Covers exits that skip back, the back button and completion, such as the close
        // broadcast; time up to the current position is reported.
        if (!completed) {
            finishPlayback(false, true);
        }
        cancelHideTimer();
        // Unregisters the receiver that onResume registers.
        Utils.unregisterLocalReceiver(this, closeReceiver);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * useTotalTime uses the duration instead of the current position, both in milliseconds
     * truncated to whole seconds. For example, a position of 95400 ms gives 95 s. With nothing yet
     * reported, 95 is sent and stored, and a later call at 130000 ms sends 35.
     */
    private void finishPlayback(boolean useTotalTime, boolean closeScreen) {
        int watchedSeconds = 0;
        if (useTotalTime) {
            watchedSeconds = videoView.getDuration() / 1000;
        } else {
            watchedSeconds = videoView.getCurrentPosition() / 1000;
        }

        // Under one whole second nothing is reported or released, but closeScreen still finishes
        // the activity.
        if (watchedSeconds > 0) {
            // The player is released only when closing, so a report made on pause leaves it
            // usable.
            if(closeScreen && videoView.isPlaying()){
                videoView.release();
            }
            if (watchedSeconds > reportedSeconds) {
                Utils.startAsyncLoad(this, buildWatchedJson(watchedSeconds - reportedSeconds));
                reportedSeconds = watchedSeconds;
            }
        }

        if (closeScreen) {
            finish();
        }

    }


    /**
     * The JSON holds type videoWatched plus a data object in which time_spent is the given seconds
     * as a string. If a put throws, the error is logged and whatever was added so far is returned.
     */
    private String buildWatchedJson(int watchedSeconds) {
        JSONObject Json = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            Json.put("type", "videoWatched");
            jsonData.put("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(this)));
            jsonData.put("channelid", LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this));
            jsonData.put("cid", contentId);
            jsonData.put("time_spent", watchedSeconds + "");
            jsonData.put("watch_from", "App");

            Json.put("data", jsonData);
        } catch (Exception e) {
            Utils.logException(e,"putVideoWatchedJSON",VideoPlayerDialog.class.getSimpleName());
        }

        return Json.toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        setupMediaController();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Same path as onBackPressed: mark completed, report up to the current position, close.
        switch (v.getId()) {
            case R.id.back:
                completed = true;
                finishPlayback(false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Only ACTION_DOWN shows the bar and restarts the countdown, so each new touch gives the full
     * delay again.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            startHideTimer();
            setTopBarHidden(false);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Switches only VISIBLE to GONE or GONE to VISIBLE; any other visibility is left as it is.
     */
    private void setTopBarHidden(boolean hide) {
        if (hide) {
            if(topBar.getVisibility() == View.VISIBLE){
                topBar.setVisibility(View.GONE);
            }
        } else {
            if(topBar.getVisibility() == View.GONE){
                topBar.setVisibility(View.VISIBLE);
            }
        }
    }

    // hides the top bar again after the delay
    private void startHideTimer() {
        // Cancelling first keeps one pending hide at a time; a new Timer is created each time
        // because a cancelled java.util.Timer cannot schedule again.
        cancelHideTimer();
        hideTimer = new Timer();
        hideTask = new TimerTask() {
            public void run() {
                // The TimerTask runs on the timer's own thread, so the view change is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTopBarHidden(true);
                    }
                });
            }
        };
        hideTimer.schedule(hideTask, delay);
    }

    /**
     * Does nothing if no timer was ever started; otherwise the task and the timer are cancelled
     * together.
     */
    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTask.cancel();
            hideTimer.cancel();
        }
    }

    /**
     * Reports and pauses only while playing, but always saves the position, so a video paused by
     * the user still resumes where it stopped.
     */
    private void manuallyStop(){
        lastPosition = videoView.getCurrentPosition();
        if (videoView.isPlaying()) {
            // Reports time watched since the last report without closing the screen.
            finishPlayback(false, false);
            videoView.pause();
        }
        savePlaybackPosition(lastPosition);

        // Same host split as onResume: other files go through Utils.processFile, while for that
        // host the bytes at videoPath are encrypted and written to the contentId .mp4 path in the
        // same folder.
        final File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            if (!encryptedUrl.contains("files.mediahost.example")) {
                Utils.processFile(videoFile, false, false, false);
            } else {
                String tempVideoPath = videoPath.substring(0, videoPath.lastIndexOf('/') + 1);
                String encryptedPath = tempVideoPath + contentId + ".mp4";
                try {
                    byte[] bytes = FileUtils2.readFileBytes(videoFile);
                    byte[] encryptedData;
                    AES256JNCryptor cryptor = new AES256JNCryptor();
                    char password[] = "VIDEO_ENCRYPTION_PASSWORD".toCharArray();
                    encryptedData = cryptor.encryptData(bytes, password);
                    FileOutputStream fos = new FileOutputStream(encryptedPath);
                    fos.write(encryptedData);
                    fos.close();
                }catch (Exception e){
                    Utils.logException(e, "manuallyStop", VideoPlayerDialog.class.getSimpleName());
                }
            }
        }
    }

    private void registerCloseReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, intentFilter, closeReceiver);
        } catch (Exception e) {
            Utils.logException(e,"registerLocalBroadCastManager",VideoPlayerDialog.class.getSimpleName());
        }
    }

    /**
     * Finishes the activity on the app-wide close action; a null action throws inside the try and
     * is only logged.
     */
    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) finish();
            } catch (Exception e) {

                Utils.logException(e, "onReceive", VideoPlayerDialog.class.getSimpleName());
            }
        }
    }
}
