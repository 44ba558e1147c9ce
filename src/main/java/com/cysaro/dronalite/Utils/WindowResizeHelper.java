/*
 * Keeps the first child of the activity's content frame as tall as the visible window area, so the
 * layout shrinks and grows as that area changes, such as when a keyboard opens. The constructor
 * reads the views, registerLayoutListener attaches a global-layout listener that sets the child's
 * height, and unregisterLayoutListener then release detach it and drop the view references.
 */
package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;

public class WindowResizeHelper {

    private final AbstractAppPauseActivity activity;
    private ViewTreeObserver treeObserver;
    private ViewGroup contentView;
    private View childView;
    private Rect visibleFrame = new Rect();
    private FrameLayout.LayoutParams childParams;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int lastHeight = 0;

    public WindowResizeHelper(Activity activity){
        // Throws ClassCastException for other activity types. The content view must already be
        // set, because its first child and that child's FrameLayout params are read here.
        this.activity = (AbstractAppPauseActivity) activity;
        contentView = (ViewGroup)this.activity.findViewById(android.R.id.content);
        childView = contentView.getChildAt(0);
        childParams = (FrameLayout.LayoutParams)childView.getLayoutParams();

    }

    public void unregisterLayoutListener(){
        // Call only after registerLayoutListener and before release. Below API 16 the listener is
        // not removed.
        // if the observer is dead, its listeners now live on the current one
        if (!treeObserver.isAlive()) {
            treeObserver = childView.getViewTreeObserver();
        }
        // removeOnGlobalLayoutListener only exists from Jelly Bean (API 16).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            treeObserver.removeOnGlobalLayoutListener(layoutListener);
        }
    }

    // the ViewTreeObserver can be merged or killed, so check that it is alive before using it
    public void registerLayoutListener() {
        // if the observer is dead, get the current one
        if(treeObserver == null || !treeObserver.isAlive()) {
            // Fetched on first registration, or again when the held observer is no longer alive.
            treeObserver = childView.getViewTreeObserver();
        }
        treeObserver.addOnGlobalLayoutListener(layoutListener);
    }

    public void release(){
        // After release, the listener's contentView check makes later layout passes do nothing.
        childView = null;
        contentView = null;
        treeObserver = null;
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if(contentView != null) {
                contentView.getWindowVisibleDisplayFrame(visibleFrame);
                int statusBarHeight = getStatusBarHeight();
                // When extraFlag is false, the status-bar height is added back. For example, a
                // visible frame from top 63 to bottom 1200 has height 1137, giving 1200; with
                // extraFlag true it gives 1137.
                int usableHeightNow = !activity.extraFlag ? (visibleFrame.height() + statusBarHeight) : visibleFrame.height();
                // requestLayout triggers another global layout, so acting only when the height
                // changes stops the passes once the height settles.
                if (usableHeightNow != lastHeight) {
                    childParams.height = usableHeightNow;
                    childView.requestLayout();
                    lastHeight = usableHeightNow;
                }
            }
        }
    };

    /**
     * Uses the visible frame's top as the status-bar height, such as 63 under a 63 px bar. This
     * differs from AppUiUtils.getStatusBarHeightPx, which reads the dimension resource instead.
     */
    public int getStatusBarHeight() {
        Rect rectangle = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

}
