/*
 * Copies seven required views from a source view into the matching fields of
 * ThirdPartyLoginActivity and, on unbind, sets those fields back to null. The views found by id in
 * the activity's own code are not touched here.
 */
package com.cysaro.dronalite.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.icicipru.iSmartQuotes.R;

public class ThirdPartyLoginActivity_ViewBinding implements Unbinder  {
    private ThirdPartyLoginActivity activity;

    @UiThread
    public ThirdPartyLoginActivity_ViewBinding(ThirdPartyLoginActivity activity, View source) {
        this.activity = activity;

        activity.statusBarGradientView = Utils.findRequiredViewAsType(source,R.id.status_bar_gradient_view, "field 'statusBarGradientView'", RelativeLayout.class);
        activity.webViewHolder = Utils.findRequiredViewAsType(source,R.id.rv_webViewHolder, "field 'webViewHolder'", RelativeLayout.class);
        activity.signInHeaderView = Utils.findRequiredViewAsType(source,R.id.topBar, "field 'signInHeaderView'", RelativeLayout.class);
        activity.topBarSeperator = Utils.findRequiredView(source,R.id.top_bar_seperator, "field 'topBarSeperator'");
        activity.ll_no_connection = Utils.findRequiredViewAsType(source,R.id.ll_no_connection, "field 'll_no_connection'", LinearLayout.class);
        activity.tv_error_message = Utils.findRequiredViewAsType(source,R.id.tv_error_message, "field 'tv_error_message'", TextView.class);
        activity.tv_retry = Utils.findRequiredViewAsType(source,R.id.tv_retry, "field 'tv_retry'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ThirdPartyLoginActivity target = this.activity;
        // A second unbind throws, because the first one clears activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;

        // Only the fields set in the constructor are nulled; the activity's other view fields keep
        // their values.
        target.statusBarGradientView = null;
        target.webViewHolder = null;
        target.signInHeaderView = null;
        target.topBarSeperator = null;
        target.ll_no_connection = null;
        target.tv_error_message = null;
        target.tv_retry = null;
    }
}
