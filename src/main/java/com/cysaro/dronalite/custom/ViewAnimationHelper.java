/*
 * Moves and fades a view. From API 11 on it sets the properties directly; before that it goes
 * through legacy Animation objects. On older APIs fade queues a zero-length AlphaAnimation and
 * translation is handed to the subclass's applyTranslationY, and queued animations only take
 * effect when startAnimations runs.
 */
package com.cysaro.dronalite.custom;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ViewAnimationHelper {

	public static boolean useNativeAnimation = Build.VERSION.SDK_INT >= 11;
	protected int startOffset = 0;
	protected List<Animation> animations = new ArrayList<Animation>();
	/**
	 * The view is held weakly so the helper does not keep it alive; every call does nothing once
	 * the view has been collected.
	 */
	protected WeakReference<View> viewRef;

	public ViewAnimationHelper(View view) {
		viewRef = new WeakReference<View>(view);
	}

	@SuppressLint("NewApi")
	public void translateY(float y) {
		View view = viewRef.get();
		if (view != null) {
			if (useNativeAnimation) {
				view.setTranslationY(y);
			} else {
				applyTranslationY(view, y);
			}
		}
	}

	public void fade(float alpha) {
		View view = viewRef.get();
		if (view != null) {
			if (useNativeAnimation) {
				view.setAlpha(alpha);
			} else {
				fadeView(view, alpha);
			}
		}
	}

	protected abstract void applyTranslationY(View view, float y);

	synchronized protected void addAnimation(Animation animation) {
		animations.add(animation);
	}

	protected void fadeView(View view, float alpha) {
		AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
		addAnimation(animation);
	}

	synchronized protected void startAnimations() {
		View view = viewRef.get();
		if (view != null) {
			AnimationSet animSet = new AnimationSet(true);

			for (Animation animation : this.animations) {
				if (animation != null) {
					animSet.addAnimation(animation);
				}
			}

			// Duration 0 with fillAfter applies each queued end value at once and keeps it after
			// the set ends; the queue is cleared only when the view still exists.
			animSet.setDuration(0);
			animSet.setFillAfter(true);
			view.setAnimation(animSet);
			animSet.start();

			animations.clear();
		}
	}
}
