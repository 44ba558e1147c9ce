/*
 * Collects the account and branding details from the launching intent, builds the form, starts the
 * logo and splash image loads, and registers a receiver for failed sign-ins. A sign-in can be
 * started two ways, the button section or the keyboard's Done action, and both go through signIn.
 * signIn locks the form, and only the failure broadcast unlocks it. The close-app receiver is
 * registered in onResume. Both receivers are unregistered in onDestroy.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;
import app.tasks.RegisterViaTask;

import pl.droidsonroids.gif.GifImageView;

/**
 * Password step of the e-mail sign-in ("DHQ" auth type): DronaLoginActivity has checked the e-mail
 * and opens this screen with it and the app's name, logo and splash. The password is sent with the
 * e-mail through RegisterViaTask, which stores the signed-in user and goes on from there; a failed
 * sign-in is reported by the task and gives the form back. "Forgot password" opens
 * ForgotPasswordActivity for the same address.
 */
public class PasswordActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    /**
     * View fields are bound in initViews and are null until onCreate has called it.
     */
    TextView signInButton, backSectionView, appNameView, emailView, forgotPasswordView;
    EditText passwordEditText;
    RelativeLayout signInButtonSection, statusBarGradientView;
    ImageThumbLayout logoView, splashtopView;
    GifImageView progressBar;
    ImageLoader imageLoader;
    /**
     * Defaults to empty so that a screen started without extras still has non-null strings for
     * display and for the splash check.
     */
    String email = "", emailToShow = "", appName = "", appLogoUrl = "", appSplashUrl = "";
    Typeface robotoRegular, robotoCondensedBold, robotoCondensedRegular;
    SharedPreferences pauseResumePrefs;
    /**
     * Both receivers are created in onCreate and unregistered in onDestroy.
     */
    private FinishAllReceiver finishReceiver;
    private SignInFailedReceiver signInFailedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup shares one try. An exception is logged and leaves the screen partly built,
        // with later steps such as receiver registration skipped.
        try {
            setContentView(R.layout.activity_password);
            // Phones are locked to portrait, while tablets keep free rotation.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Bundle.getString with a default returns "" for a missing or null key, so every field
            // stays non-null.
            if (getIntent().getExtras() != null) {
                // email is the address that is sent with the password and passed to
                // ForgotPasswordActivity. emailToShow is only displayed.
                email = getIntent().getExtras().getString("email", "");
                emailToShow = getIntent().getExtras().getString("email_to_show", "");
                appName = getIntent().getExtras().getString("app_name", "");
                appLogoUrl = getIntent().getExtras().getString("app_logo", "");
                appSplashUrl = getIntent().getExtras().getString("app_splash", "");
            }
            initViews();
            finishReceiver = new FinishAllReceiver();
            signInFailedReceiver = new SignInFailedReceiver();
            // The failure receiver is registered once for the whole activity lifetime, unlike the
            // close-app receiver, which is registered on each resume.
            IntentFilter failedFilter = new IntentFilter();
            failedFilter.addAction("action_signup_unsuccessfull");
            Utils.registerLocalReceiver(this, failedFilter, signInFailedReceiver);
            ClickBinder.bind(signInButtonSection, this);
            ClickBinder.bind(forgotPasswordView, this);
            ClickBinder.bind(backSectionView, this);
            // The keyboard's Done key submits the same way as the button. Returning true consumes
            // Done, and any other action falls through to the default handling.
            passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        signIn();
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
            logError(ex, "onCreate");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This filter carries priority 1 and listens for the app-wide close broadcast.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
        // The preferences are fetched before handleAppResume, which receives them.
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);
    }

    @Override
    protected void onPause() {
        // Time on screen is reported before the superclass pauses.
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both receivers are released here, including the one registered in onResume.
        Utils.unregisterLocalReceiver(this, finishReceiver);
        Utils.unregisterLocalReceiver(this, signInFailedReceiver);
        super.onDestroy();
    }

    private void initViews() {
        logoView = (ImageThumbLayout) findViewById(R.id.appLogo);
        splashtopView = (ImageThumbLayout) findViewById(R.id.splashtop);
        appNameView = (TextView) findViewById(R.id.appNameText);
        emailView = (TextView) findViewById(R.id.email_text);
        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        signInButton = (TextView) findViewById(R.id.signin_button);
        signInButtonSection = (RelativeLayout) findViewById(R.id.signin_button_section);
        forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
        backSectionView = (TextView) findViewById(R.id.back_section);
        statusBarGradientView = (RelativeLayout) findViewById(R.id.status_bar_gradient_view);
        progressBar = (GifImageView) findViewById(R.id.progressbar);
        robotoRegular = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        robotoCondensedBold = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        robotoCondensedRegular = Typeface.createFromAsset(getAssets(), "roboto_condensed_regular.ttf");
        passwordEditText.setTypeface(robotoCondensedRegular);
        emailView.setTypeface(robotoCondensedRegular);
        signInButton.setTypeface(robotoCondensedRegular);
        forgotPasswordView.setTypeface(robotoRegular);
        backSectionView.setTypeface(robotoRegular);
        appNameView.setTypeface(robotoCondensedBold);
        logoView.setAdjustViewBounds(true);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashtopView.setAdjustViewBounds(true);
        splashtopView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 64dp in pixels, used as both the width and height of the logo request.
        int imgDimen = (int) (64 * getResources().getDisplayMetrics().density);
        imageLoader = new ImageLoader(this);
        // The logo is always requested at 64dp square, with the file name without extension passed
        // as a key and R.drawable.appicon passed as a drawable argument. For example, a density of
        // 2.0 gives a 128 by 128 px request.
        imageLoader.enqueueLoad(logoView, Utils.getFileNameWithoutExtension(appLogoUrl), appLogoUrl, 0, imgDimen, imgDimen, 292, true, R.drawable.appicon, true);
        // The splash is loaded only when a URL was passed, with zero width and height and no
        // fallback drawable.
        if (!appSplashUrl.equals("")) {
            imageLoader.enqueueLoad(splashtopView, Utils.getFileNameWithoutExtension(appSplashUrl), appSplashUrl, 0, 0, 0, 292, false, 0, true);
        }
        appNameView.setText(appName);
        emailView.setText(emailToShow);
        // Focus goes to the password field so the user can type at once.
        passwordEditText.requestFocus();
    }

    void logError(Exception e, String func) {
        Utils.logException(e, func, "PasswordActivity");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back slides to the right, the reverse of the left slide used when moving forward
        // to ForgotPasswordActivity.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // These ids match the three views bound in onCreate, and any other id is ignored.
        switch (view.getId()) {
            case R.id.signin_button_section:
                signIn();
                break;
            case R.id.forgot_password:
                Intent forgotIntent = new Intent(this, ForgotPasswordActivity.class);
                forgotIntent.putExtra("app_name", appName);
                forgotIntent.putExtra("app_logo", appLogoUrl);
                // This screen's "email" extra is passed on under the key "email_id".
                forgotIntent.putExtra("email_id", email);
                forgotIntent.putExtra("email_to_show", emailToShow);
                startActivity(forgotIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case R.id.back_section:
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
        }
    }

    /**
     * An empty password shows a dialog and sends nothing. Otherwise the form is locked while
     * RegisterViaTask signs in, and the task shows the progress bar.
     */
    private void signIn() {
        // The text is not trimmed, so a password made only of spaces counts as non-empty and is
        // sent.
        String password = passwordEditText.getText().toString();
        if (password.length() == 0) {
            showMessageDialog(passwordEditText, getResources().getString(R.string.password_cannot_b_empty));
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the form is locked so that it does not cover the progress
        // bar.
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        // Locking here stops a second tap or Done from starting another task. Only
        // SignInFailedReceiver turns the form back on.
        setInputsEnabled(false);
        // The task takes no parameters; the e-mail, password and progress view go in through its
        // constructor.
        new RegisterViaTask(this, email, password, progressBar).execute(new Void[0]);
    }

    private void setInputsEnabled(boolean enabled) {
        passwordEditText.setEnabled(enabled);
        signInButtonSection.setClickable(enabled);
        // GONE collapses the button section out of the layout, and VISIBLE restores it when the
        // form is given back.
        signInButtonSection.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * OK and the close area dismiss the dialog; OK returns focus to editView.
     */
    private void showMessageDialog(final EditText editView, String message) {
        try {
            final MessageDialog dialog = new MessageDialog(PasswordActivity.this, android.R.style.Theme_Dialog);
            // The display size in pixels is passed to showMessage together with the message and
            // the Info title.
            int displayWJ = getWindowManager().getDefaultDisplay().getWidth();
            int displayHJ = getWindowManager().getDefaultDisplay().getHeight();
            dialog.showMessage(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, displayWJ, displayHJ);
            // OK first moves focus back to the field that failed validation, then closes the
            // dialog.
            ClickBinder.bind(dialog.getOkButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editView.requestFocus();
                    dialog.dismiss();
                }
            });
            ClickBinder.bind(dialog.getCloseSectionLayout(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            // A failure to build the dialog is only logged, so the user gets no message and the
            // form stays enabled.
            logError(ex, "showMessageDialog");
        }
    }

    /**
     * RegisterViaTask broadcasts a failed sign-in after showing its message; the form is given
     * back for another try.
     */
    private class SignInFailedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check repeats the filter, so any other action delivered here is ignored.
            if (intent.getAction().equals("action_signup_unsuccessfull")) {
                setInputsEnabled(true);
            }
        }
    }

    private class FinishAllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Only this activity finishes; the other activities handle the same broadcast through
            // their own receivers.
            if (arg1.getAction().equals("finish_all_activities_close_app"))
                finish();
        }
    }
}
