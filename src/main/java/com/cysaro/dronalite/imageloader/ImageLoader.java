/*
 * Returns a cached bitmap at once, or else queues the request and loads one image at a time
 * through an ImageLoadTask. Waiting requests are keyed by their callback in a synchronized
 * WeakHashMap, so each callback holds at most one pending request, and an entry can disappear once
 * its callback is no longer referenced. processQueue starts a task only while currentInfo is null.
 * finishCurrentLoad clears that state and pulls the next request, and cacheBitmap fills the cache
 * that enqueueLoad checks first.
 */
package com.cysaro.dronalite.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.InfoImages;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images one request at a time and caches the loaded bitmaps.
 */
public class ImageLoader {


    private  BitmapCache cache;
    private  Context context;
    private  ImageLoadTask currentTask;
    private  InfoImages currentInfo;
    private Map<ImageLoadCallback, InfoImages> pendingCallbacks = Collections
            .synchronizedMap((Map<ImageLoadCallback, InfoImages>) new WeakHashMap<ImageLoadCallback, InfoImages>());

    public ImageLoader(Context context) {
        this.cache = new BitmapCache();
        this.context = context;
    }

    public void enqueueLoad(ImageLoadCallback imageWebView, String Imgpath, String name, int imgview1,
                            int flow, int imgwidth, int imgheight, boolean imgRotate, int
                                    imgScalingType, boolean gifpause) {
        enqueueLoad(imageWebView, Imgpath, name, imgview1, flow, imgwidth, imgheight, imgRotate, imgScalingType, gifpause, false, "");

    }

    public void enqueueLoad(ImageLoadCallback imageWebView, String Imgpath, String name, int imgview1, int flow, int imgwidth, int imgheight, boolean imgRotate, int imgScalingType, boolean gifPause, boolean isZoom, String thumb) {
        Bitmap bitmap = cache.getBitmap(Imgpath);

        if (bitmap == null && !Imgpath.equals("")) {
            InfoImages info = new InfoImages(imageWebView, Imgpath, name, imgview1, flow, imgwidth, imgheight, imgRotate, imgScalingType, gifPause, isZoom, thumb);

            // A second request for a callback that is already waiting is dropped, so the earlier
            // request's path and sizes are the ones used.
            if (!pendingCallbacks.containsKey(imageWebView)) {
                pendingCallbacks.put(imageWebView, info);
            }

            processQueue();

        } else {
            // Reached on a cache hit, and also when the path is empty, in which case the callback
            // receives a null bitmap.
            imageWebView.onLoadStarted();
            imageWebView.onImageLoaded(bitmap,flow,imgwidth,imgScalingType,imgRotate,Imgpath);
        }
    }

    /**
     * Waiting requests are discarded and the running task is asked to cancel with interruption.
     */
    public void cancelAll() {
        pendingCallbacks.clear();
        if (currentTask != null) {
            currentTask.cancel(true);
        }
    }

    public void clearCache() {
        cache.clearCache();
    }

    private synchronized void processQueue() {
        // A non-null currentInfo means a task is in flight, so the call returns without starting
        // another.
        if (currentInfo == null) {
            // Iterating a Collections.synchronizedMap view requires holding the map's own lock.
            // WeakHashMap has no insertion order, so the next request picked is not necessarily
            // the oldest.
            synchronized (pendingCallbacks) {
                Iterator<ImageLoadCallback> iterator = pendingCallbacks.keySet().iterator();
                if (iterator.hasNext()) {
                    ImageLoadCallback imageWebView = iterator.next();
                    currentInfo = pendingCallbacks.remove(imageWebView);
                    imageWebView.onLoadStarted();
                    currentTask = (ImageLoadTask) new ImageLoadTask(context, this).execute(new InfoImages[]{currentInfo});
                }
            }
        }
    }

    /**
     * Without this call currentInfo stays set and no later request is ever started.
     */
    public void finishCurrentLoad() {
        currentTask = null;
        currentInfo = null;
        processQueue();
    }

    public void cacheBitmap(String url, Bitmap bit) {
        cache.putBitmap(url, bit);
    }

    public interface ImageLoadCallback {
        void onImageLoaded(Bitmap bitmap, int flow, int imgwidth, int imgScalingType, boolean imgRotate, String ImgPath);
        void onLoadFailed();
        void onLoadStarted();
    }

    private DataVO dataVO;

    public DataVO getDataVO() {

        return dataVO;
    }

    public void setDataVO(DataVO view) {
       this.dataVO = view;
    }
}
