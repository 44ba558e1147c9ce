package com.cysaro.dronalite.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.b;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.icicipru.iSmartQuotes.R;

public class HomeScreenUpdateFragment_ViewBinding implements Unbinder {
    private HomeScreenUpdateFragment target;

    public HomeScreenUpdateFragment_ViewBinding(HomeScreenUpdateFragment target, View source) {
        this.target = target;

        target.imgAppIcon = b.a(source, R.id.img_app_logo, "field 'imgAppIcon'", ImageThumbLayout.class);
        target.txtAppName = b.a(source, R.id.txt_app_name, "field 'txtAppName'", TextView.class);
        target.tvDoNotClose = b.a(source, R.id.tv_do_not_close, "field 'tvDoNotClose'", TextView.class);
        target.tvNecessary = b.a(source, R.id.tv_necessary, "field 'tvNecessary'", TextView.class);
        target.titleTextview = b.a(source, R.id.title_textview, "field 'titleTextview'", TextView.class);
    }
}
