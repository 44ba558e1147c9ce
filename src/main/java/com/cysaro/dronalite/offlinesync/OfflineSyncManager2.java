/*
 * Runs offline sync tasks on two thread pools owned by one lazily created shared instance. The
 * background pool is sized to the CPU core count and runs at background priority; the foreground
 * pool has a single thread at slightly raised priority. Enqueueing hands a task to a pool, counts
 * it as executed and records it by micro app id. Each task's onRunStart and onRunEnd calls move it
 * from the queued map to the running map, and a registered monitor is woken once nothing runs and
 * executed equals completed. moveToForeground reshuffles waiting tasks between the pools' queues,
 * and onMicroAppUpdated flags an existing task to reload or enqueues a new one.
 */
package com.cysaro.dronalite.offlinesync;

import android.content.Context;
import android.os.Process;

import com.cysaro.dronalite.Utils.Utils;

import app.crypto.PriorityThreadFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OfflineSyncManager2 {

    /**
     * These are the pools' own work queues, so moveToForeground can reroute a task that is waiting
     * but not yet taken by a worker thread.
     */
    private BlockingQueue<Runnable> backgroundQueue = new LinkedBlockingQueue<>();
    private BlockingQueue<Runnable> foregroundQueue = new LinkedBlockingQueue<>();
    private ThreadPoolExecutor backgroundExecutor;
    private ThreadPoolExecutor foregroundExecutor;
    /**
     * Keyed by micro app id, so a second task for the same id replaces the first in the map while
     * both still run in their pools.
     */
    private HashMap<String, OfflineSyncRunnable> queuedTasks = new HashMap<>();
    private HashMap<String, OfflineSyncRunnable> runningTasks = new HashMap<>();

    /**
     * Notified from onRunEnd when all counted work has finished; while null, nothing is notified.
     */
    private Object monitor;

    private static OfflineSyncManager2 instance = null;

    /**
     * Volatile so the unsynchronized getters see current values; hasActiveWork and onRunEnd
     * compare executed with completed to tell whether any enqueued task is still unfinished.
     */
    private volatile int runningCount = 0;
    private volatile int executedCount = 0;
    private volatile int completedCount = 0;

    private OfflineSyncManager2() {

        PriorityThreadFactory backgroundFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
        // On Android a lower number means a higher priority, so default minus 2 runs foreground
        // work ahead of normal threads.
        PriorityThreadFactory foregroundFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_DEFAULT - 2);

        int cpuCores = Runtime.getRuntime().availableProcessors();

        // Core and maximum sizes are equal, so each pool keeps a fixed thread count and extra
        // tasks wait in the unbounded queue; the 10-second keep-alive only affects threads beyond
        // the core size, so it does not apply here.
        backgroundExecutor = new ThreadPoolExecutor(cpuCores, cpuCores, 10, TimeUnit.SECONDS, backgroundQueue,
                backgroundFactory);
        foregroundExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, foregroundQueue, foregroundFactory);
    }

    public static synchronized OfflineSyncManager2 getInstance() {

        if (instance == null) {

            instance = new OfflineSyncManager2();
        }

        return instance;
    }

    public void setMonitor(Object monitor) {
        this.monitor = monitor;
    }

    public synchronized void enqueueBackground(OfflineSyncRunnable runnable) {

        backgroundExecutor.execute(runnable);

        // Each enqueue is counted so that completed catching up with executed means every enqueued
        // task has finished.
        incrementExecuted();

        synchronized (queuedTasks) {

            queuedTasks.put(runnable.getMicroAppId(), runnable);
        }

    }

    public synchronized void enqueueForeground(OfflineSyncRunnable runnable) {

        foregroundExecutor.execute(runnable);

        incrementExecuted();

        synchronized (queuedTasks) {

            queuedTasks.put(runnable.getMicroAppId(), runnable);
        }
    }

    /**
     * shutdown lets already-queued tasks finish but rejects new ones; clearing the instance makes
     * the next getInstance build fresh pools.
     */
    public static void shutdown() {

        if (instance != null) {

            instance.backgroundExecutor.shutdown();
            instance.backgroundExecutor = null;

            instance.foregroundExecutor.shutdown();
            instance.foregroundExecutor = null;

            instance = null;
        }
    }

    public int getRunningCount() {

        return runningCount;
    }

    /**
     * Called by the task itself on its worker thread. A task missing from queuedTasks, such as one
     * replaced by a later task with the same id, still raises the running count but is not tracked
     * as running.
     */
    public synchronized void onRunStart(String microAppId) {

        runningCount++;

        OfflineSyncRunnable runnable = queuedTasks.get(microAppId);

        if (runnable != null) {

            queuedTasks.remove(runnable.getMicroAppId());

            runningTasks.put(microAppId, runnable);
        }

        Utils.logWithLevel("d", "OFFLINE", "Start run() micro app id=" + microAppId);
    }

    /**
     * The task calls incrementCompleted just before this, so for the last task the check below
     * sees, for example, executed 3, completed 3 and running 0, and notifies the monitor.
     */
    public synchronized void onRunEnd(String microAppId) {

        runningCount--;

        OfflineSyncRunnable runnable = runningTasks.get(microAppId);

        if (runnable != null) {

            runningTasks.remove(microAppId);
        }

        if (getRunningCount() == 0 && (getExecutedCount() == getCompletedCount())) {

            if (monitor != null) {

                synchronized (monitor) {
                    monitor.notify();
                }
            }

        }

        Utils.logWithLevel("d", "OFFLINE", "End run() micro app id=" + microAppId);
    }

    public int getExecutedCount() {

        return executedCount;
    }

    public synchronized void incrementExecuted() {

        executedCount++;
    }

    public int getCompletedCount() {

        return completedCount;
    }

    public synchronized void incrementCompleted() {

        completedCount++;
    }

    /**
     * True while a task runs or some enqueued task has not completed yet, such as one still
     * waiting in a queue.
     */
    public boolean hasActiveWork() {

        return getRunningCount() > 0 || (getCompletedCount() != getExecutedCount());
    }

    public void moveToForeground(String microAppId) {

        Utils.logWithLevel("d", "OFFLINE", "Move MicroApp id in Forground called ID=" + microAppId);

        synchronized (foregroundQueue) {
            synchronized (backgroundQueue) {

                OfflineSyncRunnable runnableWithMicroAppId = null;

                // Only the first matching waiting task is taken; a task already picked up by a
                // worker is in neither queue and is left alone.
                Iterator<Runnable> iter = backgroundQueue.iterator();

                while (iter.hasNext()) {

                    Object obj = iter.next();

                    if (obj instanceof OfflineSyncRunnable) {

                        OfflineSyncRunnable runnable = (OfflineSyncRunnable) obj;

                        if (runnable.matchesMicroAppId(microAppId)) {

                            runnableWithMicroAppId = runnable;
                            Utils.logWithLevel("d", "OFFLINE", "Found In backgroundQueue , MicroApp id=" + microAppId);
                            break;
                        }
                    }
                }

                // Every other waiting foreground task goes to the background queue: foreground
                // holding A and B with C requested moves A and B behind the background tasks, then
                // C into the foreground queue. LinkedBlockingQueue iterators are weakly
                // consistent, so removing through the queue inside this loop does not throw.
                iter = foregroundQueue.iterator();
                while (iter.hasNext()) {

                    Object obj = iter.next();
                    if (obj instanceof OfflineSyncRunnable) {

                        OfflineSyncRunnable runnable = (OfflineSyncRunnable) obj;

                        if (!runnable.matchesMicroAppId(microAppId)) {

                            foregroundQueue.remove(runnable);

                            backgroundQueue.add(runnable);

                            Utils.logWithLevel("d", "OFFLINE", "Move MicroApp id to BackgroundQueue, id=" +
                                    runnable.getMicroAppId());
                        }

                    }
                }

                // Adding straight to a queue skips execute, so the executed count is unchanged;
                // the task was already counted when first enqueued.
                if (runnableWithMicroAppId != null) {

                    backgroundQueue.remove(runnableWithMicroAppId);

                    foregroundQueue.add(runnableWithMicroAppId);

                    Utils.logWithLevel("d", "OFFLINE", "Move MicroApp id to Forground queue, id=" + microAppId);
                }
            }
        }
    }

    /**
     * A waiting task flagged here reloads its requests when it starts, and a running one reloads
     * after its current item. A fresh task built from the current pending syncs goes to the
     * foreground pool only when neither map holds the id. The method's lock is reentrant, so the
     * synchronized enqueueForeground can be called inside it.
     */
    public synchronized void onMicroAppUpdated(Context ctx, String microAppId) {

        Utils.logWithLevel("d", "OFFLINE", "MicroApp updated called");

        boolean found = false;

        synchronized (queuedTasks) {

            Iterator<String> iter = queuedTasks.keySet().iterator();

            while (iter.hasNext()) {

                String id = iter.next().toString();

                OfflineSyncRunnable runnable = queuedTasks.get(id);

                if (runnable.matchesMicroAppId(microAppId)) {

                    runnable.setReloadPending(true);
                    Utils.logWithLevel("d", "OFFLINE", "MicroApp found in Queue marked for update, id=" + microAppId);
                    found = true;
                    break;
                }
            }
        }

        if (!found) {

            synchronized (runningTasks) {

                Iterator<String> iter = runningTasks.keySet().iterator();

                while (iter.hasNext()) {

                    String id = iter.next().toString();

                    OfflineSyncRunnable runnable = runningTasks.get(id);

                    if (runnable.matchesMicroAppId(microAppId)) {

                        runnable.setReloadPending(true);
                        Utils.logWithLevel("d", "OFFLINE", "MicroApp found inProgress marked for update, id=" +
                                microAppId);
                        found = true;
                        break;
                    }
                }

            }

        }

        if (!found) {

            ArrayList requests = OfflineSyncManager.getInstance().getPendingSyncs(microAppId);

            OfflineSyncRunnable runnable = new OfflineSyncRunnable(microAppId, requests);

            enqueueForeground(runnable);
        }
    }
}
