/*
 * Tracks upload tasks by key in two maps, one for tasks waiting to run and one for tasks running.
 * The getters return the live maps, so callers add, remove and iterate entries directly. As an
 * Observer, a true notification sets the cancel flag on each active task, and each task stops at
 * its next read check.
 */
package com.cysaro.dronalite.queueTasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class TaskRegistry implements Observer {
    private HashMap<String, UploadManager.UploadTask> activeTasks;
    private HashMap<String, UploadManager.UploadTask> queuedTasks;

    public HashMap<String, UploadManager.UploadTask> getActiveTasks() {
        return activeTasks;
    }

    public TaskRegistry() {
        super();
        activeTasks = new HashMap<String, UploadManager.UploadTask>();
        queuedTasks = new HashMap<String, UploadManager.UploadTask>();
    }

    public void addTask(String key, UploadManager.UploadTask uploadTask) {
        activeTasks.put(key, uploadTask);
    }

    public void removeTask(String key) {
        activeTasks.remove(key);
    }

    public int getActiveCount() {
        return activeTasks.size();
    }

    public HashMap<String, UploadManager.UploadTask> getQueuedTasks() {
        return queuedTasks;
    }

    @Override
    public void update(Observable observable, Object o) {
        // The notification must be a Boolean; false leaves every task running.
        boolean pause = (Boolean) o;
        if (pause) {
            for (Map.Entry<String, UploadManager.UploadTask> entry : activeTasks.entrySet()) {
                UploadManager.UploadTask task = entry.getValue();
                task.setCancelled(true);
            }
        }
    }
}
