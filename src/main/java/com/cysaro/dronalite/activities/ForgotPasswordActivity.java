/*
 * Shows a password-reset screen that takes an email address, checks it and posts it to the server
 * on a background task, then reports the outcome in a message dialog. onCreate reads the app name,
 * logo URL and email text from the launching intent's extras. checkStoragePermission then looks up
 * the views, applies fonts and fills them, and onLoadStarted wires the click and keyboard
 * handlers; that order matters because the handlers are bound to view fields assigned in the
 * earlier step. The reset button and the keyboard's done action both go through
 * requestStoragePermission, which starts ResetPasswordTask only for a non-blank, well-formed
 * email. A local broadcast receiver, registered in onResume and unregistered in onDestroy, closes
 * the screen when the finish-all action arrives.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.ValidationUtils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as its own click listener; onClick dispatches on the clicked view's id to either the
 * reset section or the back section.
 */
public class ForgotPasswordActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    TextView resetButton, backSectionView, appNameView;
    EditText emailEditText;
    RelativeLayout resetButtonSection, statusBarGradientView;
    ImageThumbLayout logoView, splashtopView;
    GifImageView progressBar;
    ImageLoader imageLoader;
    JsonServices apiService;
    @SuppressWarnings("unused")
    String appName = "", appLogoUrl = "", emailId = "", emailToShow = "";
    Typeface robotoRegular, robotoCondensedBold, robotoCondensedLight, robotoLight, robotoCondensedRegular;
    SharedPreferences pauseResumePrefs;
    private FinishAllReceiver finishReceiver;
    /**
     * Assigned in checkStoragePermission from a scaled 8 plus, when the SDK version is above 21,
     * the status bar height in pixels.
     */
    private int topMargin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is logged under "onCreate", and the activity stays open with
        // whatever setup finished before the throw.
        try {
            setContentView(R.layout.activity_forgot_password);
            // The isTablet bool resource decides the lock: phones are fixed to portrait, while
            // tablets keep the orientation the system chooses.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (getIntent().getExtras() != null) {
                appName = getIntent().getExtras().getString("app_name");
                appLogoUrl = getIntent().getExtras().getString("app_logo");
                emailId = getIntent().getExtras().getString("email_id");
                emailToShow = getIntent().getExtras().getString("email_to_show");
            }
            // Must run before onLoadStarted, since this call assigns the view fields that
            // onLoadStarted binds listeners to.
            checkStoragePermission();
            // The receiver is only created here; it is registered in onResume through
            // onLoadFailed.
            finishReceiver = new ForgotPasswordActivity.FinishAllReceiver();
            onLoadStarted();
        } catch (Exception ex) {
            logError(ex, "onCreate");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.startAppTimer();
        // Registers finishReceiver for the finish-all action, so this screen can be closed from
        // elsewhere while it is in the foreground.
        onLoadFailed();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);
        if(emailEditText.isFocused())
            emailEditText.requestFocus();
    }

    @Override
    protected void onPause() {
        // Time-on-screen reporting runs before super.onPause so it happens while the activity is
        // still resumed.
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver created in onCreate before the activity is torn down.
        Utils.unregisterLocalReceiver(this, finishReceiver);
        super.onDestroy();
    }


    /**
     * Builds a filter for the single action "finish_all_activities_close_app" with priority 1 and
     * registers finishReceiver through the local-broadcast helper in Utils.
     */
    private void onLoadFailed() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
    }

    private void onLoadStarted() {
        ClickBinder.bind(resetButtonSection, this);
        ClickBinder.bind(backSectionView, this);
        // The keyboard's done action takes the same validate-and-submit path as the reset button.
        // Returning true consumes it; any other action returns false and gets default handling.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requestStoragePermission();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Looks up every view and loads five typefaces from assets. Typeface.createFromAsset throws
     * when a font file is missing, and that exception lands in onCreate's catch before the
     * listeners are bound.
     */
    private void checkStoragePermission() {
        logoView = (ImageThumbLayout) findViewById(R.id.appLogo);
        splashtopView = (ImageThumbLayout) findViewById(R.id.splashtop);
        appNameView = (TextView) findViewById(R.id.appNameText);
        resetButton = (TextView) findViewById(R.id.reset_button);
        backSectionView = (TextView) findViewById(R.id.back_section);
        emailEditText = (EditText) findViewById(R.id.email_edittext);
        resetButtonSection = (RelativeLayout) findViewById(R.id.reset_button_section);
        statusBarGradientView = (RelativeLayout) findViewById(R.id.status_bar_gradient_view);
        progressBar = (GifImageView) findViewById(R.id.progressbar);
        robotoLight = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        robotoRegular = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        robotoCondensedBold = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        robotoCondensedLight = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
        robotoCondensedRegular = Typeface.createFromAsset(getAssets(), "roboto_condensed_regular.ttf");
        emailEditText.setTypeface(robotoCondensedRegular);
        resetButton.setTypeface(robotoCondensedRegular);
        backSectionView.setTypeface(robotoRegular);
        appNameView.setTypeface(robotoCondensedBold);
        logoView.setAdjustViewBounds(true);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashtopView.setAdjustViewBounds(true);
        splashtopView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // On newer platforms the status bar height is added to the top margin
        if (Utils.getSdkVersion() > 21)
            this.topMargin = Utils.scaleForDensity(this, 8) + AppUiUtils.getStatusBarHeightPx(this);
        else
            this.topMargin = Utils.scaleForDensity(this, 8);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, this.topMargin, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        emailEditText.requestFocus();
        // Converts 64 dp to pixels for the logo request, truncating toward zero. For example,
        // density 1.5 gives 96 px and density 3.0 gives 192 px.
        int imgDimen = (int) (64 * getResources().getDisplayMetrics().density);
        imageLoader = new ImageLoader(this);
        // Requests the logo as an imgDimen by imgDimen image, keyed by the URL's file name without
        // extension. The remaining arguments, including R.drawable.appicon, are passed through as
        // they stand.
        imageLoader.enqueueLoad(logoView, Utils.getFileNameWithoutExtension(appLogoUrl), appLogoUrl, 0, imgDimen, imgDimen, 292, true, R.drawable.appicon, true);
        appNameView.setText(appName);
        emailEditText.setText(emailToShow);
        // Places the cursor after the pre-filled email so typing continues at the end.
        emailEditText.setSelection(emailEditText.getText().length());
        apiService = new JsonServices(this);
        // Holds the status bar height in pixels. When it is non-zero, the gradient view is made
        // INVISIBLE, which keeps its layout space, and its height is set to match.
        int channelId = AppUiUtils.getStatusBarHeightPx(this);
        if (channelId != 0) {
            statusBarGradientView.setVisibility(View.INVISIBLE);
            Utils.setLayoutHeightToVisibleTop(this, statusBarGradientView, channelId);
        }
    }

    void logError(Exception e, String func) {
        Utils.logException(e, func, "ForgotPasswordActivity");
    }

    @Override
    public void onBackPressed() {
        // Applies the same slide-out transition that the back section uses in onClick.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Only the reset section and the back section are handled; clicks on any other view id do
        // nothing.
        switch (view.getId()) {
            case R.id.reset_button_section:
                requestStoragePermission();
                break;
            case R.id.back_section:
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
        }
    }

    /**
     * Checks run in order: a blank field shows the empty-email message, otherwise the trimmed text
     * must pass the email format check. Either failure shows a dialog whose OK button refocuses
     * the field, and no request is sent. For example, "   " stops at the blank check.
     */
    private void requestStoragePermission() {
        if (ValidationUtils.isBlank(emailEditText.getText().toString())) {
            String txt = getResources().getString(R.string.email_cannot_b_empty);
            showMessageDialog(emailEditText, txt, false);
            return;
        } else {
            if (!ValidationUtils.isEmail(Utils.getTrimmedText(emailEditText))) {
                String txt = getResources().getString(R.string.invalid_email);
                showMessageDialog(emailEditText, txt, false);
                return;
            }
        }
        new ResetPasswordTask().execute();
    }

    /**
     * Restores clickability on the field and the reset section after a request finishes; it is the
     * counterpart of disableInputs.
     */
    private void applySecureFlag() {
        emailEditText.setClickable(true);
        resetButtonSection.setClickable(true);
    }

    /**
     * Called from onPreExecute so the field and button stop taking clicks while the request is in
     * flight.
     */
    private void disableInputs() {
        emailEditText.setClickable(false);
        resetButtonSection.setClickable(false);
    }

    private String buildRequestJson() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("email", emailEditText.getText().toString().trim());
        } catch (Exception ex) {
            logError(ex, "getUserAuthJson");
        }
        return jObj.toString();
    }

    /**
     * With needToFinishActivity true, OK dismisses the dialog and finishes the activity; with
     * false, it dismisses and returns focus to editView. The close section only dismisses. The
     * dialog is given the display width and height in pixels.
     */
    private void showMessageDialog(final EditText editView, String message, final boolean needToFinishActivity) {
        try {
            final MessageDialog dialog = new MessageDialog(ForgotPasswordActivity.this, android.R.style.Theme_Dialog);
            int displayWJ = getWindowManager().getDefaultDisplay().getWidth();
            int displayHJ = getWindowManager().getDefaultDisplay().getHeight();
            dialog.showMessage(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, displayWJ, displayHJ);
            ClickBinder.bind(dialog.getOkButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (needToFinishActivity) {
                        dialog.dismiss();
                        ForgotPasswordActivity.this.finish();
                    } else {
                        editView.requestFocus();
                        dialog.dismiss();
                    }
                }
            });
            ClickBinder.bind(dialog.getCloseSectionLayout(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            logError(ex, "showMessageForEditText");
        }
    }

    /**
     * Runs the reset request off the main thread; onPreExecute and onPostExecute run on the UI
     * thread and swap the button with the progress indicator.
     */
    private class ResetPasswordTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            disableInputs();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard so it does not cover the progress indicator or the result
            // dialog.
            imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
            resetButtonSection.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseString = "";
            try {
                if (Utils.isNetworkAvailable(getApplicationContext())) {
                    responseString = apiService.sendApiRequest(buildRequestJson(), "forgotpassword.aspx", 9065);
                } else {
                    responseString = "offline";
                }
            } catch (Exception e) {
                logError(e, "UserAuthetication:doInBackground");
                responseString = "timedout";
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            try {
                // "offline" and "timedout" are not JSON, so after their dialog the parse below
                // throws and the catch block restores the button and hides the progress bar. A
                // request that threw is reported as "timedout". An empty or null response gets the
                // connection error before the same catch path.
                if (responseString != null && responseString.equals("offline")) {
                    showMessageDialog(emailEditText, getResources().getString(R.string.no_connectivity), false);
                } else if (responseString != null && responseString.equalsIgnoreCase("timedout")) {
                    showMessageDialog(emailEditText, getResources().getString(R.string.connection_timeout_exception), false);
                } else if (responseString == null || responseString.isEmpty()) {
                    showMessageDialog(emailEditText, getResources().getString(R.string.server_connection_error), false);
                }
                // Reached after any of the three dialogs above as well; from here on, only a JSON
                // body leads to further messages.
                JSONObject jsonResp = new JSONObject(responseString);

                // A "resp" key takes priority over "success". Values other than "0", "1", "100"
                // and "9" show no dialog but still restore the UI.
                if (jsonResp.has("resp")) {
                    String resp = jsonResp.optString("resp");
                    // Both "0" and "1" show the generic server error, followed by the configured
                    // support email or by default_support_id when that email is empty.
                    if (resp.equalsIgnoreCase("0") || resp.equalsIgnoreCase("1")) {
                        String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                        String serverError = getResources().getString(R.string.msgbox_description_server_error);
                        if (supportEmail.isEmpty() || supportEmail.equals("")) {
                            serverError = serverError + getResources().getString(R.string.default_support_id);
                        } else {
                            serverError = serverError + supportEmail;
                        }
                        showMessageDialog(emailEditText, serverError, false);
                    } else if (resp.equalsIgnoreCase("100")) {
                        String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                        String txt = String.format(getResources().getString(R.string.invalid_clint_message), getResources().getString(R.string.app_name));
                        if (supportEmail.isEmpty() || supportEmail.equals("")) {
                            txt = txt + getResources().getString(R.string.default_support_id);
                        } else {
                            txt = txt + supportEmail;
                        }
                        showMessageDialog(emailEditText, txt, false);
                    } else if (resp.equalsIgnoreCase("9")) {
                        String txt = getResources().getString(R.string.invalid_email);
                        showMessageDialog(emailEditText, txt, false);
                    }
                } else if (jsonResp.has("success")) {
                    if (jsonResp.optString("success").equals("1")) {
                        showMessageDialog(emailEditText, getResources().getString(R.string.password_sentl), true);
                    }
                }else {
                    String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
                    String serverError = getResources().getString(R.string.msgbox_description_server_error);
                    if (supportEmail.isEmpty() || supportEmail.equals("")) {
                        serverError = serverError + getResources().getString(R.string.default_support_id);
                    } else {
                        serverError = serverError + supportEmail;
                    }
                    showMessageDialog(emailEditText, serverError, false);
                }
                // Re-enables input and swaps the progress indicator back for the button on every
                // path that did not throw.
                applySecureFlag();
                progressBar.setVisibility(View.GONE);
                resetButtonSection.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                logError(e, "UserAuthetication: onPost");
                // The same UI restoration as the normal path, so a bad response never leaves the
                // button hidden.
                applySecureFlag();
                progressBar.setVisibility(View.GONE);
                resetButtonSection.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finishes this activity when it receives an intent whose action equals
     * "finish_all_activities_close_app"; other actions are ignored.
     */
    private class FinishAllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            if (action.equals("finish_all_activities_close_app"))
                finish();
        }
    }
}
