/*
 * ButterKnife binding for HomePackageActivity: the constructor looks up each annotated view by id
 * in the source view and stores it in the matching activity field, and unbind clears those fields.
 * findRequiredView and findRequiredViewAsType throw when an id is absent, so the layout must
 * contain all five views; the quoted field names appear in that error.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.icicipru.iSmartQuotes.R;

public class HomePackageActivity_ViewBinding implements Unbinder {
  private HomePackageActivity target;

  /**
   * Invoked through ButterKnife.bind(this) in onCreate, after setContentView has inflated the
   * layout.
   */
  public HomePackageActivity_ViewBinding(HomePackageActivity target, View source) {
    this.target = target;

    target.webviewLayout = Utils.findRequiredViewAsType(source, R.id.webviewLayout, "field 'webviewLayout'", RelativeLayout.class);
    target.homeFrame = Utils.findRequiredViewAsType(source, R.id.homeFrame, "field 'homeFrame'", FrameLayout.class);
    target.homeContainerLayout = Utils.findRequiredView(source, R.id.homeContainerLayout, "field 'homeContainerLayout'");
    target.bannerProgressBar = Utils.findRequiredViewAsType(source, R.id.banner_progress_bar, "field 'bannerProgressBar'", RelativeLayout.class);
    target.statusBarGradientView = Utils.findRequiredViewAsType(source, R.id.status_bar_gradient_view, "field 'statusBarGradientView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HomePackageActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webviewLayout = null;
    target.homeFrame = null;
    target.homeContainerLayout = null;
    target.bannerProgressBar = null;
    target.statusBarGradientView = null;
  }
}
