/*
 * Entry screen for logging in: on creation it forwards straight to ThirdPartyLoginActivity with
 * fixed web login and callback pages, passes on the logout_user_key flag and closes itself. The
 * rest of the code supports an email login flow. The continue button validates the email and the
 * terms checkbox. UserAuthTask then posts the email and channel name to the auth service off the
 * UI thread, and handleResponse routes the JSON reply to error dialogs, a channel picker, or the
 * password or third-party login screen through openAuthScreen. FinishReceiver is registered on
 * each resume and unregistered on destroy, and closes the screen on the finish_testimonial and
 * close-app broadcasts.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.ValidationUtils;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;
import app.helpers.ClickBinder;
import app.storage.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class DronaLoginActivityOpen extends AbstractAppPauseActivity implements View.OnClickListener {
    /**
     * Builder from which onRequestPermissionsResult creates locationDialog when a coarse location
     * rationale should be shown.
     */
    MaterialDialog.Builder dialogBuilder;
    MaterialDialog locationDialog;

    private CheckBox termsCheckBox;
    private EditText emailField;
    private RelativeLayout formLayout;
    private GifImageView loadingView;
    private JsonServices authService;
    private TextView termsLinkView;
    /**
     * Receiver for the finish broadcasts; its activity back-reference is set right after
     * construction in onCreate, before onLoadStarted registers it.
     */
    private FinishReceiver finishReceiver;
    Context context=this;
    private boolean focusOnResume = true;
    /**
     * Trimmed email from the last validation or request build; forwarded as the email extra to the
     * channel list and the next auth screen, while the raw field text goes out as email_to_show.
     */
    String email="";
    SharedPreferences pauseResumePrefs;

    private static final String TAG = DronaLoginActivityOpen.class.getSimpleName();

    /**
     * Sent as channel_name in every user auth request and appended as the chan_name query
     * parameter of the terms page.
     */
    private static final String CHANNEL_NAME = "app5_team1496";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.logWithLevel("e",TAG,"onCreate: DronaLoginActivityOpen Initiated");
        setContentView(R.layout.activity_drona_login_open);
        finishReceiver = new FinishReceiver();
        finishReceiver.activity = this;

        ClickBinder.bind(findViewById(R.id.tv_signup), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DronaLoginActivityOpen.this,DronaSignupOpen.class));
            }
        });

        // Login goes straight to the web login page; this screen closes right away.
        try {
            // Because finish() is called inside onCreate, Android moves straight to onDestroy
            // without running onStart, onResume or onPause; the screen stays and runs the rest of
            // its lifecycle only if an exception is thrown before finish.
            Intent intent=new Intent(this, ThirdPartyLoginActivity.class);
            intent.putExtra("signupusing", "webview");
            intent.putExtra("third_party_login_url", "https://login.portal.example/index.html");
            intent.putExtra("third_party_callback_url","https://login.portal.example/callback.html");
            // Copies the caller's logout_user_key flag, false when absent, so the web login screen
            // receives the same value.
            intent.putExtra("logout_user_key",getIntent().getBooleanExtra("logout_user_key",false));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            finish();
        }catch (Exception ex){
            logError(ex, "onCreate");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.logWithLevel("e",TAG,"onResume: DronaLoginActivityOpen onResume called");
        // Starts the app timer and registers FinishReceiver on every resume, then focuses the
        // email field and asks for the keyboard through showKeyboard's 500 ms delay.
        Utils.startAppTimer();
        onLoadStarted();
        if (!emailField.isFocused()) {
            emailField.requestFocus();
        }
        showKeyboard(emailField);
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);
    }

    @Override
    protected void onPause() {
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onLoadStarted; the receiver holds a reference to this
        // activity, so it must not outlive it.
        Utils.unregisterLocalReceiver(this, finishReceiver);
        super.onDestroy();
    }


    /**
     * Both actions that FinishReceiver handles must be listed on this filter, or it never receives
     * them; priority 1 is set on the filter.
     */
    private void onLoadStarted() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_testimonial");
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
    }

    /**
     * Checks run in order: blank field, then email format, then the terms checkbox. The first
     * failing check shows its message in a dialog tied to the email field. Only when all pass does
     * it start UserAuthTask and lock the email field and checkbox, which UserAuthTask re-enables
     * when it ends or fails.
     */
    private void checkStoragePermission() {
        email = Utils.getTrimmedText(emailField);
        if (ValidationUtils.isBlank(emailField.getText().toString())) {
            String optional = getResources().getString(R.string.email_cannot_b_empty);
            showErrorDialog(emailField, optional);
        }else if (!ValidationUtils.isEmail(email)) {
            String optional = getString(R.string.customized_login_invalid_email,
                    getString(R.string.invalid_email));
            showErrorDialog(emailField, optional);
        }else if(!termsCheckBox.isChecked()){
            showErrorDialog(emailField, getResources().getString(R.string.terms_condition_message));
        } else {
            new UserAuthTask().execute();
            emailField.setEnabled(false);
            termsCheckBox.setEnabled(false);
        }
    }

    /**
     * Routes a JSON auth reply. A resp key carries an error code: 0 or 1 give a server error, 100
     * an invalid-client message with the app name, 2 or 7 the account-lock dialog or a deactivated
     * message, and 10 a registration message; any other resp value shows nothing. Without resp,
     * auth_type opens the next login screen, channel_list goes to handleChannelList, and anything
     * else is a server error. Replies that are not JSON, such as the offline marker or an empty
     * string, throw JSONException and are only printed.
     */
    private void handleResponse(String result) {
        try {
            JSONObject resultObj = new JSONObject(result);
            AppUiUtils.resetLockState();
            if (resultObj.has("resp")) {
                String resp = resultObj.optString("resp");
                if (resp.equalsIgnoreCase("0") || resp
                        .equalsIgnoreCase("1")) {
                    // Each error message ends with the configured support email, or with the
                    // default support id string when that email is empty; the 100, 10 and fallback
                    // branches use the same suffix rule.
                    String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String optional = getResources().getString(R.string.msgbox_description_server_error);

                    if (supportEmail.isEmpty() || supportEmail.equals("")) {
                        optional = optional + getResources().getString(R.string.default_support_id);
                    } else {
                        optional = optional + supportEmail;
                    }
                    showErrorDialog(emailField, optional);
                } else if (resp.equalsIgnoreCase("100")) {
                    String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String optional = String.format(getResources().getString(R.string.invalid_clint_message),
                            getResources().getString(R.string.app_name));
                    if (supportEmail.isEmpty() || supportEmail.equals("")) {
                        optional = optional + getResources().getString(R.string.default_support_id);
                    } else {
                        optional = optional + supportEmail;
                    }
                    showErrorDialog(emailField, optional);
                } else if (resp.equalsIgnoreCase("2") || resp
                        .equalsIgnoreCase("7")) {
                    // With sub_code AL, the lock message, info link, image and button text from
                    // the reply go to AppUiUtils.reportAccountLock before the account_lock_dialog
                    // fragment is shown. Any other sub code, including a missing one, gives the
                    // deactivated message.
                    String subCode = resultObj.optString("sub_code");
                    if (subCode.equals("AL")) {
                        AppUiUtils.reportAccountLock(resultObj.optString("lock_msg"),
                                resultObj.optString("info_url"), resultObj.optString("img_url"),
                                resultObj.optString("action_button_text"));
                        AppUiUtils.createFragment(LocalDataStore.getInstance().getAccountLock())
                                .show(getSupportFragmentManager(), "account_lock_dialog");
                    } else {
                        String msgContent = context.getResources().getString(R.string.user_account_deactivated);
                        showErrorDialog(emailField, msgContent);
                    }
                } else if (resp.equalsIgnoreCase("10")) {
                    String optional = getResources().getString(R.string.msgbox_description_register);
                    String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    if (supportEmail.isEmpty() || supportEmail.equals("")) {
                        optional = optional + getResources().getString(R.string.default_support_id);
                    } else {
                        optional = optional + supportEmail;
                    }
                    showErrorDialog(emailField, optional);
                }
            } else if (resultObj.has("auth_type")) {
                // The email argument is the trimmed address that was sent, and the last argument
                // is the field text shown to the user.
                openAuthScreen(resultObj, context,email, emailField.getText().toString().trim());
            } else if (resultObj.has("channel_list")) {
                handleChannelList(resultObj);
            } else {
                String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                String optional = getResources().getString(R.string.msgbox_description_server_error);

                if (supportEmail.isEmpty() || supportEmail.equals("")) {
                    optional = optional + getResources().getString(R.string.default_support_id);
                } else {
                    optional = optional + supportEmail;
                }
                showErrorDialog(emailField, optional);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Two or more channels open ChannelListActivity with the array as a JSON string. Exactly one
     * is fed back into handleResponse as if it were the whole reply, so its own auth_type or resp
     * decides the next step; for example, a one-element array whose object has auth_type DHQ goes
     * straight to openAuthScreen. An empty array shows a toast, and a missing or non-array key
     * throws JSONException, which is printed.
     */
    private void handleChannelList(JSONObject resultObj) {
        try {
            JSONArray channelArray = resultObj.getJSONArray("channel_list");
            if (channelArray.length() > 0) {
                if (channelArray.length() > 1) {
                    Intent channelListActivityIntent = new Intent(this, ChannelListActivity.class);
                    channelListActivityIntent.putExtra("channel_list", channelArray.toString());
                    channelListActivityIntent.putExtra("email", email);
                    channelListActivityIntent.putExtra("email_to_show", emailField.getText().toString().trim());
                    startActivity(channelListActivityIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    JSONObject obj = channelArray.optJSONObject(0);
                    handleResponse(obj.toString());
                }
            } else {
                Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Public and static, taking the context as a parameter; that context must be an Activity,
     * because it is cast to read the launching intent and to set the transition. Offline access is
     * recorded before the auth type is checked, so it is recorded even for an unknown type. DHQ
     * opens PasswordActivity, EIdP opens ThirdPartyLoginActivity in web view mode, and any other
     * value, including a missing auth_type, shows a toast.
     */
    public static void openAuthScreen(JSONObject resultObj, Context context, String email, String emailToshow) {
        String initAuth = resultObj.optString("auth_type");
        LocalDataStore.getInstance().recordOfflineAccess(context.getApplicationContext(),
                1, true);
        if (initAuth.equalsIgnoreCase("DHQ")) {
            Intent passIntent = new Intent(context, PasswordActivity.class);
            passIntent.putExtra("email", email);
            passIntent.putExtra("email_to_show", emailToshow);
            if (resultObj.has("app_name")) {
                passIntent.putExtra("app_name", resultObj.optString("app_name"));
            }
            if (resultObj.has("app_logo")) {
                JSONObject appLogoObj = resultObj.optJSONObject("app_logo");
                // Prefers the xxhdpi logo and otherwise takes xhdpi, which optString gives as an
                // empty string when that key is absent too.
                if (appLogoObj.has("xxhdpi")) {
                    passIntent.putExtra("app_logo", appLogoObj.optString("xxhdpi"));
                } else {
                    passIntent.putExtra("app_logo", appLogoObj.optString("xhdpi"));
                }
            }
            if (resultObj.has("app_splash")) {
                JSONObject appSplashObj = resultObj.optJSONObject("app_splash");
                // Picks the splash variant by comparing the stored channel id to ldpi, mdpi, hdpi
                // and xhdpi; any other channel id adds no app_splash extra.
                if (AppState.getInstance().getChannelId().equalsIgnoreCase("ldpi")) {
                    passIntent.putExtra("app_splash", appSplashObj.optString("ldpi"));

                } else if (AppState.getInstance().getChannelId().equalsIgnoreCase("mdpi")) {
                    passIntent.putExtra("app_splash", appSplashObj.optString("mdpi"));

                } else if (AppState.getInstance().getChannelId().equalsIgnoreCase("hdpi")) {
                    passIntent.putExtra("app_splash", appSplashObj.optString("hdpi"));

                } else if (AppState.getInstance().getChannelId().equalsIgnoreCase("xhdpi")) {
                    passIntent.putExtra("app_splash", appSplashObj.optString("xhdpi"));

                }
            }
            Activity act = (Activity) context;

            // A launch that came through the shortcut_open_microapp action is passed on with the
            // same action, the shortcut app id and a shortcut_click flag.
            if (act.getIntent().getAction() != null && act.getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                passIntent.setAction("shortcut_open_microapp");
                passIntent.putExtra("shortcut_app_id", act.getIntent().getStringExtra("shortcut_app_id"));
                passIntent.putExtra("shortcut_click", true);
            }

            passIntent.putExtra("channel_name", resultObj.optString("channel_name"));

            context.startActivity(passIntent);
            act.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        } else if (initAuth.equalsIgnoreCase("EIdP")) {
            Intent thirdPartyLoginIntent = new Intent(context, ThirdPartyLoginActivity.class);
            Activity act = (Activity) context;
            if (act.getIntent().getAction() != null && act.getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                thirdPartyLoginIntent.setAction("shortcut_open_microapp");
                thirdPartyLoginIntent.putExtra("shortcut_app_id", act.getIntent().getStringExtra("shortcut_app_id"));
                thirdPartyLoginIntent.putExtra("shortcut_click", true);
            }

            thirdPartyLoginIntent.putExtra("signupusing", "webview");
            // Login and callback URLs are added only when the reply contains them.
            if (resultObj.has("login_url")) {
                thirdPartyLoginIntent.putExtra("third_party_login_url", resultObj.optString("login_url"));
            }
            if (resultObj.has("callback_url")) {
                thirdPartyLoginIntent.putExtra("third_party_callback_url", resultObj.optString("callback_url"));
            }
            thirdPartyLoginIntent.putExtra("channel_name", resultObj.optString("channel_name"));

            context.startActivity(thirdPartyLoginIntent);
            act.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        } else {
            Toast.makeText(context, context.getResources().getString(R.string.unknown_authentication_type), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Runs from UserAuthTask.doInBackground and also refreshes the email field, so handleResponse
     * forwards the same address that was sent. A failed put is logged, and the object built up to
     * that point is still returned.
     */
    private String buildUserAuthJson() {
        JSONObject authobject = new JSONObject();
        try {
            email = Utils.getTrimmedText(emailField);
            authobject.put("user_email", email);
            authobject.put("channel_name", CHANNEL_NAME);
        } catch (Exception e) {
            logError(e, "getUserAuthJson");
        }
        return authobject.toString();
    }

    /**
     * The dialog is sized to the display's width and height. OK returns focus to the given field
     * before dismissing, while the close area only dismisses. Any failure while building the
     * dialog is logged, and then no message appears.
     */
    private void showErrorDialog(EditText field, String message) {
        try {
            MessageDialog dialog = new MessageDialog(context, android.R.style.Theme_Dialog);
            int width = DronaLoginActivityOpen.this.getWindowManager().getDefaultDisplay().getWidth();
            int height = DronaLoginActivityOpen.this.getWindowManager().getDefaultDisplay().getHeight();
            dialog.showMessage(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, width, height);

            ClickBinder.bind(dialog.getOkButton(), new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    field.requestFocus();
                    dialog.dismiss();
                }
            });

            ClickBinder.bind(dialog.getCloseSectionLayout(), new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            logError(e, "showMessageForEditText");
        }
    }



    /**
     * Starts Utils.runTask with an empty first argument and a user JSON built from an empty
     * string; the sign-in button calls this before the terms page opens.
     */
    public void onLoadFailed() {
        Utils.runTask(context,"", Utils.buildUserJson(context,""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continue_button_section:
                checkStoragePermission();
                break;
            // Tapping the checkbox container flips the checkbox state.
            case R.id.fl_term_condition_checkbox:
                if(termsCheckBox.isChecked()){
                    termsCheckBox.setChecked(false);
                }else{
                    termsCheckBox.setChecked(true);
                }
                break;
            case R.id.sign_in_button:
                onLoadFailed();
                // falls through to open the terms page
            case R.id.termsAndConditionsMainlay:
            case R.id.terms_and_conditions: {
                Intent intent = new Intent(this, ActionButtonWebview.class);
                intent.putExtra("tnc", true);
                // The terms page gets the channel name as chan_name; the plain privacy page would
                // be used only if CHANNEL_NAME were empty.
                String url = CHANNEL_NAME.isEmpty()?"":"https://build.platform.example/privacy?chan_name="+CHANNEL_NAME;
                intent.putExtra("url",url.isEmpty()?"https://build.platform.example/privacy":url);
                intent.putExtra("title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("actionbuttonscreentype", 1);
                startActivity(intent);
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1999 is inspected. When the loop reaches ACCESS_COARSE_LOCATION, the
        // method returns without calling super, whether or not the permission was granted; if it
        // was denied and a rationale should be shown, the location dialog is built and shown
        // first. Results that lack that permission fall through to super.
        if (requestCode == 1999) {
            for (int index = 0; index < permissions.length; index++) {
                switch (permissions[index]) {
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                        if ((grantResults.length <= 0 || grantResults[index] != PackageManager.PERMISSION_GRANTED)
                                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            locationDialog = dialogBuilder.build();
                            locationDialog.show();
                        }
                        return;
                    default:
                        break;
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // On first run, backing out broadcasts the close-app action, so any screen listening for
        // it, this one's FinishReceiver included, finishes before the default back handling runs.
        if(AppConfig.isFirstRun){
            Utils.sendLocalBroadcast("finish_all_activities_close_app", (Context) this, (Bundle) null);
        }
        super.onBackPressed();
    }

    /**
     * Background user auth request. onPreExecute disables input and swaps the form for the loading
     * animation. doInBackground returns the raw reply, the offline marker, or an empty string
     * after an exception. onPostExecute re-enables the fields, shows connectivity errors, passes
     * the reply to handleResponse and restores the form one second later.
     */
    private class UserAuthTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            disableInputs();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
            formLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

        }

        protected String doInBackground(Void... params) {
            String response = "";
            try {
                // With no network, the fields are re-enabled on the UI thread and the offline
                // marker is returned without calling the service.
                if (!Utils.isNetworkAvailable(getApplicationContext())) {
                    enableFormOnUi();
                    return "offline";
                }
                // Posts the JSON from buildUserAuthJson to getuserauth.aspx; if this throws,
                // response stays the empty string.
                response = authService.sendApiRequest(buildUserAuthJson(), "getuserauth.aspx",
                        9065);
            } catch (Exception e) {
                enableFormOnUi();
                logError(e, "UserAuthetication:doInBackground");
            }

            return response;
        }

        /**
         * View state may only change on the UI thread, so doInBackground goes through
         * runOnUiThread; onPostExecute calls this too, which only sets the same enabled state
         * again.
         */
        private void enableFormOnUi() {
            runOnUiThread(new Runnable() {
                public void run() {
                    emailField.setEnabled(true);
                    termsCheckBox.setEnabled(true);
                }
            });
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            enableFormOnUi();
            try {
                // The offline and timedout markers get their own dialogs and still reach
                // handleResponse, where they fail to parse as JSON and the JSONException is only
                // printed, so just one dialog appears.
                if (response != null && response.equals("offline")) {
                    showErrorDialog(emailField,getResources().getString(R.string.no_connectivity));
                } else if (response != null && response.equalsIgnoreCase("timedout")) {
                    showErrorDialog(emailField,getResources().getString(R.string.connection_timeout_exception));
                }
                handleResponse(response);

                // The form and its click state return 1000 ms after handleResponse runs, so the
                // loading view stays up while any next screen starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applySecureFlag();
                        loadingView.setVisibility(View.GONE);
                        formLayout.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            } catch (Exception e) {
                // If anything above throws, the form is restored at once and a timeout message is
                // shown.
                logError(e, "UserAuthetication: onPost");
                applySecureFlag();
                loadingView.setVisibility(View.GONE);
                formLayout.setVisibility(View.VISIBLE);
                showErrorDialog(emailField,getResources().getString(R.string.connection_timeout_exception));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("finishTestimonial") && intent.getExtras()
                .getBoolean("finishTestimonial", false)) {
            finish();
            if (AppState.getInstance().isOfferShown()) {
                String contentString = context.getResources().getString(R.string.user_account_deactivated);
                String title = getResources().getString(R.string.Deactivated);
                NotificationHelper.sendNotification(this,title,contentString , 18,0,false,"");
            } else if (!AppState.getInstance().isLicenseValid()) {
                String contentString = getResources().getString(R.string.content_delivery_licence_expired);
                String title = getResources().getString(R.string.licenseexpired);
                NotificationHelper.sendNotification(this,title,contentString,18,0,false,"");
            }
        }
    }

    /**
     * Makes the email field, form and terms link clickable again; this is the counterpart of
     * disableInputs, which UserAuthTask calls before the request.
     */
    private void applySecureFlag() {
        emailField.setClickable(true);
        formLayout.setClickable(true);
        termsLinkView.setClickable(true);
    }

    private void disableInputs() {
        emailField.setClickable(false);
        formLayout.setClickable(false);
        termsLinkView.setClickable(false);
    }

    /**
     * Logs with this class's simple name as the source, so the nested task and receiver report
     * under the same name.
     */
    void logError(Exception e, String method) {
        Utils.logException(e, method, DronaLoginActivityOpen.class.getSimpleName());
    }

    /**
     * Asks for the soft keyboard 500 ms later; SHOW_IMPLICIT leaves the decision to the input
     * method, and nothing happens if the service is missing.
     */
    private void showKeyboard(final View v) {
        Handler keyboardHandler = new Handler();
        Runnable keyboardRunner = new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        };

        keyboardHandler.postDelayed(keyboardRunner, 500);
    }
    /**
     * Finishes its activity on either action; the close-app action also sets a fade transition,
     * while finish_testimonial wraps finish in a try that logs failures. The activity field must
     * be set before registration, because onReceive dereferences it.
     */
    private class FinishReceiver extends BroadcastReceiver {
        DronaLoginActivityOpen activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_testimonial")) {
                try {
                    activity.finish();
                } catch (Exception e) {
                    activity.logError(e, "MyReceiver");
                }
            }
            if (intent.getAction().equals("finish_all_activities_close_app")) {
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
                activity.finish();
            }
        }
    }
}
