/*
 * Shows the channels passed as a JSON array in the "channel_list" extra in a vertical
 * RecyclerView, through ChannelListAdapter together with the email extras. onCreate parses the
 * extras, binds the views, fonts and version label, and only then attaches the adapter. The screen
 * closes on its back control, on the back key, or on a local "finish_all_activities_close_app"
 * broadcast. On first run the back key sends that broadcast itself, so every screen listening for
 * it closes.
 */
package com.cysaro.dronalite.activities;
import com.cysaro.dronalite.Utils.AppUiUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.icicipru.iSmartQuotes.R;

import app.adapters.ChannelListAdapter;
import app.helpers.ClickBinder;
import app.storage.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;

public class ChannelListActivity extends AbstractAppPauseActivity implements OnClickListener {

    private static final String logTag = ChannelListActivity.class.getSimpleName();

    Context activityContext = this;
    String email = "";
    String emailToShow = "";

    private TextView backButton;
    private TextView versionView;
    private TextView selectChannelView;
    private TextView emailView;
    private ImageThumbLayout logoView;
    private RelativeLayout statusBarGradientView;

    Typeface regularFont;
    Typeface condensedBoldFont;
    Typeface lightFont;
    Typeface condensedLightFont, condensedRegularFont;
    SharedPreferences pauseResumePrefs;
    /**
     * Parsed from the "channel_list" extra; it stays null when there are no extras or the JSON
     * fails to parse.
     */
    JSONArray channelList;
    private ChannelFinishReceiver finishReceiver;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter channelAdapter;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        finishReceiver = new ChannelFinishReceiver();
        recyclerView = (RecyclerView)findViewById(R.id.channel_recycler_view);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            try {
                channelList = new JSONArray(getIntent().getExtras().getString("channel_list"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // email defaults to an empty string when missing, while emailToShow has no default.
            email = getIntent().getExtras().getString("email", "");
            emailToShow = getIntent().getExtras().getString("email_to_show");
        }
        // Views must be bound and fonts loaded before requestStoragePermission attaches the
        // adapter.
        onLoadFailed();
        requestStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.logWithLevel("e", logTag, "onResume: ChannelListActivity onResume called");
        Utils.startAppTimer();
        // Registers the finish receiver on every resume; onDestroy unregisters it.
        applySecureFlag();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);
    }

    @Override
    protected void onPause() {
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        Utils.unregisterLocalReceiver(this, finishReceiver);
        super.onDestroy();
    }

    /**
     * Binds the views, loads five fonts and builds the version label from the app name string, "
     * v" and the version name string. Its content description puts R.string.appVersiontext in
     * front of that text. It hooks up the back control and then applies the fonts, which must
     * already be loaded.
     */
    private void onLoadFailed() {
        backButton = (TextView)findViewById(R.id.tv_back);
        versionView = (TextView)findViewById(R.id.appVersionName);
        selectChannelView = (TextView) findViewById(R.id.tv_select_channel);
        emailView = (TextView) findViewById(R.id.tv_email);
        logoView = (ImageThumbLayout)findViewById(R.id.splashtop);
        statusBarGradientView = (RelativeLayout) findViewById(R.id.status_bar_gradient_view);

        lightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        condensedBoldFont = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        condensedRegularFont = Typeface.createFromAsset(getAssets(), "roboto_condensed_regular.ttf");
        condensedLightFont = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
        logoView.setAdjustViewBounds(true);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        versionView.setText(getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
        versionView.setContentDescription(getResources().getString(R.string.appVersiontext) + getResources().getString(R.string.txt_drona_mobile)+" v" + getResources().getString(R.string.version_name));
        versionView.setPadding(0, 0, 0, 0);
        onLoadStarted();
        checkStoragePermission();
        int visibletop = AppUiUtils.getStatusBarHeightPx(this);
        // When a status bar height is known, the gradient view is hidden but still sized to that
        // height through Utils.setLayoutHeightToVisibleTop.
        if (visibletop != 0) {
            statusBarGradientView.setVisibility(View.INVISIBLE);
            Utils.setLayoutHeightToVisibleTop(activityContext,
                    statusBarGradientView, visibletop);
        }
        emailView.setText(emailToShow);
    }

    private void onLoadStarted() {
        ClickBinder.bind(backButton, this);
    }

    private void checkStoragePermission()
    {
        backButton.setTypeface(regularFont);
        versionView.setTypeface(regularFont);
        selectChannelView.setTypeface(lightFont);
        emailView.setTypeface(condensedRegularFont);
    }

    private void requestStoragePermission()
    {
        channelAdapter = new ChannelListAdapter(activityContext, channelList, email, emailToShow);
        recyclerView.setAdapter(channelAdapter);
    }

    private void applySecureFlag() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
    }

    @Override
    public void onBackPressed() {
        // On first run the broadcast closes every screen registered for finish-all, this one
        // included, before the default back handling runs.
        if(AppConfig.isFirstRun) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", this, (Bundle) null);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.tv_back)
        {
            finish();
            // Closes with a slide-out-right transition, unlike the back key, which uses the
            // default one.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    private class ChannelFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses fade_in for both the enter and exit animations before finishing.
            if (intent.getAction().equals("finish_all_activities_close_app")) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
                finish();
            }
        }
    }
}
