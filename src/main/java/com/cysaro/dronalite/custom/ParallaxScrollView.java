package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scroll view of the video screen; it reports its scrolls like MyCustomListView.
 */
public class ParallaxScrollView extends MyCustomListView {

	public ParallaxScrollView(Context context) {
		super(context);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
