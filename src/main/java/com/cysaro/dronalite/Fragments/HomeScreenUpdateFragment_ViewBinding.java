/*
 * Binds the five annotated fields of HomeScreenUpdateFragment to views found by id under the given
 * root, and clears them in unbind. ButterKnife.bind(this, rootView) in the fragment reaches this
 * class through its name.
 */
package com.cysaro.dronalite.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.icicipru.iSmartQuotes.R;

public class HomeScreenUpdateFragment_ViewBinding implements Unbinder {
    private HomeScreenUpdateFragment target;

    public HomeScreenUpdateFragment_ViewBinding(HomeScreenUpdateFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with a message naming the quoted field if the layout lacks
        // that id or the view has another type.
        target.imgAppIcon = Utils.findRequiredViewAsType(source, R.id.img_app_logo, "field 'imgAppIcon'", ImageThumbLayout.class);
        target.txtAppName = Utils.findRequiredViewAsType(source, R.id.txt_app_name, "field 'txtAppName'", TextView.class);
        target.tvDoNotClose = Utils.findRequiredViewAsType(source, R.id.tv_do_not_close, "field 'tvDoNotClose'", TextView.class);
        target.tvNecessary = Utils.findRequiredViewAsType(source, R.id.tv_necessary, "field 'tvNecessary'", TextView.class);
        target.titleTextview = Utils.findRequiredViewAsType(source, R.id.title_textview, "field 'titleTextview'", TextView.class);
    }

    @Override
    public void unbind() {
        HomeScreenUpdateFragment target = this.target;
        // unbind works only once: target is cleared below, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to these views, so they can be
        // collected after its view is gone.
        target.imgAppIcon = null;
        target.txtAppName = null;
        target.tvDoNotClose = null;
        target.tvNecessary = null;
        target.titleTextview = null;
    }
}
