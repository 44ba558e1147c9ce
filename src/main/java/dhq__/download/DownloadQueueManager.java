/*
 * Schedules download tasks across three priority lists and starts them on
 * AsyncTask.THREAD_POOL_EXECUTOR while a shared running count stays under a cap. addDownload
 * queues a request and its task by key, and startQueuedDownloads drains the current list first,
 * then high, then low. The count falls only through onDownloadFinished, which frees a slot and
 * drains again. promoteToCurrent moves waiting requests with a given key into the current list so
 * they get the larger cap. All shared state is changed only inside methods synchronized on the
 * single instance.
 */
package dhq__.download;

import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.queueTasks.DownloadQueue;
import com.cysaro.dronalite.queueTasks.UploadRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownloadQueueManager {

    private static DownloadQueueManager instance;

    /**
     * These are synchronizedLists, so single calls are atomic but iteration needs a lock on the
     * list itself, as promoteToCurrent takes.
     */
    private final List<UploadRequest> highPriorityQueue = Collections.synchronizedList(new ArrayList<>());
    private final List<UploadRequest> lowPriorityQueue = Collections.synchronizedList(new ArrayList<>());
    private final List<UploadRequest> currentPriorityQueue = Collections.synchronizedList(new ArrayList<>());
    /**
     * Key to task for requests still waiting; an entry leaves when its request leaves a list in
     * startQueuedDownloads. A plain HashMap, touched only from methods synchronized on this
     * instance.
     */
    private HashMap<String, DownloadQueue.DownloadTask> pendingTasks = new HashMap<>();
    private List<String> inProgressUrls = Collections.synchronizedList(new ArrayList<>());

    /**
     * Counts started tasks not yet reported finished; volatile so getActiveThreadCount can read it
     * without the lock.
     */
    private volatile int activeThreadCount = 0;

    private DownloadQueueManager() {
    }

    public static synchronized DownloadQueueManager getInstance() {
        if (instance == null) {
            instance = new DownloadQueueManager();
        }
        return instance;
    }

    public synchronized void addDownload(UploadRequest request, DownloadQueue.DownloadTask task) {

        // List membership uses UploadRequest.equals, while the in-progress check compares keys;
        // either hit drops the new request and its task.
        boolean isAddedToHighQ = highPriorityQueue.contains(request);
        boolean isAddedToLowQ = lowPriorityQueue.contains(request);
        boolean isAddedTonCurrentQ = currentPriorityQueue.contains(request);
        boolean isAddedToInprogress = inProgressUrls.contains(request.getKey());


        if (isAddedToHighQ || isAddedToLowQ || isAddedTonCurrentQ) {
            Utils.logWithLevel("e", "DownloaderQueueManager", "addDownload: " + request.getKey() + " already added to download Queue, Returning");
            return;
        }
        if (isAddedToInprogress) {
            Utils.logWithLevel("e", "DownloaderQueueManager", "addDownload: " + request.getKey() + " already added to inProgress Queue, Returning");
            return;
        }

        // getIndex picks the list: 1 high, 2 low, 3 current, any other value low.
        int priority = request.getIndex();
        switch (priority) {
            case 1:
                highPriorityQueue.add(request);
                Utils.logWithLevel("e", "DownloaderQueueManager", "addDownload: " + request.getKey() + " added to High priority Queue");
                break;
            case 2:
                lowPriorityQueue.add(request);
                Utils.logWithLevel("e", "DownloaderQueueManager", "addDownload: " + request.getKey() + " added to Low priority Queue");
                break;
            case 3:
                currentPriorityQueue.add(request);
                Utils.logWithLevel("e", "DownloaderQueueManager", "addDownload: " + request.getKey() + " added to Current priority Queue");
                break;
            default:
                lowPriorityQueue.add(request);
                Utils.logWithLevel("e", "DownloaderQueueManager", "addDownload: " + request.getKey() + " added to Low priority Queue");
                break;
        }
        pendingTasks.put(request.getKey(), task);
        // Start downloads if we have free slots
        startQueuedDownloads();
    }

    private synchronized void startQueuedDownloads() {
        try {

            // Current-priority items may run on up to 6 threads, high and low priority items on up to 3
            while (currentPriorityQueue.size() > 0 && getActiveThreadCount() < 6) {
                // Both caps are checked against the one shared count, so while current items run,
                // the high and low loops start nothing until fewer than 3 tasks run. Example: with
                // 4 running and 2 current waiting, both current start, making 6, and high items
                // stay queued.
                UploadRequest request = currentPriorityQueue.remove(0);
                DownloadQueue.DownloadTask task = pendingTasks.remove(request.getKey());
                // A request with no stored task is still removed from its list, but nothing starts
                // and no slot is counted.
                if (task != null) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    markInProgress(request.getKey());
                }
                Utils.logWithLevel("e", "DownloaderQueueManager", "startDownloading: " + request.getKey() + " download started from current priority list with total thread count " + getActiveThreadCount());
            }

            while (highPriorityQueue.size() > 0 && getActiveThreadCount() < 3) {
                UploadRequest request = highPriorityQueue.remove(0);
                DownloadQueue.DownloadTask task = pendingTasks.remove(request.getKey());
                if (task != null) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    markInProgress(request.getKey());
                }
                Utils.logWithLevel("e", "DownloaderQueueManager", "startDownloading: " + request.getKey() + " download started from high priority list with total thread count " + getActiveThreadCount());
            }

            while (lowPriorityQueue.size() > 0 && getActiveThreadCount() < 3) {
                UploadRequest request = lowPriorityQueue.remove(0);
                DownloadQueue.DownloadTask task = pendingTasks.remove(request.getKey());
                if (task != null) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    markInProgress(request.getKey());
                }
                Utils.logWithLevel("e", "DownloaderQueueManager", "startDownloading: " + request.getKey() + " download started from low priority list with total thread count " + getActiveThreadCount());
            }
        } catch (Exception ex) {
            Utils.logException(ex, "startDownloading", "DownloaderQueueManager");
        }
    }

    /**
     * Must be called once per started task with that task's key, since markFinished decrements the
     * count unconditionally and a repeat call would free a slot still in use. The count drops
     * before the drain so the freed slot is seen.
     */
    public void onDownloadFinished(String url) {

        markFinished(url);
        startQueuedDownloads(); // Keep the cycle going

    }

    public int getActiveThreadCount() {
        return activeThreadCount;
    }

    private synchronized void markInProgress(String url) {

        activeThreadCount++;
        if (!inProgressUrls.contains(url)) {
            inProgressUrls.add(url);
        }

    }

    private synchronized void markFinished(String url) {

        activeThreadCount--;
        inProgressUrls.remove(url);
    }

    /**
     * Moves every waiting request whose key equals the argument from the high and low lists into
     * current; AppConfig.setSessionToken calls it with the new token. Each source list is locked
     * while its iterator runs, always before current. Requests already started are unaffected.
     */
    public synchronized void promoteToCurrent(String imageUrl) {
        // Move matching items from high priority
        synchronized (highPriorityQueue) {
            synchronized (currentPriorityQueue) {
                // Safe removal using Iterator
                Iterator<UploadRequest> iterator = highPriorityQueue.iterator();
                while (iterator.hasNext()) {
                    UploadRequest obj = iterator.next();
                    if (obj.getKey().equals(imageUrl)) {
                        currentPriorityQueue.add(obj);
                        iterator.remove(); // Safe removal during iteration
                    }
                }
            }
        }
        // Move matching items from low priority
        synchronized (lowPriorityQueue) {
            synchronized (currentPriorityQueue) {
                // Safe removal using Iterator
                Iterator<UploadRequest> iterator = lowPriorityQueue.iterator();
                while (iterator.hasNext()) {
                    UploadRequest obj = iterator.next();
                    if (obj.getKey().equals(imageUrl)) {
                        currentPriorityQueue.add(obj);
                        iterator.remove(); // Safe removal during iteration
                    }
                }
            }
        }

        // Since a slot might be free, trigger the engine
        startQueuedDownloads();
    }

    // Whether a request with this key is waiting in any of the queues
    public boolean isQueued(String url) {
        // A placeholder carrying only the key, so a match depends on UploadRequest.equals; the
        // three lists are copied and searched, and keys already in progress are not counted.
        UploadRequest otherObj = new UploadRequest(url, 0, "", null, null, false, null);

        List<UploadRequest> combined = new ArrayList<>();
        combined.addAll(highPriorityQueue);
        combined.addAll(lowPriorityQueue);
        combined.addAll(currentPriorityQueue);

        return combined.contains(otherObj);
    }
}
