package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Relative layout that reports a tap anywhere on it through its click listener, even when the
 * touch lands on a child that handles touches itself (a scroll view, a button). The touch still
 * goes on to the child; a touch that moves past the touch slop or lasts longer than a tap is not a
 * tap.
 */
public class TapAwareRelativeLayout extends RelativeLayout {

	private final int touchSlop;
	private float downX, downY;
	private long downTime;
	private boolean tapCandidate;

	public TapAwareRelativeLayout(Context context) {
		this(context, null);
	}

	public TapAwareRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TapAwareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				downTime = event.getEventTime();
				tapCandidate = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
					tapCandidate = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (tapCandidate && event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
					performClick();
				}
				tapCandidate = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				tapCandidate = false;
				break;
		}
		// Never takes the touch from the children.
		return false;
	}
}
