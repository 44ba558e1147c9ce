/*
 * Shows an About screen with the app name, a "built on" version line and the about-us text taken
 * from the app metadata. It styles the toolbar from the metadata's header color and style. The
 * screen closes when the back section is tapped or when the local
 * "finish_all_activities_close_app" broadcast arrives. Each onResume registers that broadcast
 * receiver and each onDestroy unregisters it, while onPause and onResume report screen time and
 * handle pause-resume state.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;
import app.helpers.ClickBinder;

public class AboutUsActivity_New extends AbstractAppPauseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageView backImage;
    private RelativeLayout backSection;

    private TextView appNameView;
    private TextView buildVersionView;
    private TextView descriptionView;
    private TextView categoryNameView;

    /**
     * Created once in onCreate, registered again on every onResume through onLoadFailed, and
     * unregistered in onDestroy.
     */
    private FinishReceiver finishReceiver;
    private AppVO appVO;

    //Fonts
    private Typeface lightTypeface;
    private Typeface boldCondensedTypeface;
    private Typeface regularTypeface;
    SharedPreferences prefs;

    protected void onCreate(Bundle bundle){
        // All setup sits in one try block. Any failure, such as a missing view, a null metadata
        // value or an invalid color string, skips the remaining steps and only shows a short
        // toast, so the screen can end up partly styled.
        try {
            super.onCreate(bundle);
            setContentView(R.layout.about_us_activity__new);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            finishReceiver = new AboutUsActivity_New.FinishReceiver();
            AppUiUtils.applyStatusBarColor(this);
            appVO = AppState.getInstance().getMeta().getApplicationVO();
            if (!getResources().getBoolean(R.bool.isTablet)) {
                // Value 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so phones are locked to
                // portrait while tablets keep their default orientation.
                setRequestedOrientation(1);
            }
            backSection = (RelativeLayout) this.findViewById(R.id.back_section);
            categoryNameView = (TextView) this.findViewById(R.id.category_name);
            appNameView = (TextView) findViewById(R.id.app_name);
            buildVersionView = (TextView) findViewById(R.id.build_version);
            descriptionView = (TextView) findViewById(R.id.app_description_text);
            backImage = (ImageView) this.findViewById(R.id.back);
            lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
            regularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
            boldCondensedTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
            // Reload the metadata from local storage when it has not been loaded yet
            if (AppState.getInstance().getMeta().getCategoryarray().size() == 0 && AppState.getInstance().getMeta().getActionarray().size() == 0) {
                AppState.getInstance().setMeta(LocalDataStore.getInstance().getMetaData());
            }
            // Read again because the metadata may have been replaced just above; the earlier read
            // would still hold the old, empty metadata.
            appVO = AppState.getInstance().getMeta().getApplicationVO();
            String about_us = appVO.getAboutUs();


            appNameView.setText(getResources().getString(R.string.app_name));
            buildVersionView.setText(getResources().getString(R.string.AboutUs_Built_on) + " " + getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
            categoryNameView.setText(getResources().getString(R.string.aboutus));

            // When the text is empty, the layout's own text is kept. A null value throws on equals
            // and falls into the catch.
            if (!about_us.equals("") && !about_us.isEmpty()) {
                descriptionView.setText(about_us);
            }


            // When getOem() is true, the built-on version line is hidden completely.
            if (appVO.getOem()) {
                buildVersionView.setVisibility(View.GONE);
            }


            // The stored color has no leading '#'. For example, "1A73E8" becomes "#1A73E8". A null
            // value, an empty string or the literal text "null" keeps the layout's toolbar color,
            // and a string that is not a valid color makes parseColor throw into the catch.
            if (appVO.getHeaderColor() != null && !appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null")) {
                toolbar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
            }
            // A header style of "DARK", in any letter case, switches the back icon and title to
            // white; any other style keeps the layout's defaults.
            if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
                backImage.setImageResource(R.drawable.app_back_icon_white);
                categoryNameView.setTextColor(this.getResources().getColor(R.color.white));
            }


            // The underline flag is OR'd into the current flags so that existing paint flags are
            // kept.
            buildVersionView.setPaintFlags(buildVersionView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            categoryNameView.setTypeface(this.boldCondensedTypeface);
            appNameView.setTypeface(regularTypeface);
            descriptionView.setTypeface(lightTypeface);
            buildVersionView.setTypeface(lightTypeface);
            backSection.setBackgroundResource(R.drawable.button_pressed);
            buildVersionView.setBackgroundResource(R.drawable.button_pressed);
            // Registers this activity as the back section's click handler, and onClick then
            // finishes the screen.
            ClickBinder.bind(backSection, this);
        }catch (Exception e){
            Toast.makeText(this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Finishes this activity when the app-wide close action arrives. An exception, for example
     * from an intent with no action, is logged rather than thrown.
     */
    private class FinishReceiver extends BroadcastReceiver {
        private FinishReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    AboutUsActivity_New.this.finish();
                }
            } catch (Exception e) {
                com.cysaro.dronalite.Utils.Utils.logException(e, "onReceive", "MyReceiver");
            }
        }
    }




    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        // Unregisters before super.onDestroy so that the receiver registered in onResume is
        // released while the activity still exists.
        com.cysaro.dronalite.Utils.Utils.unregisterLocalReceiver(this, finishReceiver);
        super.onDestroy();
    }

    protected void onPause() {
        // Reports the time spent on this screen before the activity pauses.
        com.cysaro.dronalite.Utils.Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    protected void onResume() {
        // The steps run in this order: restart the screen timer, register the close receiver, then
        // pass the "pause_resume_info_Pref" preferences to the resume handler, all before
        // super.onResume.
        com.cysaro.dronalite.Utils.Utils.startAppTimer();
        onLoadFailed();
        prefs=getSharedPreferences("pause_resume_info_Pref",Context.MODE_PRIVATE);
        com.cysaro.dronalite.Utils.Utils.handleAppResume(this,prefs);
        super.onResume();
    }

    // Registers the receiver that closes this screen when the app is shut down
    private void onLoadFailed() {
        try {
            IntentFilter filter = new IntentFilter();
            // The priority only affects ordered broadcasts. Any error while registering is
            // swallowed, so resume continues without the close receiver.
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            com.cysaro.dronalite.Utils.Utils.registerLocalReceiver(this, filter, finishReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back section reaches here, because it is the only view bound to this listener
        // in onCreate.
        if (view.getId() == R.id.back_section) {
            finish();
        }
    }


}
