/*
 * Watches the external images collection and reports recent screenshots to a ScreenshotListener.
 * startObserving registers the observer and stopObserving removes it; both go through activityRef,
 * so they need the activity to still be reachable. On each change the observer ignores four login
 * and password screens, checks read permission, and queries the newest image for the changed URI.
 * If its path contains "screenshots" and it was added within 10 seconds, the path is reported once
 * per distinct file. Without permission, each change reports a cancellation instead.
 */
package com.cysaro.dronalite.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.activities.ForgotPasswordActivity;
import com.cysaro.dronalite.activities.PasswordActivity;
import com.cysaro.dronalite.activities.ThirdPartyLoginActivity;

import java.lang.ref.WeakReference;

public class ScreenshotDetectionDelegate {

    /**
     * Used only for the activity-type check in onChange; system calls go through activityRef.
     */
    Activity activity;

    /**
     * The Handler is created during construction with no Looper given, so it binds to the
     * constructing thread's Looper. onChange runs on that thread, and a thread without a Looper
     * throws here.
     */
    private ContentObserver screenshotObserver = new ContentObserver(new Handler()) {

        private String lastPath = "";

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            try{
                // Changes while one of these screens is showing produce no callback of either
                // kind.
                if((activity instanceof DronaLoginActivity) || (activity instanceof PasswordActivity) || (activity instanceof ThirdPartyLoginActivity)|| (activity instanceof ForgotPasswordActivity) ){
                    return;
                }

                if(canReadStorage()){
                    // Ten seconds is the window used by isRecent.
                    String path = queryLatestScreenshot(activityRef.get(), uri, 10000);
                    if (path != null) {
                        // Repeated change events for the same file notify only once, because the
                        // path is compared with the last one seen.
                        if (lastPath == null || !lastPath.equals(path)) {
                            notifyScreenshot(path);
                        }

                        lastPath = path;
                    }
                }else{
                    // Fires on every change while read permission is missing, including below API
                    // 16, where canReadStorage always returns false.
                    notifyDismissed();
                }

            }catch (Exception e){
                Utils.logException(e, "onChange", "ScreenshotDetectionDelegate");
            }


        }
    };

    private WeakReference<Activity> activityRef;
    private ScreenshotListener listener;

    public ScreenshotDetectionDelegate(Activity context, ScreenshotListener listener) {
        this.activity = context;
        this.activityRef = new WeakReference<>(context);
        this.listener = listener;
    }

    public void startObserving() {
        // Passing true for notifyForDescendants means changes to individual image URIs under the
        // collection also trigger the observer.
        activityRef.get().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                screenshotObserver);
    }

    public void stopObserving() {
        activityRef.get().getContentResolver().unregisterContentObserver(screenshotObserver);
    }

    /**
     * Check if the screenshot was added within the given time
     *
     * @param dateAdded Seconds
     * @param ms Milliseconds
     */
    private boolean isRecent(long dateAdded, int ms) {
        // DATE_ADDED is in seconds, and 0 means no row was found. For example, an image added 5 s
        // ago gives about 5000 ms, which is under 10000 and so recent. A timestamp in the future
        // gives a negative difference and is rejected.
        if (dateAdded > 0) {
            long nowMs = System.currentTimeMillis();
            long addMs = dateAdded * 1000;
            if (nowMs - addMs >= 0 && nowMs - addMs < ms) {
                return true;
            }
        }

        return false;
    }

    private void notifyScreenshot(String path) {
        if (listener != null) {
            listener.onScreenshotDetected(path);
        }
    }
    private void notifyDismissed() {
        if (listener != null) {
            listener.onScreenshotCancelled();
        }
    }

    /**
     * Check if the screenshot path contains "screenshots"
     */
    private boolean isScreenshotPath(String uriPath) {
        // Case-insensitive substring match on the full file path, so
        // ".../Pictures/Screenshots/a.png" passes.
        return uriPath != null && uriPath.toLowerCase().contains("screenshots");
    }

    private boolean canReadStorage()
    {
        if (Build.VERSION.SDK_INT >= 16)
        {
            if (ContextCompat.checkSelfPermission(this.activityRef.get(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Query the latest screenshot
     */
    private String queryLatestScreenshot(Context context, Uri contentUri, int ms) {

            try {
                String filePath = null;

                long dateAdded = 0;
                // Sorted newest first, and only the first row is read.
                Cursor cursor = context.getContentResolver().query(
                        contentUri,
                        new String[]{
                                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                                MediaStore.Images.ImageColumns.DATA,
                                MediaStore.Images.ImageColumns.DATE_ADDED,
                        },
                        null,
                        null,
                        MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

                if (cursor != null && cursor.moveToFirst()) {
                    // Path
                    int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    filePath = cursor.getString(dataIndex);

                    // Date Added
                    int dateAddedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                    dateAdded = cursor.getLong(dateAddedIndex);
                }

                // Closed before the checks, so a path is returned only after the cursor is
                // released.
                if (cursor != null) {
                    cursor.close();
                }

                if (isScreenshotPath(filePath) && isRecent(dateAdded, ms)) {
                    return filePath;
                }
            }catch (IllegalStateException e){
            }

        return null;
    }


    /**
     * onScreenshotCancelled is called when read permission is missing, and onScreenshotDetected
     * with the file path of a recent screenshot.
     */
    public static interface ScreenshotListener {

        public void onScreenshotCancelled();
        public void onScreenshotDetected(String path);

    }
}
