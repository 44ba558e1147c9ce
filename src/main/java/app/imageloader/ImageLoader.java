/*
 * Holds image-loading state: a memory cache, a disk cache directory, a synchronized weak map from
 * each ImageView to its requested URL, and a pool of five threads.
 */
package app.imageloader;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.icicipru.iSmartQuotes.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	MemoryCache memoryCache = new MemoryCache();
	DiskCache diskCache;
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Handler() binds to the Looper of the constructing thread, so the loader must be created on a
	 * thread that has one, such as the main thread.
	 */
	Handler handler = new Handler();
	ExecutorService executorService;

	final int placeholderResId; // resource id of the placeholder image

	public ImageLoader(Context context) {
		diskCache = new DiskCache(context);
		executorService = Executors.newFixedThreadPool(5);
		placeholderResId =  R.drawable.default_profile;
	}

}
