/*
 * Queues content downloads by key. enqueue either wraps an UploadRequest in a DownloadTask and
 * hands both to DownloadQueueManager, or completes at once when the key's sync state is -3 or
 * stopSize is 100. Each task runs in the background: it first probes the URL with an
 * HttpURLConnection to check reachability and free internal space, and then, if the key is still
 * in the downloading table, passes the real transfer to FileDownloader with its own listener. The
 * listener stores progress in LocalDataStore, sends local broadcasts for the UI, merges finished
 * items into the app content map, and reports each finish to DownloadQueueManager. The
 * lowCacheStopped flag is shared by every task of one queue instance.
 */
package com.cysaro.dronalite.queueTasks;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.SyncStateHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.icicipru.iSmartQuotes.R;

import app.callbacks.FileDownloadListener;
import app.db.LocalDataStore;
import app.storage.AppConfig;
import dhq__.download.DownloadQueueManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

public class DownloadQueue {
    /**
     * Set to true by any task that stops for lack of space and never reset here; after that,
     * handleComplete skips completion callbacks and broadcasts for all tasks of this instance.
     */
    private boolean lowCacheStopped = false;
    private Context context;
    private static String logTag = "a";

    public DownloadQueue(Context context) {
        this.context = context;
    }

    /**
     * Queues only when the sync state is not -3 and stopSize is not 100. Otherwise the callback
     * receives stopSize directly; with no callback, a "cat" key with a .zip URL is processed as
     * complete with 100. For example, stopSize 100 with a callback calls
     * onFileDownloadComplete(100, context, key) without any network work.
     */
    public void enqueue(FileDownloadListener cb, String key, int stopSize, String url, DataVO vo, int batchSize) {
        if (SyncStateHelper.getSyncState(key) != -3 && stopSize != 100) {
            final UploadRequest d = new UploadRequest(key, stopSize, url, cb, vo, false, null);
            // The key equal to the current session token gets index 3; every other key gets
            // batchSize.
            if (AppConfig.getSessionToken() != null && AppConfig.getSessionToken().equals(key))
                d.setIndex(3);
            else d.setIndex(batchSize);
            DownloadTask dld = null;
            try {
                dld = new DownloadTask(d);
                DownloadQueueManager.getInstance().addDownload(d, dld);
            } catch (Error e) {
                Utils.logException(null, "", "");
            }
        } else if (cb != null) {
            cb.onFileDownloadComplete(stopSize, context, key);
        } else if (isAutoProcessZip(key, url)) {
            Utils.logWithLevel("e", "DownloaderQue->addToQue", "Auto Process Zip file complete");
            Utils.processDownloadComplete(context, 100, key);
        }
    }

    /**
     * Both values must be non-null; for example, key "cat12" with URL ".../pack.zip" matches,
     * while the same key with a .mp4 URL does not.
     */
    private boolean isAutoProcessZip(String key, String url) {
        // checking zip file and course cid or not
        return key != null && url != null && key.startsWith("cat") && url.endsWith(".zip");
    }

    /**
     * One task per queued request. It is executed by DownloadQueueManager, and its result decides
     * who reports the key as finished: 0 is reported in onPostExecute, while a nonzero result
     * leaves the report to the FileDownloader listener.
     */
    public class DownloadTask extends AsyncTask<String, Integer, Integer> implements Observer {
        private UploadRequest request;
        private JsonServices metadataMerger;

        public DownloadTask(UploadRequest d) {
            request = d;
            metadataMerger = new JsonServices(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the caller's callback can still be reached through the request's reference, it is
            // told directly; otherwise a Start_Download broadcast is sent. The refresh broadcasts
            // go out in both cases.
            if (request.getTaskRef().get() != null)
                (request.getTaskRef().get()).onFileDownloadStarted();
            else {
                Utils.sendLocalBroadcast("Start_Download", context, null);
            }

            Utils.sendLocalBroadcast("refresh_view", context, null);
            Utils.sendLocalBroadcast("Update_DownloadMAnager", context, null);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.logWithLevel("e", DownloadQueue.class.getName(), "VideoDownloadManager Cancelled, Cid:" + request.getKey());
            // Cancellation reports the key as finished to the manager, as onPostExecute does for
            // result 0.
            DownloadQueueManager.getInstance().onDownloadFinished(request.getKey());
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void onCancelled(Integer result) {
            super.onCancelled(result);
            Utils.logWithLevel("e", DownloadQueue.class.getName(), "VideoDownloadManager Cancelled,Result:" + result + " Cid:" + request.getKey());
            DownloadQueueManager.getInstance().onDownloadFinished(request.getKey());
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Result 0 means the probe failed, space was low, or the key had left the downloading
            // table; a successful start returns the HTTP code instead and is reported later by the
            // listener.
            if (result == 0) {
                DownloadQueueManager.getInstance().onDownloadFinished(request.getKey());
            }
        }

        @Override
        protected Integer doInBackground(String... params) {

            // The params are ignored. An exception is reported with code 287, and an
            // OutOfMemoryError is swallowed; both leave the result at 0.
            Integer result = 0;
            try {
                result = startDownload(request);

            } catch (Exception e) {
                Utils.reportError(287, "URL " + request.getUrl() + " Error:" + e.toString(), AppState.getInstance().getDeviceId(context), context, e);
                Utils.logException(e, "", "");
            } catch (OutOfMemoryError e) {

            }
            return result;
        }

        /**
         * Returns 0 on every failure path or when the key is no longer wanted; otherwise it
         * returns the probe's HTTP response code after handing the transfer to FileDownloader.
         */
        private int startDownload(UploadRequest d) {

            int iResult = 0;
            URL url = null;
            String location = "";
            String cid = d.getKey();
            String notificationHeader = "";
            DataVO vo = null;
            HttpURLConnection connection = null;

            // Spaces are escaped before the URL is parsed and reused for the download; for
            // example, "a b.mp4" becomes "a%20b.mp4".
            String file_url = d.getUrl().replace(" ", "%20");
            if (request.getDataVO() != null) {
                notificationHeader = d.getDataVO().getOptionalName() + " ";

                vo = d.getDataVO();
            }

            // The target path depends on type: "v" gives Videos/<cid>.mp4, "audio" gives .mp3, and
            // "pdf" gives .pdf; otherwise a key containing "cat" gives ZIPS/<cid>.zip, and any
            // other case leaves the location as "".
            if (vo != null && vo.getType().equalsIgnoreCase("v"))
                location = Utils.getFilePathFromMemory("/dhq/Videos", context, cid + ".mp4");
            else if (vo != null && vo.getType().equalsIgnoreCase("audio"))
                location = Utils.getFilePathFromMemory("/dhq/Audios", context, cid + ".mp3");
            else if (vo != null && vo.getType().equalsIgnoreCase("pdf"))
                location = Utils.getFilePathFromMemory("/dhq/PDF", context, cid + ".pdf");
            else if (cid.contains("cat"))
                location = Utils.getFilePathFromMemory("/dhq/ZIPS", context, cid + ".zip");

            try {
                url = new URL(file_url);
            } catch (MalformedURLException e) {
                // A user notification is shown only for the key matching the session token: type
                // 22 for video or audio, 23 for other types.
                if (AppConfig.getSessionToken() != null && AppConfig.getSessionToken().equalsIgnoreCase(cid)) {
                    if (vo != null)
                        if (vo.getType().equalsIgnoreCase("v") || vo.getType().equalsIgnoreCase("audio"))
                            NotificationHelper.sendNotification(context, context.getResources().getString(R.string.wrong_url_error), cid, 22, 0, true, "");
                        else
                            NotificationHelper.sendNotification(context, context.getResources().getString(R.string.wrong_url_error), cid, 23, 0, true, "");
                }

                Utils.reportError(288, "URL " + file_url + " Error:" + e.toString(), AppState.getInstance().getDeviceId(context), context, e);
                Utils.logException(e, "", "");
                return iResult;
            }

            try {
                connection = (HttpURLConnection) url.openConnection();
                File file = new File(location);
                // A file on disk whose stored percentage is -1 is treated as stale and deleted, so
                // the download starts from scratch.
                if (file.exists() && LocalDataStore.getInstance().getDownloadPercentage(cid) == -1) {
                    Utils.logWithLevel("e", "Zip Available but progress is -1", "Deleting, Path - " + file.getAbsolutePath());
                    file.delete();
                }

                // The probe asks for the whole file, starting at byte 0.
                connection.setRequestProperty("Range", "bytes=" + 0 + "-");
                connection.setDoInput(true);
                // Connect timeout of 120000 ms, that is two minutes.
                connection.setConnectTimeout(120000);
            } catch (Exception e) {
                if (AppConfig.getSessionToken() != null && AppConfig.getSessionToken().equalsIgnoreCase(cid)) {
                    if (vo != null)
                        if (vo.getType().equalsIgnoreCase("v") || vo.getType().equalsIgnoreCase("audio"))
                            NotificationHelper.sendNotification(context, context.getResources().getString(R.string.wrong_url_error), cid, 22, 0, true, "");
                        else
                            NotificationHelper.sendNotification(context, context.getResources().getString(R.string.wrong_url_error), cid, 23, 0, true, "");
                }

                Utils.reportError(112, "URL " + file_url + " Error:" + e.toString(), AppState.getInstance().getDeviceId(context), context, e);
                Utils.logException(e, "", "");
                return iResult;
            }

            int responseCode;
            try {

                    connection.connect();

                // getContentLength returns -1 when the server sends no length.
                int fileLenght = connection.getContentLength();

                boolean lowInternalMemory = false;

                // Free space is checked only for paths under /data, that is internal storage.
                if (location.startsWith("/data")) {
                    long inhouseFreemem = Utils.getInternalFreeSpace();
                    long inHouseFreeSpace = Utils.bytesToMegabytes(inhouseFreemem);

                    long fileLenghtInMB = Utils.bytesToMegabytes((long) fileLenght);
                    // A 20 MB margin is kept: with 100 MB free and a 90 MB file, 100 - 20 = 80 <
                    // 90, so the download is refused.
                    if (inHouseFreeSpace - 20 < fileLenghtInMB) {
                        lowInternalMemory = true;
                    }
                }

                if (lowInternalMemory) { //Availabel space is less than 20 mb or int he insufficient space to download the content

                    lowCacheStopped = true;
                    if (vo != null)
                        if (vo.getType().equalsIgnoreCase("v") || vo.getType().equalsIgnoreCase("audio")) {
                            if (AppConfig.getSessionToken() != null && AppConfig.getSessionToken().equalsIgnoreCase(cid))
                                NotificationHelper.sendNotification(context, context.getResources().getString(R.string.msgbox_title_Info), cid, 22, 9008, true, "");
                        } else {
                            if (vo.getType().equalsIgnoreCase("pdf") && AppConfig.getSessionToken() != null && AppConfig.getSessionToken().equalsIgnoreCase(cid)) {
                                NotificationHelper.sendNotification(context, context.getResources().getString(R.string.msgbox_title_Info), cid, 23, 9008, true, "");
                            }
                        }

                    // Keys without "cat" also get a low-space notification; isDescriptionUnique
                    // picks the last flag passed to showNotification.
                    if (!cid.contains("cat")) {
                        if (LocalDataStore.getInstance().isDescriptionUnique("9008", cid))
                            Utils.showNotification(cid, 9008, notificationHeader + context.getResources().getString(R.string.sdcardabsent_lowcache), false, 0);
                        else
                            Utils.showNotification(cid, 9008, notificationHeader + context.getResources().getString(R.string.sdcardabsent_lowcache), true, 0);
                    }

                    Utils.reportError(9008, "Low cache Memory for content download :" + location, AppState.getInstance().getDeviceId(context), context, null);
                    // Returning 0 makes onPostExecute report the key as finished, so the manager
                    // is not left waiting for it.
                    return iResult;
                }

                // The response code is read only to become the task's result when the transfer
                // starts.
                responseCode = connection.getResponseCode();

            } catch (IOException e) {
                if (AppConfig.getSessionToken() != null && AppConfig.getSessionToken().equalsIgnoreCase(cid)) {

                    if (vo != null)
                        if (vo.getType().equalsIgnoreCase("v") || vo.getType().equalsIgnoreCase("audio"))
                            NotificationHelper.sendNotification(context, context.getResources().getString(R.string.server_connection_error), cid, 22, 0, true, "");
                        else
                            NotificationHelper.sendNotification(context, context.getResources().getString(R.string.server_connection_error), cid, 23, 0, true, "");
                }

                Utils.reportError(112, "URL " + file_url + " Error:" + e.toString(), AppState.getInstance().getDeviceId(context), context, e);
                Utils.logException(e, "", "");
                return iResult;
            } finally {
                // The probe connection is always closed; the actual transfer uses FileDownloader's
                // own connection.
                connection.disconnect();
            }

            // The transfer starts only if the key is still in video_downloading_table, since the
            // user may have removed it while the probe ran.
            if (LocalDataStore.getInstance().existsInTable(cid, "video_downloading_table", "_videocid")) {

                Utils.logWithLevel("e", "Actual Downloading Start/Resume", "cid->" + cid);

                // The two tags carry the cid and the UploadRequest itself; the listener callbacks
                // read the request back from the local-type tag.
                int downloadId = FileDownloader.getImpl()
                        .create(file_url)
                        .setListener(downloadListener)
                        .setPath(location)
                        .setTag(AppConfig.notificationTypePush, cid)
                        .setTag(AppConfig.notificationTypeLocal, d)
                        .asInQueueTask().enqueue();
                // Starts the queued tasks bound to this listener; isSerial false lets them run in
                // parallel.
                FileDownloader.getImpl().start(downloadListener, false);
                // The id, path and original URL are stored so the download can be found again
                // later.
                LocalDataStore.getInstance().setDownloadTaskDetails(cid, downloadId, location, d.getUrl());
                // A nonzero HTTP code such as 200 or 206 becomes the result, so onPostExecute does
                // not report the key as finished yet.
                iResult = responseCode;
            } else {
                Utils.logWithLevel("e", "Unable to start Downloading as it is Deleted from Downloading table", "cid->" + cid);
            }

            return iResult;
        }

        private void handleComplete(int result, UploadRequest request) {
            // Once any task has stopped for low space, callbacks and broadcasts are skipped here.
            if (!lowCacheStopped) {
                if (request.getTaskRef().get() != null)
                    request.getTaskRef().get().onFileDownloadComplete(result, context, request.getKey());
                else {

                    //Auto process  file for  Course cid comes with zip file
                    if (isAutoProcessZip(request.getKey(), request.getUrl())) {
                        Utils.logWithLevel("e", "DownloaderQue->onTaskComplete", "Auto Process Zip file complete");
                        Utils.processDownloadComplete(context, result, request.getKey());
                    }
                    Utils.sendLocalBroadcast("Stop_Download", context, null);
                }
                Utils.sendLocalBroadcast("Update_DownloadMAnager", context, null);
            }
        }


        @Override
        public void update(Observable observable, Object data) {
            // The string "paused", or any other value that is Boolean true, calls setPaused(true).
            if (data.equals("paused")) {
                setPaused(true);
            } else {
                if ((Boolean) data)
                    setPaused(true);
            }

        }

        public void setPaused(boolean b) {
        }

        /**
         * Each DownloadTask has its own listener; the callbacks take the request from the task's
         * tag rather than from the enclosing field.
         */
        final com.liulishuo.filedownloader.FileDownloadListener downloadListener = new com.liulishuo.filedownloader.FileDownloadListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                final UploadRequest request = (UploadRequest) task.getTag(AppConfig.notificationTypeLocal);
                // The manager is told first, then progress is stored as 100 with the downloading
                // flag "false".
                DownloadQueueManager.getInstance().onDownloadFinished(request.getKey());
                final String cid = request.getKey();
                LocalDataStore.getInstance().updateDownloadProgress(cid, "100", "false");

                DownloadTask.this.publishProgress(100);
                Utils.logWithLevel("e", "DownloaderQue->completed()", "Download Complete ->" + cid);

                // Only the download for the session-token key gets the per-item progress
                // broadcast.
                if (cid.equalsIgnoreCase(AppConfig.getSessionToken())) {
                    Bundle b = new Bundle();
                    b.putString("downloadContentCid", cid);
                    b.putInt("action_progress_update", 100);
                    Utils.sendLocalBroadcast("action_progress_update", context, b);
                }

                DataVO vo = request.getDataVO();
                if (vo != null) {

                    // The finished item is merged into the in-memory content map and also saved to
                    // the local store.
                    ContentVO content = AppState.getInstance().getContent();
                    content.setMap(metadataMerger.addDownloadedItem(vo, content.getMap(), false));
                    LocalDataStore.getInstance().updateData(cid, vo);
                }

                Utils.sendLocalBroadcast("refresh_view", context, null);

                // For the session-token key, open_pdf is broadcast when the type is neither "v"
                // nor "audio".
                if (vo != null && AppConfig.getSessionToken() != null && AppConfig.getSessionToken().equalsIgnoreCase(cid)) {
                    if (vo.getType().equalsIgnoreCase("v") || vo.getType().equalsIgnoreCase("audio"))//VIDEO
                    {
                        if (vo.getType().equalsIgnoreCase("pdf")) {
                            Utils.sendLocalBroadcast("open_pdf", context, null);
                        }
                    } else {
                        Utils.sendLocalBroadcast("open_pdf", context, null);
                    }
                }

                int result = 100;
                // handleComplete always receives 100 on successful completion.
                DownloadTask.this.handleComplete(result, request);
            }

            @Override
            protected void progress(BaseDownloadTask task, int current, int total) {
                final UploadRequest request = (UploadRequest) task.getTag(AppConfig.notificationTypeLocal);

                // For example, current 512 and total 2048 gives 0.25 * 100 = 25 percent.
                final int percentProgress = (int) (((float) current / total) * 100);

                Utils.sendLocalBroadcast("Update_DownloadMAnager", context, null);

                if (request.getKey().equalsIgnoreCase(AppConfig.getSessionToken())) {
                    Bundle b = new Bundle();
                    b.putString("downloadContentCid", request.getKey());
                    b.putInt("action_progress_update", percentProgress);
                    Utils.sendLocalBroadcast("action_progress_update", context, b);
                }
                // The progress is stored with the downloading flag "true" while the transfer runs.
                LocalDataStore.getInstance().updateDownloadProgress(request.getKey(), "" + percentProgress, "true");
                DownloadTask.this.publishProgress(percentProgress);
            }

            @Override
            protected void pending(BaseDownloadTask task, int current, int total) {

            }

            @Override
            protected void paused(BaseDownloadTask task, int current, int total) {

                // On pause, the reached percentage is stored with the flag "false", and the key is
                // reported as finished so the manager can go on.
                LocalDataStore.getInstance().updateDownloadProgress(request.getKey(), ""+ ((int) (((float) current / total) * 100)), "false");
                DownloadQueueManager.getInstance().onDownloadFinished(request.getKey());
                setPaused(true);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                final UploadRequest request = (UploadRequest) task.getTag(AppConfig.notificationTypeLocal);

                Utils.logWithLevel("i", DownloadQueue.class.getName(), "Task Cancelled");
                // The callback is told of the cancel; if it is missing or fails, the exception is
                // logged and the cleanup below still runs.
                try {
                    request.taskRef.get().onFileDownloadCancel();
                } catch (Exception e1) {
                    Utils.logException(e1, "error", this.getClass().getSimpleName());
                }
                DownloadQueueManager.getInstance().onDownloadFinished(request.getKey());
                // A failed download resets stored progress to 0; only the session-token key gets a
                // toast.
                LocalDataStore.getInstance().updateDownloadProgress(request.getKey(), "0", "false");
                if (AppConfig.getSessionToken() != null && AppConfig.getSessionToken().equalsIgnoreCase(request.getKey())) {
                    if (request.getDataVO() != null) {
                        if (request.getDataVO().getType().equalsIgnoreCase("v") || request.getDataVO().getType().equalsIgnoreCase("audio"))
                            //VIDEO
                            Toast.makeText(context, request.getDataVO().getOptionalName() + context.getResources().getString(R.string.video_download_error), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(context, request.getDataVO().getOptionalName() + context.getResources().getString(R.string.video_download_error), Toast.LENGTH_LONG).show();
                    }
                }

                Utils.logException((Exception) e, "error", logTag);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                final UploadRequest request = (UploadRequest) task.getTag(AppConfig.notificationTypeLocal);
                // Warnings are only logged; the download state is left unchanged.
                Utils.logWithLevel("e", DownloadQueue.class.getName(), "FileDownloadListener warn, Cid:" + request.getKey());

            }
        };
    }


}
