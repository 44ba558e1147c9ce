/*
 * Keeps file uploads in a queue and runs them as AsyncTasks, each resuming from the byte count
 * saved in its UploadedVO. queueDownload starts a task for a key unless one is already running,
 * startDownload files it in the queued map of the AppState task registry, and processQueue moves a
 * queued key that has a saved uploading row into the active map and executes it. Each UploadTask
 * reads the file, posts the unsent bytes and persists progress to LocalDataStore. On reaching 100
 * percent it sends the file's metadata JSON and turns the reply into a notification. A finished
 * task leaves the active map and, if the network is up, pulls the next queued task.
 */
package com.cysaro.dronalite.queueTasks;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.UploadedVO;
import com.icicipru.iSmartQuotes.R;

import app.callbacks.FileDownloadListener;
import app.db.LocalDataStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
    /**
     * Last task started by processQueue; any finishing task clears it, so it does not track every
     * running upload.
     */
    private AsyncTask<String, Integer, String> currentTask;
    private Context context;

    public UploadManager(Context context) {
        super();
        this.context = context;
    }

    /**
     * Starts an upload unless the registry holds an active task for this key that is RUNNING; an
     * active entry in PENDING or FINISHED state is dropped and replaced. A repeat call for a
     * running key does nothing, so the second caller's listener is never attached.
     */
    public void queueDownload(FileDownloadListener listener, String key, int type, String url, UploadedVO uploadedVO) {
        if (!AppState.getInstance().getTaskQueue().getActiveTasks().containsKey(key)) {
            startDownload(listener, key, type, url, uploadedVO);
        } else {
            if (!AppState.getInstance().getTaskQueue().getActiveTasks().get(key).getStatus().equals(AsyncTask.Status.RUNNING)) {
                AppState.getInstance().getTaskQueue().getActiveTasks().remove(key);
                startDownload(listener, key, type, url, uploadedVO);
            }
        }
    }

    private void startDownload(FileDownloadListener listener, String key, int type, String url, UploadedVO uploadedVO) {
        // Only values under 100 create an upload, and the value is stored as the request's size. A
        // value of 100 or more skips the upload and reports completion to the listener at once,
        // passing that value.
        if (type < 100) {
            UploadRequest task = new UploadRequest(key, type, url, listener, null, false, uploadedVO);
            try {
                // Queuing by key replaces any earlier queued task with the same key.
                AppState.getInstance().getTaskQueue().getQueuedTasks().put(key, new UploadTask(task));
            } catch (Error e) {
                Utils.logException(null, "", "");
            }
            // The queue is kicked only when nothing is active; otherwise this entry is picked up
            // when the running task calls processQueue from onUploadFinished.
            if (AppState.getInstance().getTaskQueue().getActiveCount() < 1) {
                processQueue();
            }
        } else if (listener != null) {
            listener.onFileDownloadComplete(type, context, key);
        }
    }


    /**
     * Starts at most one queued task per call, and only while fewer than two are active. Both this
     * manager and the queued map are locked while a key is taken. HashMap iteration order, not
     * queuing order, decides which key is tried.
     */
    private synchronized void processQueue() {
        if (AppState.getInstance().getTaskQueue().getActiveCount() < 2) {
            synchronized (AppState.getInstance().getTaskQueue().getQueuedTasks()) {
                Iterator<String> iterator = AppState.getInstance().getTaskQueue().getQueuedTasks().keySet().iterator();
                if (iterator.hasNext()) {
                    final String key = iterator.next();
                    // A key with no uploading row in LocalDataStore stays in the queue, and
                    // nothing starts in this call.
                    if (LocalDataStore.getInstance().isFileUploading(key)) {
                        // execute returns the same task object, so the cast below registers the
                        // instance now running; its single parameter is an empty string.
                        currentTask = AppState.getInstance().getTaskQueue().getQueuedTasks().remove(key).execute("");
                        AppState.getInstance().getTaskQueue().addTask(key, (UploadTask) currentTask);
                    }
                }
            }
        }
    }


    /**
     * Uploads one file in the background. cancelled, paused and stopped are set through
     * setCancelled or update, and are read by the loop in uploadFile and by handleResult.
     */
    public class UploadTask extends AsyncTask<String, Integer, String> implements Observer {
        private UploadRequest task;
        private JsonServices uploader;
        private boolean cancelled, paused, stopped;
        /**
         * Whole percentage read by onUploadFinished and passed to the listener; -1 means no chunk
         * has been acknowledged yet, and handleResult then also deletes the resume row.
         */
        public int progress = -1;
        /**
         * Bytes returned by the latest read in uploadFile, or -1 once the stream is exhausted.
         */
        private int bytesRead = 0;

        public UploadTask(UploadRequest task) {
            super();
            this.task = task;
            // Each task gets its own JsonServices, used only for the final metadata request.
            uploader = new JsonServices(context);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // taskRef is weak, so a collected listener is skipped; the broadcast still tells
            // receivers of Update_UploadMAnager to refresh.
            if (task.taskRef.get() != null) task.taskRef.get().onFileDownloadStarted();
            Utils.sendLocalBroadcast("Update_UploadMAnager", context, null);
        }

        protected void onProgressUpdate(Integer... progress) {
            int progres = progress[0];
            // Every published percentage triggers the same refresh broadcast; the value is not
            // sent with it.
            Utils.sendLocalBroadcast("Update_UploadMAnager", context, null);
            super.onProgressUpdate(progress);

        }

        /**
         * Called after AsyncTask.cancel. handleResult then saves the progress for resuming, or,
         * with progress already at 100, turns the empty reply into the server_exception
         * notification through the JSON failure branch.
         */
        protected void onCancelled() {
            super.onCancelled();
            if (task.taskRef.get() != null) task.taskRef.get().onFileDownloadCancel();
            handleResult("");
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void onCancelled(String result) {
            super.onCancelled(result);
            if (task.taskRef.get() != null) task.taskRef.get().onFileDownloadCancel();
            handleResult(result);
        }

        @Override
        protected String doInBackground(String... params) {
            return upload(params);
        }

        /**
         * On the usual paths handleResult has already run from uploadFile on the worker thread, so
         * nothing is left to do here.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * Only progress of 100 counts as a finished transfer. The resume row is removed and the
         * server reply is read; any lower value is saved for resuming.
         */
        private void handleResult(String result) {
            // Set only when the reply carries a cid; it decides whether the draft is saved as
            // sent.
            boolean isShared = false;
            if (progress == 100) {
                progress = 100;
                // The resume row is dropped before the reply is read, so a failing server reply
                // still leaves the upload not resumable.
                LocalDataStore.getInstance().deleteEntry(task.getKey(), "file_uploading_table", "_cid");
                // A null result skips every notification branch; the profile-image path and the
                // OutOfMemoryError path both arrive here with null.
                if(result!=null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(result);
                        // A cid in the reply marks success; it is stored on the UploadedVO so the
                        // sent draft saved below carries it.
                        if (jsonResponse.has("cid")) {
                            task.getUploadedVO().setContentcid((jsonResponse.getString("cid")));
                            isShared = true;
                            NotificationHelper.sendNotification(context, context.getResources().getString
                                    (R.string.systemmessage), context.getResources().getString(R.string.file_sent_succesfully), 11, 0, false, "");

                        } else if (jsonResponse.has("resp")) {
                           // resp is a numeric code compared as text. Unlisted codes such as 8
                           // fall to the last branch, which appends the raw code to the
                           // unknown_error text.
                           String resp = jsonResponse.optString("resp");
                            if(resp.equalsIgnoreCase("0")) {
                                NotificationHelper.sendNotification(context, context.getResources().getString
                                        (R.string.systemmessage), context.getResources().getString(R.string.server_exception), 11, 0, false, "");
                            }else  if(resp.equalsIgnoreCase("2")) {
                                NotificationHelper.sendNotification(context, context.getResources().getString
                                        (R.string.systemmessage), context.getResources().getString(R.string.no_right_ugc), 11, 0, false, "");
                            }else if(resp.equalsIgnoreCase("3")){
                                NotificationHelper.sendNotification(context, context.getResources().getString
                                        (R.string.systemmessage), context.getResources().getString
                                        (R.string.ugc_title_exists), 11, 0, false, "");
                            }else if(resp.equalsIgnoreCase("4")){
                                NotificationHelper.sendNotification(context, context.getResources().getString
                                        (R.string.systemmessage), context.getResources().getString(R.string.file_extension_unsupported), 11, 0, false, "");
                            }else if(resp.equalsIgnoreCase("5")){
                                NotificationHelper.sendNotification(context, context.getResources().getString
                                        (R.string.systemmessage), context.getResources().getString(R.string.contenttype_unsupported), 11, 0, false, "");
                            }else if(resp.equalsIgnoreCase("6")){
                                NotificationHelper.sendNotification(context, context.getResources().getString
                                        (R.string.systemmessage), context.getResources().getString(R.string.conversion_failed), 11, 0, false, "");
                            }else if(resp.equalsIgnoreCase("7")){
                                NotificationHelper.sendNotification(context, context.getResources().getString
                                        (R.string.systemmessage), context.getResources().getString(R.string.ugc_upload_failed), 11, 0, false, "");
                            }else if(resp.equalsIgnoreCase("9")){
                                NotificationHelper.sendNotification(context, context.getResources().getString
                                        (R.string.systemmessage), context.getResources().getString(R.string.ugc_push_licence_expired), 11, 0, false, "");
                            }else{
                                NotificationHelper.sendNotification(context, context.getResources().getString
                                        (R.string.systemmessage), context.getResources().getString(R.string.unknown_error)+resp, 11, 0, false, "");
                            }

                        }
                    } catch (JSONException e) {
                        // Non-JSON replies land here. The metadata JSON is passed to
                        // saveAccessRecord under the same endpoint name, then the plain string is
                        // matched. For example, the result "offline" from uploadFile fails to
                        // parse and gives the no_connectivity notification.
                        Utils.saveAccessRecord(task.getUploadedVO().getJsonObject(), "UGC.aspx", context);
                        if (result.equalsIgnoreCase("timedout")) {
                            NotificationHelper.sendNotification(context, context.getResources().getString
                                    (R.string.systemmessage), context.getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
                        } else if (result.equalsIgnoreCase("wrongsettings")) {
                            NotificationHelper.sendNotification(context, context.getResources().getString
                                    (R.string.server_connection_error), context.getResources().getString(R.string.wrongproxysettings), 16, 0, false, "");
                        } else if (result.equalsIgnoreCase("offline")) {
                            NotificationHelper.sendNotification(context, context.getResources().getString
                                    (R.string.systemmessage), context.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                        } else if (result.equalsIgnoreCase("filedeleted")) {
                            NotificationHelper.sendNotification(context, context.getResources().getString
                                    (R.string.systemmessage), context.getResources().getString(R.string.content_deleted_by_user), 11, 0, false, "");
                        }else{
                            NotificationHelper.sendNotification(context, context.getResources().getString
                                    (R.string.systemmessage), context.getResources().getString(R.string.server_exception), 11, 0, false, "");
                        }
                        Utils.logException(e, "", "");
                    }
                }
                // Only a cid reply files the draft as sent; resp codes and failures leave it
                // unsaved.
                if (isShared) {
                    LocalDataStore.getInstance().saveSentDraft(task.getUploadedVO(), "sent");
                }
            } else {
                // Below 100 the current percentage is saved for resuming; a paused task is stored
                // as not uploading, and any other interrupted task as still uploading.
                if (paused) {
                    task.getUploadedVO().setPercentage(progress);
                    task.getUploadedVO().setUploading(false);
                    LocalDataStore.getInstance().saveUploadingFile(task.getUploadedVO());
                } else {
                    task.getUploadedVO().setPercentage(progress);
                    task.getUploadedVO().setUploading(true);
                    LocalDataStore.getInstance().saveUploadingFile(task.getUploadedVO());
                }
            }
            // Runs after the save above, so a stopped task, or one that never had a chunk
            // acknowledged, loses the row just written.
            if (progress == -1 || stopped) {
                LocalDataStore.getInstance().deleteEntry(task.getKey(), "file_uploading_table", "_cid");
            }
            // Each pass that gets this far releases the task's registry entry and may start the
            // next queued task.
            onUploadFinished();
        }


        /**
         * The urls parameter is ignored; the request carries its own URL.
         */
        protected String upload(String[] urls) {
            try {
                uploadFile(task);
                return null;
            } catch (Exception e) {
                // Exceptions escaping uploadFile are reported with code 298 and logged;
                // handleResult is not run on this path.
                Utils.reportError(298, "URL " + task.getUrl() + " Error:" + e.toString(), AppState.getInstance().getDeviceId(context), context, e);
                Utils.logException(e, "", "");
                return null;
            }catch (OutOfMemoryError e) {
                handleResult(null);
                return null;
            }
        }

        private String uploadFile(UploadRequest task) {
            String result = null;
            // Only spaces in the URL are escaped; other characters are sent as given.
            String urlNew = task.getUrl().replace(" ", "%20");
            // The device id serves only as the identifier in error reports.
            String fileName = AppState.getInstance().getDeviceId(context);
            InputStream input = null;
            try {
                UploadedVO uploadedVO;
                if (this.task.getUploadedVO() != null) {
                    uploadedVO = task.getUploadedVO();
                } else {
                    uploadedVO = null;
                }
                String filePath = null;
                String imageExt = null;
                // The extension is the text after the last dot, so "/x/clip.mp4" gives "mp4"; with
                // no dot the whole path is used.
                if (task.getKey() != null) {
                    filePath = uploadedVO.getFilePath();
                    imageExt = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                }
                File src = null;
                // If storage is not mounted, src stays null and the FileInputStream constructor
                // throws; the catch below handles it and handleResult still runs.
                if (Utils.isExternalStorageMounted() && uploadedVO != null && filePath != null) {
                    src = new File(filePath);
                    if (!src.exists()) {
                        // A missing file stops the upload before any stream is opened.
                        return "filedeleted";
                    }
                }
                input = new FileInputStream(src);

                // Bytes already sent in an earlier attempt form the resume offset; it grows as
                // chunks are acknowledged and is what gets saved back.
                int type = (int) uploadedVO.getBytes();
                // The buffer is sized to the whole file, so one read usually returns all of it and
                // the loop normally posts a single chunk.
                long buffertotal = new FileBody(src).getContentLength();
                int totalRead = (int) buffertotal;
                byte[] buffer = new byte[totalRead];
                // read bytes from the input stream and store them in buffer
                int progressTotal = 0;
                // cancelled is checked only after a read returns, so a cancel takes effect between
                // chunks and not during a post.
                while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1 && !cancelled) {
                    progressTotal += bytesRead;
                    // bytes already sent in an earlier attempt are skipped
                    if (type < progressTotal) {
                        // skip is the position in this read's bytes where unsent data starts.
                        // Example: a 1000-byte file with 400 bytes sent before gives type 400 and
                        // one read of 1000, so progressTotal is 1000 and skip is 400; bytes 400 to
                        // 999 go out, after which type becomes 1000 and progress 100.
                        int skip = Math.max(0, type - (progressTotal - bytesRead));
                        byte[] chunk = skip > 0 ? Arrays.copyOfRange(buffer, skip, bytesRead) : buffer;
                        // The offset before this chunk is sent as text alongside the bytes, key,
                        // file type and extension, on port 9091, the same port as the metadata
                        // request below.
                        String response = Utils.uploadFileBytes(urlNew, 9091, context, chunk, task.getKey(), "" + type, uploadedVO.getType(), imageExt);
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // A JSON reply with success is treated as a profile image upload. The
                            // new image URL is stored in the meta data, the meta data is saved,
                            // and the png under dhq/Images named from the user id and name is
                            // deleted.
                            if (jsonResponse.has("success")) {
                                String success = jsonResponse.optString("success");
                                String userImg = jsonResponse.optString("profile_image_url");
                                AppState.getInstance().getMeta().getUserVO().setUser_profile_image(userImg);
                                LocalDataStore.getInstance().saveMetaData2(AppState.getInstance().getMeta());
                                Utils.deleteFile(new File(context.getFilesDir() + "/dhq/Images/" + LocalDataStore.getInstance().getUserId
                                        (AppState.getInstance().getDeviceId(context)) +
                                        AppState.getInstance().getMeta().getUserVO().getName() + ".png"));
                                // A success value of "1" finishes the task here with progress 100.
                                // handleResult gets null, so no reply notification is sent, and
                                // the return skips the final handleResult.
                                if (success.equals("1")) {
                                    progress = 100;
                                    Utils.sendLocalBroadcast("action_download_profile_image", context, null);
                                    handleResult(null);
                                    return null;
                                }
                            }
                        } catch (Exception e) {
                            // A plain "1" is not a JSON object, so an ordinary chunk
                            // acknowledgement also lands here and passes silently; any other
                            // unparseable reply shows the failure notification.
                            Utils.logWithLevel("d", "HERE I GOT EXCEPTION", e.toString());
                            if (!"1".equalsIgnoreCase(response)) {
                                NotificationHelper.sendNotification(context, context.getResources().getString
                                        (R.string.systemmessage), context.getResources().getString(R.string.failed_to_upload_profile_image), 11, 0, false, "");
                            }
                        }
                        // Only a reply of exactly "1", in any case, lets the upload go on;
                        // anything else ends the loop with progress below 100.
                        if (!response.equalsIgnoreCase("1")) break;
                        // The offset advances by the bytes actually posted, not by the whole read.
                        type += bytesRead - skip;
                        int diffInt = progress;
                        // Acknowledged share of the file size, truncated; for example, 333 of 1000
                        // bytes gives 33.
                        progress = (int) (((float) type) * 100.0 / (float) totalRead);
                        // Progress is persisted and published only when the whole percentage
                        // changes, which limits database writes and broadcasts.
                        if (diffInt != progress) {
                            uploadedVO.setUploading(true);
                            uploadedVO.setBytes(type);
                            uploadedVO.setPercentage(progress);
                            LocalDataStore.getInstance().saveUploadingFile(uploadedVO);
                            this.publishProgress(progress);
                        }
                    }
                }

                // The metadata request is made only once every byte is acknowledged. A cancelled
                // or failed loop leaves result null, and handleResult saves the progress for
                // resuming.
                if (progress == 100) {
                    if (Utils.isNetworkAvailable(context)) {
                        result = uploader.sendApiRequest(uploadedVO.getJsonObject(), "UGC.aspx", 9091);
                    } else {
                        result = "offline";
                    }
                }
            } catch (Exception e) {
                // Failures are reported with code 350 and the device id; handleResult still runs
                // afterwards with whatever result was set.
                Utils.reportError(350, "URL " + urlNew + " Error:" + e.toString(), fileName, context, e);
                Utils.logException(e, "", "");
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            handleResult(result);
            return null;
        }

        /**
         * Clears currentTask, drops the key from the active map and gives the listener the
         * progress value, so 100 means a finished upload. The next queued task starts only while
         * the network is available; otherwise the queue waits for another queueDownload.
         */
        private void onUploadFinished() {
            currentTask = null;
            AppState.getInstance().getTaskQueue().removeTask(task.getKey());
            if (task.taskRef.get() != null) {
                task.taskRef.get().onFileDownloadComplete(progress, context, task.getKey());
            } else {
                Utils.sendLocalBroadcast("Stop_Download", context, null);
            }
            Utils.sendLocalBroadcast("Update_UploadMAnager", context, null);
            if (Utils.isNetworkAvailable(context)) {
                processQueue();
            }
        }


        /**
         * The flag is only polled by the read loop in uploadFile. It does not call
         * AsyncTask.cancel, so onCancelled does not run and the task ends through handleResult.
         */
        public void setCancelled(boolean _cancel) {
            cancelled = _cancel;
        }

        @Override
        public void update(Observable observable, Object o) {
            // "paused" keeps the resume row with uploading set to false, while "stop" also sets
            // stopped, so handleResult deletes the row after saving it. Any other value must be a
            // Boolean, and true only cancels.
            if (o.equals("paused")) {
                paused = true;
                setCancelled(true);
            } else if (o.equals("stop")) {
                paused = true;
                stopped = true;
                setCancelled(true);
            } else {
                boolean pause = (Boolean) o;
                if (pause) setCancelled(true);
            }

        }
    }
}
