package com.cysaro.dronalite.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame that holds a ViewPager narrower than itself, so the neighbouring pages show at its sides.
 * Children are not clipped, and a swipe anywhere on the frame, also beside the pager, moves the
 * pager.
 */
public class PagerContainer extends FrameLayout {

	private ViewPager viewPager;

	public PagerContainer(Context context) {
		super(context);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ViewPager) {
				viewPager = (ViewPager) getChildAt(i);
				break;
			}
		}
		if (viewPager != null) {
			viewPager.setClipChildren(false);
		}
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches beside the pager are handed to it, from the pager's own position.
		event.offsetLocation(-viewPager.getLeft(), -viewPager.getTop());
		return viewPager.dispatchTouchEvent(event);
	}
}
