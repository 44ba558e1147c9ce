package com.cysaro.dronalite.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cysaro.dronalite.imageloader.ImageLoader;

/**
 * Image view that the ImageLoader fills: it is the callback of its loads and shows the bitmap each
 * load delivers. It also keeps the path of the image file it stands for (for example the local
 * copy a tap opens in the zoom screen) and a caption, which is read out as its description.
 */
public class ImageThumbLayout extends ImageView implements ImageLoader.ImageLoadCallback {

	private String path = "";
	private GestureDetector gestureDetector;

	public ImageThumbLayout(Context context) {
		super(context);
		init(context);
	}

	public ImageThumbLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageThumbLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// The feed parser builds thumbs on its background thread: the detector's handler runs on
		// the main thread, where touches come.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				return ImageThumbLayout.this.onSingleTapUp(event);
			}
		}, new Handler(Looper.getMainLooper()));
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setCaption(String caption) {
		setContentDescription(caption);
	}

	/**
	 * Called on a single tap. The plain thumb does nothing more than the view's own click handling;
	 * subclasses such as ImageZoomView act on it.
	 */
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, int flow, int imgwidth, int imgScalingType, boolean imgRotate, String ImgPath) {
		// The loader already put the default image in place of a bitmap that failed to load; a load
		// with no default gives null, which leaves the current image.
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
	}

	@Override
	public void onLoadFailed() {
	}

	@Override
	public void onLoadStarted() {
	}
}
