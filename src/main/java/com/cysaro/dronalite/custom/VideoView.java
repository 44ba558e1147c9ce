package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video view of the video dialog: a CustomVideoView that no playback listener is set on.
 */
public class VideoView extends CustomVideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
