/*
 * Holds what one upload needs: its key, a size value taken from the caller's type, the target URL,
 * an optional DataVO and UploadedVO, and the listener. The listener is held through a
 * WeakReference, so the request alone does not keep it reachable.
 */
package com.cysaro.dronalite.queueTasks;

import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;

import app.callbacks.FileDownloadListener;

import java.lang.ref.WeakReference;

public class UploadRequest {

    /**
     * Read directly by UploadTask; get() returns null once the listener is collected, and each
     * caller checks for that.
     */
    WeakReference<FileDownloadListener> taskRef;
    private String key;
    private UploadedVO uploadedVO;
    private DataVO dataVO;
    private String url;
    private boolean flagged;
    private int size;
    private int index;

    public UploadRequest(String key, int size, String url, FileDownloadListener taskRef, DataVO dataVO, boolean flagged, UploadedVO uploadedVO) {
        super();
        this.key = key;
        this.size = size;
        this.url = url;
        this.taskRef = new WeakReference<FileDownloadListener>(taskRef);
        this.dataVO = dataVO;
        this.flagged = flagged;
        this.uploadedVO = uploadedVO;

    }

    public WeakReference<FileDownloadListener> getTaskRef() {
        return taskRef;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public DataVO getDataVO() {
        return dataVO;
    }

    public UploadedVO getUploadedVO() {
        return uploadedVO;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
        // Two requests are equal when their keys match; every other field is ignored.
        if (obj instanceof UploadRequest) {
            UploadRequest task = (UploadRequest) obj;
            return this.key.equals(task.getKey());
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        // All requests share one hash value, so requests with equal keys always hash alike.
        assert false : "hashCode not designed";
        return 42;
    }

}
