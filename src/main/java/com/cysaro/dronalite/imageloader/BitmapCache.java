/*
 * Caches decoded bitmaps by string id through soft references, so getBitmap returns null both for
 * unknown ids and for bitmaps the collector has reclaimed.
 */
package com.cysaro.dronalite.imageloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

// Bitmaps are held through SoftReferences so the garbage collector can reclaim them
public class BitmapCache {

   private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public Bitmap getBitmap(String id) {
		if (cache.containsKey(id)) {
			SoftReference<Bitmap> softReference = cache.get(id);
			return softReference.get();
		  }
		return null;
	}

	/**
	 * Putting an id again replaces the earlier entry.
	 */
	public void putBitmap(String id, Bitmap bitmap) {
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}
}
