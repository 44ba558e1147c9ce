/*
 * Plays a decoded GIF on a background thread: start spawns a thread running run, which loops over
 * frames, passes each bitmap, its delay and the frame count to the subclass's updateFrame, then
 * sleeps for that delay. stop sets a volatile flag that the loop checks before each frame.
 */
package org.apache.cordova.upshot.animpush;

import android.graphics.Bitmap;
import android.os.SystemClock;

public abstract class UpshotGifAnimator implements Runnable {
	//Class to animate the notification GIF art.
	
	private final UpshotGifDecoder decoder;
	private volatile boolean stopped;
    
	public UpshotGifAnimator(UpshotGifDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void run() {
		stopped = false;
		int n = 0;
		while (!stopped) {
			Bitmap bitmap = decoder.getFrame(n);
			int sleep = decoder.getDelay(n);
			int count = decoder.getFrameCount();
			// While the decoder reports no frames, the loop retries every 250 ms and does not call
			// updateFrame.
			if (count == 0) {
				SystemClock.sleep(250);
				continue;
			}
			updateFrame(n, bitmap, sleep, count);
			// Wraps back to frame 0 after the last frame, so the animation loops until stopped.
			if (++n >= decoder.getFrameCount())
				n = 0;
			SystemClock.sleep(sleep);
		}
		stopped = true;
	}
	
	public void stop() {
		stopped = true;
	}
	
	public void start() {
		new Thread(this, getClass().getName()).start();
	}
	
	public boolean isRunning() {
		return !stopped;
	}

	protected abstract void updateFrame(int frameNumber, Bitmap bitmap, int delay, int frameCount);
}
