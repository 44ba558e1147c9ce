/*
 * Lets the user crop and rotate an image and returns the saved crop to the caller. onCreate binds
 * the views, then waits for the crop view's first layout before loading the image named by the
 * "uri" extra at that view's measured size. The crop button compresses the crop to JPEG, writes it
 * under the app's files directory, returns the file path in the "bitmap" extra with result code 1,
 * and finishes. A receiver is registered on each resume and unregistered in onDestroy, so a
 * "finish_all_activities_close_app" broadcast also closes the screen.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.edmodo.cropper.CropImageView;
import com.icicipru.iSmartQuotes.R;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageCropperActivity extends AbstractAppPauseActivity {
    private Button cropButton;
    private Button rotateButton;
    private CropImageView cropImageView;
    /**
     * Created in onCreate, then registered in onLoadStarted on every resume and unregistered in
     * onDestroy.
     */
    private ImageCropperActivity.FinishAllReceiver finishReceiver;
    /**
     * Holds the most recent crop; each crop tap overwrites it.
     */
    Bitmap croppedBitmap;
    private Typeface typeface;
    SharedPreferences prefs;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.image_cropper_screen);
            // Binds the views and font; it must run before the progress bar and crop view are used
            // below, or those calls throw and land in the outer catch.
            ImageCropperActivity.this.onLoadFailed();

            AppState.getInstance().getMeta().getApplicationVO();
            AppUiUtils.applyStatusBarColor(ImageCropperActivity.this);

            if (!this.getResources().getBoolean(R.bool.isTablet)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            EncryptedDbHelper.getInstance(ImageCropperActivity.this);
            finishReceiver = new ImageCropperActivity.FinishAllReceiver();
            Utils.fillMetaVoIfEmpty();
            progressBar.setVisibility(View.VISIBLE);
            ViewTreeObserver viewTreeObserver = cropImageView.getViewTreeObserver();
            // The crop view's width and height are zero until it has been laid out, so loading
            // waits for the first layout pass; removing the listener makes the load happen once.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    cropImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Needs extras holding "uri"; a failure here happens inside the layout
                    // callback, so the try around onCreate does not catch it.
                    Utils.loadImageIntoCropView(getIntent().getExtras().getString("uri"), ImageCropperActivity.this, cropImageView, null, cropImageView.getWidth(), cropImageView.getHeight(),
                            progressBar);
                }
            });

            ClickBinder.bind(cropButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the current crop rectangle of the image as it stands after any
                    // rotations.
                    croppedBitmap = cropImageView.getCroppedImage();
                    String path = "";
                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Compresses at JPEG quality 50 into memory, so the file is opened only
                        // after the bytes are ready.
                        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                        File file = null;
                        try {
                           // The file name is the user id and the user name joined with no
                           // separator, so id 7 and name X give "7X.jpeg". The same user always
                           // maps to the same file, and a new crop overwrites the old one because
                           // FileOutputStream truncates.
                           path = getApplicationContext().getFilesDir() + "/dhq/Images/ProfileImages/" + LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(ImageCropperActivity.this)) + AppState.getInstance().getMeta().getUserVO().getName() + ".jpeg";
                            file = new File(path);
                            // mkdirs creates any missing folders; createNewFile returns false
                            // without throwing when the file already exists.
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        } catch (Exception e) {
                            // retry with the activity's own files directory
                            path = getFilesDir() + "/dhq/Images/ProfileImages/" + LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(ImageCropperActivity.this)) + AppState.getInstance().getMeta().getUserVO().getName() + ".jpeg";
                            file = new File(path);
                            file.createNewFile();
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            fos.write(bos.toByteArray());
                        } finally {
                            // Closing in finally releases the stream even when write throws.
                            fos.close();
                        }

                    } catch (Exception ex) {
                        path = "";
                    }
                    // The result is sent even when writing failed; path is then empty.
                    Intent intent = new Intent();
                    intent.putExtra("bitmap", path);
                    // Result code 1 is RESULT_FIRST_USER, not RESULT_OK (-1), so the caller has to
                    // test for 1.
                    setResult(1, intent);
                    finish();
                }
            });
            ClickBinder.bind(rotateButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap adds 90 degrees to the current rotation; the next crop uses the
                    // rotated image.
                    cropImageView.rotateImage(90);
                }
            });

        } catch (Exception e) {
            // Any failure during setup is reported with code 9080 and the device id, and the
            // screen stays open.
            Utils.reportError(9080, "Error in ImageCropperActivity: " + e.toString(), AppState.getInstance().getDeviceId(ImageCropperActivity.this), ImageCropperActivity.this, e);

        }
    }

    private void onLoadFailed() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        cropButton = (Button) findViewById(R.id.Button_crop);
        rotateButton = (Button) findViewById(R.id.Button_rotate);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);


        // The font file is read from assets; if it is missing, the exception propagates to
        // onCreate's catch.
        typeface = Typeface.createFromAsset(this.getAssets(), "roboto_condensed_regular.ttf");
        cropButton.setTypeface(typeface);
        rotateButton.setTypeface(typeface);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Reports the time spent on this screen before the activity is paused.
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Utils.startAppTimer();
        prefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(ImageCropperActivity.this, prefs);
        // Registers the finish receiver on every resume.
        onLoadStarted();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver created in onCreate before the activity is torn down.
        Utils.unregisterLocalReceiver(ImageCropperActivity.this, finishReceiver);
        super.onDestroy();
    }

    private void onLoadStarted() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            // Priority 1 places this filter ahead of priority-0 receivers for the same action.
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(ImageCropperActivity.this, intentFilter, finishReceiver);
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
                    ImageCropperActivity.this.finish();
                }
            } catch (Exception ex) {

            }
        }
    }
}
