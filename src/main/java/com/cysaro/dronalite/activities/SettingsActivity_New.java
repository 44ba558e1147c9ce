/*
 * Builds the settings screen: it binds the layout's rows and toggles, styles them from the app's
 * metadata, and routes row taps to other screens or helper actions. onCreate sets up the views and
 * listeners once, and onResume reloads every toggle from its own private SharedPreferences file
 * each time the screen returns. Each toggle listener writes its new state back through Utils, so
 * the preference fields must be assigned before a toggle can change. A local broadcast receiver
 * lets another component close this screen, and a static Utils flag marks when a passcode change
 * is under way.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysaro.dronalite.ChineseRomsPush.ChineseRomPushManager;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.ValidationUtils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;
import app.helpers.ClickBinder;

/**
 * Acts as the click listener for most rows; the back row gets its own anonymous listener and never
 * reaches onClick.
 */
public class SettingsActivity_New extends AbstractAppPauseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView titleText, resetPasswordText;
    private TextView clearCacheText, cellularDownloadText, emailNotificationText, cellularVideoText, cellularAudioText;
    private TextView notificationText, privacyText, changePasscodeText;
    private TextView autoStartText, enablePushServiceText;
    private RelativeLayout resetPasswordSection, clearCacheSection;
    private RelativeLayout customHomeScreenSection;
    private RelativeLayout privacySection, changePasscodeSection ,autoStartSection;
    private ImageView backButton;
    private RelativeLayout backSection, topBar;
    private ToggleButton emailToggle, audioVideoToggle, notificationSoundToggle , enablePushServiceToggle;
    /**
     * These stay null until onResume assigns them, and the toggle listeners pass them to Utils, so
     * the listeners rely on onResume running before any toggle changes.
     */
    SharedPreferences pauseResumePrefs, cellularDownloadPrefs, emailNotificationPrefs, notificationSettingPrefs,autoPushServicePrefs;
    private Typeface lightTypeface, regularTypeface, boldTypeface;
    /**
     * Taken from the shared AppState metadata in onCreate; it supplies the header colour, header
     * style and passcode flag.
     */
    private AppVO appVO;
    /**
     * Created in onLoadStarted, registered in each onResume and unregistered in onDestroy.
     */
    private FinishAppReceiver finishReceiver;
    /**
     * Cached copies of the toggle states as last read from preferences in onResume.
     */
    private boolean cellularDownloadEnabled, emailNotificationEnabled, notificationSoundEnabled,autoPushServiceEnabled;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_new);
        appVO = AppState.getInstance().getMeta().getApplicationVO();

        AppUiUtils.applyStatusBarColor(this);

        // Clears the shared flag that openChangePasscode sets, so a fresh settings screen never
        // starts out in passcode-change mode.
        Utils.changePasscodeInProgress = false;

        // Phones are locked to portrait, while devices whose isTablet resource is true keep free
        // rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Runs only once per activity instance; state that must refresh on return, such as the
        // toggles, is loaded in onResume instead.
        onLoadStarted();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void onLoadStarted() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleText = (TextView) findViewById(R.id.category_name);
        emailNotificationText = (TextView) findViewById(R.id.email_notification_text);
        resetPasswordText = (TextView) findViewById(R.id.resetpassword_text);
        cellularDownloadText = (TextView) findViewById(R.id.cellular_download_text);
        cellularVideoText = (TextView) findViewById(R.id.cellular_video_text);
        cellularAudioText = (TextView) findViewById(R.id.cellular_audio_text);
        clearCacheText = (TextView) findViewById(R.id.clear_cache_text);
        notificationText = (TextView) findViewById(R.id.notification_text);
        privacyText = (TextView) findViewById(R.id.privacy_text);
        changePasscodeText = (TextView) findViewById(R.id.change_passcode_text);
        backSection = (RelativeLayout) findViewById(R.id.back_section);
        resetPasswordSection = (RelativeLayout) findViewById(R.id.reset_password);
        autoStartSection = (RelativeLayout) findViewById(R.id.rl_auto_start);
        privacySection = (RelativeLayout) findViewById(R.id.privacy_section);
        autoStartText = (TextView) findViewById(R.id.tv_auto_start);
        enablePushServiceText = (TextView) findViewById(R.id.tv_enable_push_service);

        privacySection.setVisibility(View.VISIBLE);
        changePasscodeSection = (RelativeLayout) findViewById(R.id.change_passcode_section);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        backButton = (ImageView) findViewById(R.id.back);

        clearCacheSection = (RelativeLayout) findViewById(R.id.clear_cache_section);
        customHomeScreenSection = (RelativeLayout) findViewById(R.id.custom_home_screen_section);

        emailToggle = (ToggleButton) findViewById(R.id.email_togglebutton);
        audioVideoToggle = (ToggleButton) findViewById(R.id.audio_video_togglebutton);
        notificationSoundToggle = (ToggleButton) findViewById(R.id.notification_sound_togglebutton);
        enablePushServiceToggle = (ToggleButton) findViewById(R.id.tb_enable_push_service);

        // Must run after changePasscodeSection is looked up above; otherwise the section reference
        // would still be null.
        updateChangePasscodeVisibility();

        titleText.setText(getResources().getString(R.string.settings));

        // Only the receiver object is created here; it starts receiving only when onResume
        // registers it.
        finishReceiver = new SettingsActivity_New.FinishAppReceiver();

        // Each call loads the font from the APK assets, and a missing file throws, so these names
        // must match files in the assets folder.
        lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

        titleText.setTypeface(boldTypeface);
        emailNotificationText.setTypeface(lightTypeface);
        privacyText.setTypeface(lightTypeface);
        changePasscodeText.setTypeface(lightTypeface);
        resetPasswordText.setTypeface(lightTypeface);
        cellularDownloadText.setTypeface(lightTypeface);
        cellularVideoText.setTypeface(lightTypeface);
        cellularAudioText.setTypeface(lightTypeface);
        clearCacheText.setTypeface(lightTypeface);
        notificationText.setTypeface(lightTypeface);
        autoStartText.setTypeface(lightTypeface);
        enablePushServiceText.setTypeface(lightTypeface);

        // Skips the tint when the colour is null, empty or the literal text "null"; otherwise the
        // hex value gets a hash prefix, so "1A237E" becomes "#1A237E" before parsing.
        if (appVO.getHeaderColor() != null && !appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null")) {
            toolbar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
        }

        // A DARK header gets a white back icon and white title so they stay readable; any other
        // style keeps the layout's default colours.
        if(appVO.getHeaderStyle().equalsIgnoreCase("DARK")){
            backButton.setImageResource(R.drawable.app_back_icon_white);
            titleText.setTextColor(getResources().getColor(R.color.white));
        }

        // These defaults are replaced in onResume, which reads the stored values before the screen
        // is shown.
        cellularDownloadEnabled = false;
        emailNotificationEnabled = false;

        backSection.setBackgroundResource(R.drawable.button_pressed);

        // Closes the screen directly instead of going through the shared onClick switch.
        ClickBinder.bind(backSection, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The remaining rows share this activity's onClick, which dispatches on the view id.
        ClickBinder.bind(resetPasswordSection, this);
        ClickBinder.bind(autoStartSection, this);
        ClickBinder.bind(clearCacheSection, this);
        ClickBinder.bind(privacySection, this);
        ClickBinder.bind(changePasscodeSection, this);
        ClickBinder.bind(customHomeScreenSection, this);

        // The auto-start setting is only shown for these device brands
        String deviceMan = android.os.Build.BRAND.toLowerCase();

        // The brand is compared exactly after lowercasing, so "Xiaomi" matches while a brand
        // string such as "redmi" hides the row.
        if (deviceMan.equals("asus") ||
                deviceMan.equals("xiaomi") ||
                deviceMan.equals("letv") ||
                deviceMan.equals("honor") ||
                deviceMan.equals("oppo") ||
                deviceMan.equals("vivo") || deviceMan.equals("nokia")) {
            autoStartSection.setVisibility(View.VISIBLE);
        }else {
            autoStartSection.setVisibility(View.GONE);
        }

        // Accounts that signed in through a third party have no local password to reset, so that
        // row is hidden; the flag defaults to false when absent.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("third_party_login_key", false)) {
            resetPasswordSection.setVisibility(View.GONE);
        }

        // Calling setChecked in onResume also fires this listener, which writes the just-loaded
        // value back to the same preference file.
        emailToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (emailToggle.isChecked()) {
                    Utils.saveEmailNotificationSetting(getApplicationContext(), emailNotificationPrefs, true);
                } else {
                    Utils.saveEmailNotificationSetting(getApplicationContext(), emailNotificationPrefs, false);
                }
            }
        });

        audioVideoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (audioVideoToggle.isChecked()) {
                    Utils.saveCellularDownloadSetting(getApplicationContext(), cellularDownloadPrefs, true);
                } else {
                    Utils.saveCellularDownloadSetting(getApplicationContext(), cellularDownloadPrefs, false);
                }
            }
        });

        notificationSoundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationSoundToggle.isChecked()) {
                    Utils.saveNotificationSoundSetting(notificationSettingPrefs, true);
                } else {
                    Utils.saveNotificationSoundSetting(notificationSettingPrefs, false);
                }
            }
        });

        // Besides saving the choice, this toggle starts or stops the push service at once, so
        // restoring the state in onResume can also start or stop it.
        enablePushServiceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (enablePushServiceToggle.isChecked()) {
                    Utils.saveAutoPushServiceSetting(autoPushServicePrefs, true);
                    Utils.startPushService(SettingsActivity_New.this);
                } else {
                    Utils.saveAutoPushServiceSetting(autoPushServicePrefs, false);
                    Utils.stopPushService();
                }
            }
        });


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Pairs with the registration in onResume so the receiver is not left attached after the
        // activity is gone.
        Utils.unregisterLocalReceiver(this, finishReceiver);

        super.onDestroy();

    }

    @Override
    protected void onPause() {
        // Records time spent on this screen each time it leaves the foreground.
        Utils.sendTimeSpentOnScreenSleep(this);
        AppState.getInstance().setPaused(false);
        super.onPause();
    }

    /**
     * Reads the passcode-enabled flag from the shared metadata and the stored passcode for this
     * device id.
     */
    public void updateChangePasscodeVisibility() {

        boolean isMpinEnabled = AppState.getInstance().getMeta().getApplicationVO().isMpinEnabled();

        // When the feature is on but no passcode is stored, the visibility is left unchanged, so
        // it keeps the layout default or the state from an earlier call.
        if (isMpinEnabled) {
            String mpin = LocalDataStore.getInstance().getMpin(AppState.getInstance().getDeviceId(this));
            if (mpin != null && !ValidationUtils.isBlank(mpin) && !ValidationUtils.isBlank(LocalDataStore.getInstance().getMpin(AppState.getInstance().getDeviceId(this)))) {
                changePasscodeSection.setVisibility(View.VISIBLE);
            }
        } else {
            changePasscodeSection.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Each resume also restarts the app timer, re-checks passcode visibility and registers the
        // finish receiver before the toggles are loaded.
        AppState.getInstance().setPaused(true);
        updateChangePasscodeVisibility();
        Utils.startAppTimer();
        registerFinishReceiver();

        // Each setting lives in its own preference file; these names must match the ones Utils and
        // other screens use, or the toggles will show defaults.
        pauseResumePrefs = this.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);

        cellularDownloadPrefs = this.getSharedPreferences("download_on_cellular_info_pref", Context.MODE_PRIVATE);
        cellularDownloadEnabled = Utils.getDownloadOnCellular(this, cellularDownloadPrefs);

        // The preference field was assigned just above, so if this setChecked fires the listener,
        // it already has a non-null target.
        audioVideoToggle.setChecked(cellularDownloadEnabled);

        emailNotificationPrefs = this.getSharedPreferences("email_notification_info_pref", Context.MODE_PRIVATE);
        emailNotificationEnabled = Utils.isEmailNotificationEnabled(this, emailNotificationPrefs);
        emailToggle.setChecked(emailNotificationEnabled);

        notificationSettingPrefs = this.getSharedPreferences("notification_setting_info_pref", Context.MODE_PRIVATE);
        notificationSoundEnabled = Utils.isSoundRequired(notificationSettingPrefs);
        notificationSoundToggle.setChecked(notificationSoundEnabled);

        autoPushServicePrefs = this.getSharedPreferences("enable_auto_push_service_check_pref", Context.MODE_PRIVATE);
        autoPushServiceEnabled = Utils.isAutoPushServiceEnabled(autoPushServicePrefs);
        enablePushServiceToggle.setChecked(autoPushServiceEnabled);

        super.onResume();
    }

    /**
     * Listens for the app-wide close action through the local broadcast helper; any exception
     * during registration is ignored, so the screen still works without the receiver.
     */
    private void registerFinishReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            // With priority 1, this filter is ordered ahead of default-priority receivers when the
            // broadcast is delivered in order.
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Each case matches a row bound in onLoadStarted; an unknown id falls to the default and does
     * nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.reset_password:
                startActivity(new Intent(SettingsActivity_New.this, ResetPasswordActivity.class));
                overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
                break;

            case R.id.rl_auto_start:
                ChineseRomPushManager.getInstance().openAutoStartSettings(this);
                break;

            case R.id.clear_cache_section:
                Utils.clearCache(this);
                break;

            case R.id.privacy_section:
                openPrivacyPolicy();
                break;
            case R.id.change_passcode_section:
                openChangePasscode();
                break;

            case R.id.custom_home_screen_section:
                // Goes through Utils instead of calling startActivity directly, passing false as
                // its last argument.
                Utils.startActivitySafely(this, new Intent(this, CustomHomeScreenActivity.class), false);
                break;

            default:
                break;
        }
    }

        /**
         * Sets the shared flag before launching, so the passcode screen, which also gets the
         * change_passcode_key extra, can treat this as a change rather than first-time setup;
         * onCreate clears it again.
         */
        private void openChangePasscode() {

            Intent intent = new Intent(SettingsActivity_New.this, MPinActivityNew.class);
            intent.putExtra("change_passcode_key", true);

            Utils.changePasscodeInProgress = true;

            startActivity(intent);

        }


        /**
         * Opens the privacy page in the in-app web view, passing the URL, a title and screen-type
         * extras.
         */
        private void openPrivacyPolicy() {
            Intent intent = new Intent(SettingsActivity_New.this, ActionButtonWebview.class);

            String url = "";

            // A non-empty channel name is added as the chan_name query parameter; the plain URL is
            // used only when that name is empty.
            if(!"app_channel".isEmpty()){
                url = "https://portal.example/privacy?chan_name=app_channel";
            } else {
                url = "https://portal.example/privacy";
            }

            intent.putExtra("url", url);
            intent.putExtra("title", getResources().getString(R.string.terms_and_conditions));
            // Screen type 1 and the tnc flag are read by the web view activity to pick its layout.
            intent.putExtra("actionbuttonscreentype", 1);
            intent.putExtra("tnc",true);
            startActivity(intent);
            overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
        }


        /**
         * Being an inner class, it can finish the enclosing activity when the close-all broadcast
         * arrives.
         */
        private class FinishAppReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Checks the action again even though the filter already limits it; a null
                    // action throws, and the empty catch swallows it.
                    if (intent.getAction().equals("finish_all_activities_close_app")) {
                        SettingsActivity_New.this.finish();
                    }
                } catch (Exception e) {
                }
            }
        }
    }
