/*
 * A bitmap cache keyed by string, with a byte limit set to a quarter of the maximum heap.
 */
package app.imageloader;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	/**
	 * Access order means iteration visits the least recently used entries first.
	 */
	private Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private long size = 0;
	private long limit = 1000000; // 1MB

	/**
	 * For a 256 MB maximum heap the limit becomes 64 MB, replacing the initial value.
	 */
	public MemoryCache() {
		// use 25% of available heap size
		setLimit(Runtime.getRuntime().maxMemory() / 4);
	}

	public void setLimit(long newLimit) {
		limit = newLimit;
		Logger.log(
				"i",
				"MemoryCache", "MemoryCache will use up to " + limit
				/ 1024. / 1024. + "MB");
	}

}
