package com.cysaro.dronalite.activities;

import android.os.Bundle;

import com.cysaro.dronalite.Utils.Utils;

/**
 * The custom home screen: the home micro-app that the app meta names for the "homescreen" key,
 * shown in the micro-app screen as its screen type 6, the way LaunchIntentBuilder opens it. The
 * callers start it without those extras; they are added here when the intent lacks them.
 */
public class CustomHomeScreenActivity extends ActionButtonWebview {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("actionbuttonscreentype")) {
            Utils.addCategoryExtrasByOpenCode(getIntent(), "homescreen", 6, false);
        }
        super.onCreate(savedInstanceState);
    }
}
