/*
 * Animates a view's height inside a RelativeLayout between 0 and a target height: it grows when
 * expanding is 0 and shrinks otherwise. The constructor takes the current height as the target,
 * sets the layout height to the start state and makes the view visible, and setTargetHeight can
 * replace the target before the animation runs. Each frame rewrites the shared layout params and
 * requests a layout.
 */
package com.cysaro.dronalite.custom;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ExpandCollapseAnimation extends Animation {

	private View view;
	private int targetHeight;
	private RelativeLayout.LayoutParams layoutParams;
	private int expanding;

	public ExpandCollapseAnimation(View view, int duration, int expanding) {
		setDuration(duration);
		this.view = view;
		this.targetHeight = this.view.getHeight();
		this.layoutParams = (android.widget.RelativeLayout.LayoutParams) view
				.getLayoutParams();
		this.expanding = expanding;
		if (this.expanding == 0) {
			this.layoutParams.height = 0;
		} else {
			this.layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
		view.setVisibility(View.VISIBLE);
	}

	/*
	 * Sets the target height of the layout
	 */
	public void setTargetHeight(int targetHeight) {
		this.targetHeight = targetHeight;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.animation.Animation#applyTransformation(float,
	 * android.view.animation.Transformation)
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Example with targetHeight 200 at interpolatedTime 0.25: expanding gives height 50 and
		// collapsing gives 150. On the last frame an expanded view goes back to WRAP_CONTENT so
		// later content changes resize it, and a collapsed view is set to GONE.
		if (interpolatedTime < 1.0f) {
			// Expanding
			if (this.expanding == 0) {
				this.layoutParams.height = (int) (targetHeight * interpolatedTime);
			} else { // Collapsing
				this.layoutParams.height = (int) (targetHeight * (1 - interpolatedTime));
			}
			this.view.requestLayout();
		} else {
			if (this.expanding == 0) {
				this.layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				this.view.requestLayout();
			} else {
				this.view.setVisibility(View.GONE);
			}
		}
	};

}
