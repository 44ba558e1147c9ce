/*
 * Callbacks for a download starting, completing with response code and file name, or being
 * cancelled.
 */
package app.callbacks;

import android.content.Context;

public interface FileDownloadListener {
	
	public void onFileDownloadStarted();
	
	public void onFileDownloadComplete(Integer responseCode, Context context, String fileName);
	
	public void onFileDownloadCancel();
}
