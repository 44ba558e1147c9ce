/*
 * Picks and creates an image cache directory: a LazyList folder on mounted external storage,
 * otherwise the app's internal cache directory.
 */
package app.imageloader;

import android.content.Context;

import java.io.File;

public class DiskCache {

	private File cacheDir;

	public DiskCache(Context context) {
		// Find the dir to save cached images
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			cacheDir = new File(
					android.os.Environment.getExternalStorageDirectory(),
					"LazyList");
		else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}
}
