/*
 * A started and bound service that plays one audio item at a time. An "action.PLAY" start command
 * stops the current item, loads the "path" and "cid" extras and prepares asynchronously.
 * onPrepared then broadcasts "action.PLAY", and a client bound through LocalBinder calls play,
 * pause, stop and seekTo. The prepared flag tracks whether the player may be started. Pausing or
 * stopping after at least one second reports the seconds listened as an "audioWatched" event.
 */
package com.cysaro.dronalite.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;

import app.db.LocalDataStore;
import app.storage.AppConfig;

import java.io.IOException;

import org.json.JSONObject;

public class MediaPlayerService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    private MediaPlayer player = null;
    /**
     * True from onPrepared until the next stop. play uses it to choose between starting playback
     * and preparing again.
     */
    private boolean prepared;
    private final IBinder binder = new LocalBinder();
    String mediaPath = null;
    private String contentId = "";

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, skips loading and just keeps the service running.
        if (intent != null && intent.getAction().equals("action.PLAY")) {
            if (player == null) {
                player = new MediaPlayer();
            }
            try {
                // Reports watched time for the previous item and clears prepared before the new
                // source is loaded.
                stop();
                player.reset();
                mediaPath = intent.getExtras().getString("path");
                contentId = intent.getExtras().getString("cid");
                // Remote URLs are routed to the music stream, while local paths keep the default
                // stream type.
                if (mediaPath.contains("http://") || mediaPath.contains("https://")) {
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                // The player was reset just above, so it is idle and accepts the new source.
                player.setDataSource(mediaPath);
                player.setOnPreparedListener(this);
                player.setOnErrorListener(this);
                player.setOnCompletionListener(this);
                player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                // Preparation completes later, and playback does not start here; it waits for a
                // client to call play after the broadcast from onPrepared.
                player.prepareAsync();
            } catch (IllegalArgumentException | IOException | IllegalStateException e) {
                Utils.logException(e, "", "");
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setPrepared(true);
        Utils.sendLocalBroadcast("action.PLAY", this, null);
    }

    public void play() {
        if (isPrepared()) {
            if (!player.isPlaying()) {
                player.start();
            }
        } else {
            // Needs the player idle with mediaPath set, as it is after stop's reset. It sets the
            // source again and prepares asynchronously.
            prepareSource();
        }
    }

    public void prepareSource() {
        try {
            if (mediaPath.contains("http://") || mediaPath.contains("https://")) {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            player.setDataSource(mediaPath);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setOnCompletionListener(this);
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.prepareAsync();
        }catch (Exception ex){
            Utils.logException(ex,"","");
        }
    }

    public void pause() {
        if (player.isPlaying()) {
            // Integer division drops partial seconds: at 2500 ms the report is 2 seconds, and
            // below 1000 ms nothing is sent.
            if(getCurrentPosition()/1000>0)
                sendWatchedTime();
            player.pause();
        }
    }

    @Override
    public void onLowMemory() {
    }

    public void stop() {
        if (isPrepared()) {
            if(getCurrentPosition()/1000>0)
                sendWatchedTime();
            player.seekTo(0);
            player.stop();
            // After reset the player is idle and needs a new data source before it can play again.
            player.reset();
        }
        setPrepared(false);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public String getContentId() {
        return contentId;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With a session token, a listener is told through "action.STOP" to handle the end.
        // Without one, the service stops itself and removes its foreground notification.
        if (AppConfig.getSessionToken() != null) {
            Utils.sendLocalBroadcast("action.STOP", this, null);
        } else {
            stop();
            stopForeground(true);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion after the error.
        return false;
    }

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            // Recreates the player if onDestroy released it, so bound callers get a player object.
            if (player == null) {
                player = new MediaPlayer();
            }
            return MediaPlayerService.this;
        }
    }

    private void sendWatchedTime() {
        Utils.startAsyncLoad(this, buildWatchedData(getCurrentPosition()/1000));
    }

    private String buildWatchedData(int time) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        // If any lookup throws, the exception is swallowed and the JSON built so far is returned.
        try {
            jsonObject.put("type", "audioWatched");
            jsonObject2.put("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(this)));
            jsonObject2.put("channelid", LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this));
            jsonObject2.put("cid", contentId);
            // time_spent is sent as a string of whole seconds.
            jsonObject2.put("time_spent", "" + time);
            jsonObject2.put("watch_from","App");
            jsonObject.put("data", jsonObject2);
        } catch (Exception ex) {
        }
        return jsonObject.toString();
    }
}
