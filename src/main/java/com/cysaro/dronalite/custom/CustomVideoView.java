package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Video view that tells its PlaybackListener when playback starts or pauses, also when the media
 * controller does it, and that can be released when the screen is done with it.
 */
public class CustomVideoView extends android.widget.VideoView {

	private PlaybackListener playbackListener;

	public interface PlaybackListener {
		void onPause();

		void onStart();
	}

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setPlaybackListener(PlaybackListener playbackListener) {
		this.playbackListener = playbackListener;
	}

	@Override
	public void start() {
		super.start();
		if (playbackListener != null) {
			playbackListener.onStart();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (playbackListener != null) {
			playbackListener.onPause();
		}
	}

	/**
	 * Stops playback and frees the media player.
	 */
	public void release() {
		stopPlayback();
	}
}
