/*
 * Runs each compression on an AsyncTask in three steps. onPreExecute shows an optional progress
 * dialog through showProgress. doInBackground writes a new file named from the clock into the
 * output folder and records any failure text in errorMessage. onPostExecute dismisses the dialog
 * and passes the file, or that text, to sendResult. The image task decodes a scaled bitmap and
 * saves it again as JPEG. The video task copies the audio and video samples into an MP4 with
 * MediaExtractor and MediaMuxer. errorMessage is the only state shared between the background step
 * and the UI step, so it has to be set before doInBackground returns null.
 */
package org.apache.cordova.filecompression;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * File compression for the micro-apps (DronaHQ actions compressFile, compressImage and
 * compressVideo). Each task writes a new file into the folder it is given and answers the
 * callback with {"file_path", "file_size"}, or with {"error_code", "error_message"}. Unless
 * "silent" is 1, a progress dialog shows while the task runs.
 */
public class FileCompression {

    private static final String TAG = "FileCompression";

    /**
     * Scales the image down to fit width x height (either may be 0: then only the other one limits
     * it; both 0 keeps the size; it is never enlarged) and saves it as a JPEG of the given quality
     * (1 to 100; any other value gives 80). execute(sourcePath, outputFolder).
     */
    public static class ImageCompressionAsyncTask extends AsyncTask<String, Void, File> {
        private final Context context;
        private final CallbackContext callbackContext;
        private final int quality;
        private final int width;
        private final int height;
        private final int silent;
        private ProgressDialog progressDialog;
        private String errorMessage = "";

        public ImageCompressionAsyncTask(Context context, CallbackContext callbackContext, int quality, int width, int height, int silent) {
            this.context = context;
            this.callbackContext = callbackContext;
            // Out-of-range quality falls back, so 0, -3 and 150 all give 80, while 1 and 100 are
            // kept.
            this.quality = (quality > 0 && quality <= 100) ? quality : 80;
            // A negative size is treated as 0, which leaves that side unlimited, so -5 becomes 0.
            this.width = Math.max(width, 0);
            this.height = Math.max(height, 0);
            this.silent = silent;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = showProgress(context, silent);
        }

        @Override
        protected File doInBackground(String... params) {
            try {
                String sourcePath = params[0];
                File outputFolder = new File(params[1]);
                // A folder that already exists is kept. If it cannot be made, the FileOutputStream
                // below throws and the failure reaches the callback through errorMessage.
                outputFolder.mkdirs();

                Bitmap scaled = Utils.loadScaledBitmap(context, sourcePath, width, height);
                // A null bitmap means the source could not be decoded, so no file is written.
                if (scaled == null) {
                    errorMessage = "Invalid image";
                    return null;
                }
                File output = new File(outputFolder, "IMG_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(output);
                // The finally block closes the stream and recycles the bitmap even when compress
                // throws, so the bitmap must not be touched after this block.
                try {
                    scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
                } finally {
                    out.close();
                    scaled.recycle();
                }
                return output;
            } catch (Exception e) {
                Utils.logException(e, "ImageCompressionAsyncTask", TAG);
                errorMessage = e.toString();
            } catch (OutOfMemoryError e) {
                errorMessage = "Image too large";
            }
            return null;
        }

        @Override
        protected void onPostExecute(File output) {
            dismissProgress(context, progressDialog);
            sendResult(callbackContext, output, errorMessage);
        }
    }

    /**
     * Copies the video's tracks into a new MP4 file, cut at "duration" seconds (0 keeps the whole
     * video). The samples are copied as they are: quality and width are taken for a re-encoding
     * that this task does not do. execute(flag, sourcePath, outputFolder); the callers pass "false"
     * as the flag, and it is not read.
     */
    public static class VideoCompressAsyncTask extends AsyncTask<String, Void, File> {
        private final Context context;
        private final CallbackContext callbackContext;
        private final int quality;
        private final int width;
        private final int duration;
        private final int silent;
        private ProgressDialog progressDialog;
        private String errorMessage = "";

        public VideoCompressAsyncTask(Context context, CallbackContext callbackContext, int quality, int width, int duration, int silent) {
            this.context = context;
            this.callbackContext = callbackContext;
            this.quality = quality;
            this.width = width;
            this.duration = duration;
            this.silent = silent;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = showProgress(context, silent);
        }

        @Override
        protected File doInBackground(String... params) {
            MediaExtractor extractor = new MediaExtractor();
            MediaMuxer muxer = null;
            File output = null;
            try {
                // params[0] is the unread flag, so the source is at index 1 and the folder at
                // index 2.
                String sourcePath = params[1];
                File outputFolder = new File(params[2]);
                outputFolder.mkdirs();
                Uri uri = Uri.parse(sourcePath);
                if (uri.getScheme() == null || uri.getScheme().equals("file")) {
                    extractor.setDataSource(uri.getScheme() == null ? sourcePath : uri.getPath());
                } else {
                    extractor.setDataSource(context, uri, null);
                }
                output = new File(outputFolder, "VID_" + System.currentTimeMillis() + ".mp4");
                muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                Map<Integer, Integer> trackMap = new HashMap<>();
                // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE of the selected
                // tracks, so readSampleData always has room for one sample.
                int bufferSize = 1024 * 1024;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    // Tracks that are neither audio nor video are not selected, so the extractor
                    // never returns their samples. trackMap turns an extractor track index into
                    // the muxer's track index.
                    if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                        extractor.selectTrack(i);
                        trackMap.put(i, muxer.addTrack(format));
                        if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_ROTATION)) {
                            // The rotation hint must be set before muxer.start. It lets a portrait
                            // recording play upright.
                            muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                        }
                        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                            bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                        }
                    }
                }
                if (trackMap.isEmpty()) {
                    errorMessage = "Invalid video";
                    // The MediaMuxer constructor has already created the file, so it is deleted
                    // when there is nothing to copy.
                    output.delete();
                    return null;
                }
                // Converts seconds to microseconds in long arithmetic, so 30 gives 30,000,000, and
                // 0 or less gives no limit.
                long endUs = duration > 0 ? duration * 1000000L : Long.MAX_VALUE;
                ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                muxer.start();
                while (true) {
                    int size = extractor.readSampleData(buffer, 0);
                    // A negative size is the end of the stream. Samples come in time order, so
                    // with duration 10 the first sample after 10,000,000 µs ends every track
                    // together.
                    if (size < 0 || extractor.getSampleTime() > endUs) {
                        break;
                    }
                    Integer track = trackMap.get(extractor.getSampleTrackIndex());
                    if (track != null) {
                        info.offset = 0;
                        info.size = size;
                        info.presentationTimeUs = extractor.getSampleTime();
                        // Only the sync flag is carried over, translated into the key-frame flag
                        // that the muxer reads.
                        info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        muxer.writeSampleData(track, buffer, info);
                    }
                    extractor.advance();
                }
                // stop completes the MP4; the file is not playable until this runs.
                muxer.stop();
                return output;
            } catch (Exception e) {
                Utils.logException(e, "VideoCompressAsyncTask", TAG);
                errorMessage = e.toString();
                if (output != null) {
                    // Removes the partial file, so sendResult finds no file and reports the error.
                    output.delete();
                }
            } finally {
                extractor.release();
                if (muxer != null) {
                    try {
                        // Any exception from release is swallowed, because it would otherwise
                        // escape doInBackground in place of the result.
                        muxer.release();
                    } catch (Exception ignored) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(File output) {
            dismissProgress(context, progressDialog);
            sendResult(callbackContext, output, errorMessage);
        }
    }

    private static ProgressDialog showProgress(final Context context, int silent) {
        // A silent task, or one given a non-Activity context, gets null, and dismissProgress then
        // does nothing.
        if (silent == 1 || !(context instanceof Activity)) {
            return null;
        }
        // A one-slot array lets the Runnable hand the dialog back to this thread.
        final ProgressDialog[] dialog = new ProgressDialog[1];
        final CountDownLatch created = new CountDownLatch(1);
        // The tasks are started from the plugin's worker thread; the dialog is created and shown
        // on the UI thread.
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog[0] = new ProgressDialog(context);
                    dialog[0].setIndeterminate(true);
                    dialog[0].setCancelable(false);
                    dialog[0].show();
                } finally {
                    // Counting down in finally releases the waiting thread even if showing the
                    // dialog fails, in which case dialog[0] may be null.
                    created.countDown();
                }
            }
        });
        try {
            // Activity.runOnUiThread runs the Runnable at once when called on the UI thread, so
            // this wait does not block forever there. On interrupt, the flag is restored and
            // whatever dialog exists is returned.
            created.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return dialog[0];
    }

    private static void dismissProgress(Context context, final ProgressDialog dialog) {
        if (dialog != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A dialog that is no longer showing is left alone.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    private static void sendResult(CallbackContext callbackContext, File output, String errorMessage) {
        try {
            JSONObject object = new JSONObject();
            // Success needs a file that still exists, for example
            // {"file_path":"/x/IMG_<millis>.jpg","file_size":52341}.
            if (output != null && output.exists()) {
                object.put("file_path", output.getAbsolutePath());
                object.put("file_size", output.length());
                callbackContext.success(object);
            } else {
                // Every compression failure uses code 2. An empty errorMessage gives just
                // "Compression failed: ".
                object.put("error_code", 2);
                object.put("error_message", "Compression failed: " + errorMessage);
                callbackContext.error(object);
            }
        } catch (Exception e) {
            Utils.logException(e, "sendResult", TAG);
            // -1 is sent when the JSON answer itself cannot be built.
            callbackContext.error(-1);
        }
    }
}
