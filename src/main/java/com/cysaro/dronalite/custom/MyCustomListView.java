package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.callbacks.OnSizeChangedListener;

/**
 * Scroll view that reports each scroll to its listener: the new and the previous scroll position
 * come as (l, t, oldl, oldt).
 */
public class MyCustomListView extends ScrollView {

	private OnSizeChangedListener scrollListener;

	public MyCustomListView(Context context) {
		super(context);
	}

	public MyCustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setScrollListener(OnSizeChangedListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onSizeChanged(l, t, oldl, oldt);
		}
	}
}
