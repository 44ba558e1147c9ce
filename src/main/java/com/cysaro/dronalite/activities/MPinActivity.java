/*
 * Puts a four-digit MPIN in front of the app, with optional fingerprint unlock, in three modes
 * chosen by the launching intent: creating a first MPIN, entering the stored one, and replacing
 * it. requestStoragePermission reads the intent flags, loads the stored hash for the device id and
 * binds the views. onResume then calls applySecureFlag, which either starts fingerprint listening
 * through onLoadStarted or shows the typed entry field. Two text watchers act once a field holds
 * four characters, and a successful unlock ends in goToNextScreen, which routes on the intent
 * flags. A local broadcast receiver closes the screen or stops fingerprint listening.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.LaunchIntentBuilder;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.PasswordHasher;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.ValidationUtils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.icicipru.iSmartQuotes.R;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

/**
 * Pause/resume bookkeeping for the base class is kept in the pause_resume_info_Pref preferences,
 * written from onResume, the create path and goToNextScreen.
 */
public class MPinActivity extends AbstractAppPauseActivity {

    private static final String LOG_TAG = "MPinActivity";
    /**
     * Registered in registerReceiver on each resume and unregistered in onDestroy.
     */
    private MPinReceiver receiver;
    /**
     * Holds the device id from AppState, which is the key under which the MPIN hash is stored and
     * updated.
     */
    private String userName;
    /**
     * Hash of the stored MPIN for userName, read once in requestStoragePermission; blank means no
     * MPIN exists yet, which selects create mode.
     */
    private String savedMpin;
    private TextView createMpinMessage;
    private TextView createMpinTitle, enterMpinTextView, incorrectMpinMessage, forgotMpinSection, createMpinTextView;
    private EditText createMpinEditText, enterMpinEditText;
    private Typeface robotoRegularTypeface, robotoLightTypeface;
    /**
     * mpinSet is true when savedMpin is not blank; allowChangingMpin comes from the
     * allow_chnaging_mpin_key extra and selects change mode, where a new MPIN is typed twice and
     * replaces the stored hash.
     */
    private boolean mpinSet, allowChangingMpin = false;
    private ImageThumbLayout splashImage, appLogo;
    private RelativeLayout appDetailsSection, createMpinSection, incorrectMpinSection;
    /**
     * Flags from the launching intent. The else-if chains that set them record at most one flag
     * per intent, and goToNextScreen routes on them.
     */
    private boolean fromSplash, fromSignIn, changePasscode, notificationPage;
    private String notificationMessage, notificationCid;
    /**
     * Carried from a local zip notification and forwarded unchanged to ActionButtonWebview;
     * folderCategoryId starts empty and is replaced by the extra, which may be null.
     */
    private String localZipTitle, localZipUrl, localZipCatId, folderCategoryId = "";
    private boolean shortcutClick;
    private boolean universalLinkWebView = false;
    private GifImageView progressBar;
    private MaterialDialog permissionDialog;
    private MaterialDialog.Builder dialogBuilder;
    private boolean dialogShown;
    SharedPreferences pauseResumePrefs18;
    /**
     * Replaced with a new signal on each fingerprint attempt, because a cancelled signal stays
     * cancelled. onPause, back, lockout, the cancel button and the lock-account broadcast cancel
     * it.
     */
    public CancellationSignal cancellationSignal;

    private TextView appNameText;
    /**
     * Count shown in the wrong-MPIN message. Each wrong typed MPIN, failed finger or lockout
     * lowers it by one; at zero a typed miss shows the max-tries dialog instead.
     */
    private int remainingTries = 9;
    private boolean unusedFlag = false;

    /**
     * Current fingerprint dialog. Each fingerprint callback replaces it, and
     * checkStoragePermission dismisses it and sets it to null.
     */
    public AlertDialog fingerprintDialog = null;
    Intent intent;
    Context context = this;
    /**
     * Keeps the pause/resume handling in onResume to the first resume of this instance.
     */
    public boolean resumeHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; tablets keep rotation.
        boolean tabs = getResources().getBoolean(R.bool.isTablet);
        if (!tabs)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Starts MPinActivityNew on top, while this activity still runs its own setup below.
        startActivity(new Intent(MPinActivity.this, MPinActivityNew.class));
        intent = getIntent();
        Utils.logWithLevel("i", "GridActivity", "onCreate: Mpin has come");
        // Sets the shared Utils flag to true for as long as the app runs, not just for this
        // screen.
        Utils.downloadInProgress = true;
        resumeHandled = false;
        setContentView(R.layout.mpin_layout);

        Utils.checkOfflineLimit(MPinActivity.this);

        receiver = new MPinReceiver();

        EncryptedDbHelper.getInstance(MPinActivity.this);

        AppState.getInstance().getMeta().getApplicationVO();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View decorView = this.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Hides the status bar and lays content out beneath it; LAYOUT_STABLE keeps the insets
            // fixed as the bars show and hide.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        progressBar = (GifImageView) findViewById(R.id.progressbar);

        // Non-cancelable dialog whose OK dismisses permissionDialog, broadcasts the close-all
        // action and sets dialogShown.
        dialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.permission_required)
                .content(R.string.phone_state_permission_content).cancelable(false)
                .positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        permissionDialog.dismiss();
                        Utils.sendLocalBroadcast("finish_all_activities_close_app", context, null);
                        dialogShown = true;
                    }
                });

        // Must run before the splash drawable is set, because this call binds splashImage and
        // every other view field used below.
        requestStoragePermission();


        // Picks the splash background by current orientation; onResume repeats the choice after
        // rotation or return.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashImage.setImageDrawable(this.getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        } else {
            splashImage.setImageDrawable(this.getResources().getDrawable(R.drawable.splash_gradient));
        }

        dialogShown = true;

    }


    /**
     * Sets up unlock of an existing MPIN on Android 6.0 and later. Without USE_FINGERPRINT
     * permission, hardware or an enrolled finger, or with Utils.biometricEnabled false, it shows
     * the typed field. Otherwise it hides that field, shows a fingerprint dialog and starts
     * listening; each callback swaps the dialog or falls back to typed entry. With no MPIN it
     * shows the create field instead.
     */
    private void onLoadStarted() {

        // Recomputed from savedMpin on each resume so the branch matches the stored state.
        mpinSet = !ValidationUtils.isBlank(savedMpin);
        //check if mpin is present
        if (mpinSet) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(MPinActivity.this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    enterMpinEditText.setVisibility(View.VISIBLE);
                    enterMpinTextView.setVisibility(View.VISIBLE);
                    showKeyboard(enterMpinEditText);
                    MPinActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    Utils.logWithLevel("i", LOG_TAG, "KEYBOARD POPPED UP 1");
                } else {
                    try {
                        FingerprintManager fm = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                        // Fresh signal per attempt; the previous one may already be cancelled by
                        // onPause.
                        cancellationSignal = new CancellationSignal();
                        // One builder serves every fingerprint dialog. The cancel button and key
                        // listener set on it below also carry over to the failure and success
                        // dialogs it creates later.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        FingerprintManager.AuthenticationCallback mSelfCancelled = new FingerprintManager.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                super.onAuthenticationError(errMsgId, errString);
                                // Only lockout is handled. Other errors, such as the cancellation
                                // sent by onPause, leave the screen as it is. On lockout the
                                // dialog goes, one try is counted and typed entry takes over.
                                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                                    checkStoragePermission();
                                    remainingTries = remainingTries - 1;
                                    attachListeners();
                                    enterMpinEditText.setVisibility(View.VISIBLE);
                                    enterMpinTextView.setVisibility(View.VISIBLE);
                                    enterMpinEditText.requestFocus();
                                    showKeyboard(enterMpinEditText);

                                }
                            }

                            @Override
                            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                super.onAuthenticationHelp(helpMsgId, helpString);
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                // A finger that does not match replaces the current dialog with
                                // the failure layout and uses one try. FingerprintManager keeps
                                // listening after this callback, so another finger can still
                                // succeed.
                                checkStoragePermission();
                                builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                                builder.setView(R.layout.fingerprintfaildialog);
                                builder.setCancelable(true);
                                fingerprintDialog = builder.create();
                                fingerprintDialog.setCanceledOnTouchOutside(false);
                                fingerprintDialog.show();
                                MPinActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                Utils.logWithLevel("i", LOG_TAG, "KEYBOARD HIDDEN 1");
                                remainingTries = remainingTries - 1;
                            }

                            @Override
                            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                // A match shows the success dialog and moves on. goToNextScreen
                                // may return without navigating when the account is locked,
                                // leaving the success dialog open.
                                MPinActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                Utils.logWithLevel("i", LOG_TAG, "KEYBOARD POPPED UP 3");
                                progressBar.setVisibility(View.VISIBLE);
                                checkStoragePermission();
                                builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                                builder.setView(R.layout.fingerprintsuccessdialog);
                                builder.setCancelable(true);
                                fingerprintDialog = builder.create();
                                fingerprintDialog.setCanceledOnTouchOutside(false);
                                fingerprintDialog.show();
                                goToNextScreen();
                                progressBar.setVisibility(View.GONE);
                                checkStoragePermission();
                            }
                        };
                        // Fingerprint is offered only with hardware present, at least one enrolled
                        // finger and Utils.biometricEnabled true; every other case falls back to
                        // the typed field.
                        if (fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints()) {
                            if (Utils.biometricEnabled) {
                                // Hides the typed field and the keyboard while waiting for a
                                // finger; a failure to hide the keyboard is logged and the flow
                                // goes on.
                                enterMpinEditText.setVisibility(View.GONE);
                                enterMpinTextView.setVisibility(View.GONE);
                                try {
                                    InputMethodManager inputManager = (InputMethodManager)
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(enterMpinEditText.getWindowToken(),
                                            0);
                                    MPinActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                    Utils.logWithLevel("i", LOG_TAG, "KEYBOARD HIDDEN 2");
                                } catch (Exception e) {
                                    Utils.logException(e, "initFingerPrintAuth", getClass()
                                            .getSimpleName());
                                }
                                // Cancel switches to typed entry: listeners are attached again,
                                // listening stops and the field takes focus.
                                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        enterMpinEditText.setVisibility(View.VISIBLE);
                                        enterMpinTextView.setVisibility(View.VISIBLE);
                                        checkStoragePermission();
                                        attachListeners();
                                        cancelFingerprint(cancellationSignal);
                                        enterMpinEditText.requestFocus();
                                        showKeyboard(enterMpinEditText);
                                    }
                                });
                                // Returns true for every key, so the dialog consumes all keys and
                                // its default back-to-cancel never runs. Back is handled here the
                                // same way as the cancel button.
                                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                            enterMpinEditText.setVisibility(View.VISIBLE);
                                            enterMpinTextView.setVisibility(View.VISIBLE);
                                            attachListeners();
                                            cancelFingerprint(cancellationSignal);
                                            enterMpinEditText.requestFocus();
                                            showKeyboard(enterMpinEditText);
                                            MPinActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                            Utils.logWithLevel("i", LOG_TAG, "KEYBOARD POPPED UP 8");
                                        }
                                        return true;
                                    }
                                });
                                checkStoragePermission();
                                builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                                builder.setView(R.layout.fingerprintdialog);
                                builder.setCancelable(true);
                                fingerprintDialog = builder.create();
                                fingerprintDialog.setCanceledOnTouchOutside(false);
                                // The dialog appears only when the app configuration enables
                                // biometrics, but authenticate below starts either way once
                                // Utils.biometricEnabled is true.
                                if (AppState.getInstance().getMeta().getApplicationVO().isBiometriceEnabled()) {
                                    fingerprintDialog.show();
                                }
                                if (fm != null) {
                                    // No CryptoObject is passed, so success only reports a
                                    // matching finger; no key is unlocked.
                                    fm.authenticate(null, cancellationSignal, 1, mSelfCancelled, null);
                                }
                            } else {
                                enterMpinEditText.setVisibility(View.VISIBLE);
                                enterMpinTextView.setVisibility(View.VISIBLE);
                                showKeyboard(enterMpinEditText);
                                MPinActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                Utils.logWithLevel("i", LOG_TAG, "KEYBOARD POPPED UP 4");
                            }
                        } else {
                            enterMpinEditText.setVisibility(View.VISIBLE);
                            enterMpinTextView.setVisibility(View.VISIBLE);
                            showKeyboard(enterMpinEditText);
                            MPinActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            Utils.logWithLevel("i", LOG_TAG, "KEYBOARD POPPED UP 4");
                        }
                    } catch (Exception e) {
                        // Any exception during fingerprint setup is logged, and the fields stay as
                        // far as the setup got.
                        Utils.logException(e, "initFingerPrintAuth", LOG_TAG);
                    }
                }
            }
        } else {
            // Create mode: the confirm field and its label are shown, but the keyboard and focus
            // go to createMpinEditText, where the first entry is typed.
            enterMpinEditText.setVisibility(View.VISIBLE);
            enterMpinTextView.setVisibility(View.VISIBLE);
            showKeyboard(createMpinEditText);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Utils.logWithLevel("i", LOG_TAG, "KEYBOARD POPPED UP 5");
            createMpinEditText.requestFocus();
        }
    }

    /**
     * Dismisses the current fingerprint dialog, if any, and clears the field. The null check lets
     * every callback and button call it repeatedly, even when no dialog is open.
     */
    private void checkStoragePermission() {

        if (fingerprintDialog != null) {
            fingerprintDialog.cancel();
            fingerprintDialog = null;
        }
    }

    /**
     * Stops fingerprint listening and dismisses its dialog. A null signal means no attempt was
     * started, and nothing happens.
     */
    private void cancelFingerprint(CancellationSignal cSignal) {

        if (cSignal != null) {
            // CancellationSignal exists from API 16, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                cSignal.cancel();
            }

            checkStoragePermission();

        }

    }

    /**
     * Sets up the screen from the launching intent and stored data. It reads the mode flags, loads
     * the MPIN hash for the device id, binds views, sets fonts, and picks the entry layout or the
     * create/change layout. Last, it attaches the input listeners. onCreate calls it before any
     * view field is used.
     */
    private void requestStoragePermission() {

        // The first true flag wins. For example, with both fromSignIn and fromSplash true only
        // fromSignIn is recorded, and goToNextScreen treats the launch as coming from sign-in.
        if (intent.getExtras() != null) {
            if (intent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = intent.getExtras().getBoolean("fromSignIn", false);
            } else if (intent.getExtras().getBoolean("change_passcode_key", false)) {
                changePasscode = intent.getExtras().getBoolean("change_passcode_key", false);
            } else if (intent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                allowChangingMpin = intent.getExtras().getBoolean("allow_chnaging_mpin_key", false);
            } else if (intent.getExtras().getBoolean("fromSplash", false)) {
                fromSplash = intent.getExtras().getBoolean("fromSplash", false);
            } else if (intent.getExtras().getBoolean("notificationPage", false)) {
                notificationPage = intent.getExtras().getBoolean("notificationPage", false);
                notificationMessage = intent.getExtras().getString("message");
                notificationCid = intent.getExtras().getString("cid");

            } else if (intent.getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                // Stored in a static Utils field, so it outlives this activity; goToNextScreen
                // reads it from there.
                Utils.fromLocalZipNotification = intent.getExtras().getBoolean("isFromLocalZipNotificaiton", false);
                localZipTitle = intent.getExtras().getString("title");
                localZipUrl = intent.getExtras().getString("url");
                localZipCatId = intent.getExtras().getString("catId");
                folderCategoryId = intent.getExtras().getString("folderCategoryId");
            } else if (intent.getExtras().getBoolean("shortcut_click", false)) {
                shortcutClick = true;
            } else if (intent.getExtras() != null && intent.getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                universalLinkWebView = true;
            }
        }

        userName = AppState.getInstance().getDeviceId(MPinActivity.this);

        // The stored value is a hash; checkMpinFromDB compares typed input to it with
        // PasswordHasher.verifyPassword.
        savedMpin = LocalDataStore.getInstance().getMpin(userName);
        mpinSet = !ValidationUtils.isBlank(savedMpin);

        createMpinMessage = (TextView) findViewById(R.id.create_mpin_message);
        createMpinTextView = (TextView) findViewById(R.id.create_mpin_textview);
        createMpinTitle = (TextView) findViewById(R.id.create_mpin_title);
        enterMpinTextView = (TextView) findViewById(R.id.enter_mpin_textview);
        appNameText = (TextView) findViewById(R.id.appNameText);

        incorrectMpinMessage = (TextView) findViewById(R.id.incorrect_mpin_message);
        forgotMpinSection = (TextView) findViewById(R.id.forgot_mpin_section);
        createMpinEditText = (EditText) findViewById(R.id.create_mpin_edittext);
        enterMpinEditText = (EditText) findViewById(R.id.enter_mpin_edittext);

        splashImage = (ImageThumbLayout) findViewById(R.id.splashtop);
        appLogo = (ImageThumbLayout) findViewById(R.id.appLogo);
        appDetailsSection = (RelativeLayout) findViewById(R.id.appDetailsSection);
        createMpinSection = (RelativeLayout) findViewById(R.id.create_mpin_section);
        incorrectMpinSection = (RelativeLayout) findViewById(R.id.incorrect_mpin_section);


        //Do not show keyboard if fingerprint auth is needed
        if (!mpinSet || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.support.v4.app.ActivityCompat.checkSelfPermission(MPinActivity.this, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED)) {
            // The keyboard goes to the create field here; in the other cases the keyboard is left
            // to onLoadStarted.
            showKeyboard(createMpinEditText);
            Utils.logWithLevel("i", LOG_TAG, "KEYBOARD POPPED UP 6");

        }

        // Fonts load from assets each time the screen is created; roboto_light is used for nearly
        // all text.
        robotoLightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        robotoRegularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

        splashImage.setAdjustViewBounds(true);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);


        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Entry mode, meaning an MPIN exists and no change was requested: the create UI is hidden,
        // and app details and the forgot-MPIN link are shown.
        if (mpinSet && !allowChangingMpin) {

            createMpinMessage.setVisibility(View.GONE);
            createMpinTitle.setVisibility(View.GONE);
            createMpinSection.setVisibility(View.GONE);
            appDetailsSection.setVisibility(View.VISIBLE);
            forgotMpinSection.setVisibility(View.VISIBLE);

            //set data in App name

            if (AppState.getInstance().getMeta().getApplicationVO() != null && !AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equals("") && !AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equalsIgnoreCase("NA")) {
                appNameText.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getMeta().getApplicationVO().getTopBarText()));
            }


            // Logo cache file: <files dir>/dhq/Images/<icon URL file name without extension>.png.
            String imagesPath = getFilesDir() + "/dhq/Images/";
            File IconsfolderLocation = new File(imagesPath);
            File filesFolder = new File(IconsfolderLocation, Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl()) + ".png");

            // With network and an icon URL, the icon loads into appLogo through this cache file.
            // The local load below runs either way, so an earlier cached copy is used offline.
            if (Utils.isNetworkAvailable(MPinActivity.this) && AppState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl() != null)
                Utils.loadImageIntoThumbLayout(AppState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl(), this, filesFolder, appLogo);

            // Without a readable cached logo, the first bitmap in the images folder is used;
            // exceptions are only printed.
            if (Utils.loadBitmapFromFile(filesFolder) != null) {
                appLogo.setImageBitmap(Utils.loadBitmapFromFile(filesFolder));
            } else {
                try {
                    appLogo.setImageBitmap(Utils.loadFirstBitmap(IconsfolderLocation));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Create or change mode: the confirm label becomes the re-enter prompt, and the
            // confirm field stays unfocusable and empty until mpinWatcher sees four characters in
            // the create field.
            enterMpinTextView.setText(getResources().getString(R.string.reenter_mpin));
            enterMpinEditText.setFocusable(false);
            enterMpinEditText.setText("");
        }

        createMpinMessage.setTypeface(robotoLightTypeface);
        createMpinTitle.setTypeface(robotoRegularTypeface);
        createMpinTextView.setTypeface(robotoLightTypeface);
        enterMpinTextView.setTypeface(robotoLightTypeface);
        appNameText.setTypeface(robotoLightTypeface);
        incorrectMpinMessage.setTypeface(robotoLightTypeface);
        forgotMpinSection.setTypeface(robotoLightTypeface);
        createMpinEditText.setTypeface(robotoLightTypeface);
        enterMpinEditText.setTypeface(robotoLightTypeface);

        // Also installs the keyboard action handler through onLoadFailed.
        attachListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs once per instance. Change mode saves pause/resume info with true; other modes let
        // Utils.handleAppResume act on the saved info.
        if (!resumeHandled) {
            resumeHandled = true;
            pauseResumePrefs18 = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
            if (allowChangingMpin) {
                Utils.savePauseResumeInfo(this, pauseResumePrefs18, true);
            } else {
                Utils.handleAppResume(this, pauseResumePrefs18);
            }
        }

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashImage.setImageDrawable(this.getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        } else {
            splashImage.setImageDrawable(this.getResources().getDrawable(R.drawable.splash_gradient));
        }
        // The typed field is hidden on every resume; applySecureFlag decides whether it is shown
        // again or fingerprint is offered.
        enterMpinEditText.setVisibility(View.GONE);
        enterMpinTextView.setVisibility(View.GONE);
        enterMpinEditText.clearFocus();
        MPinActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Utils.logWithLevel("i", LOG_TAG, "KEYBOARD HIDDEN 3");
        progressBar.setVisibility(View.GONE);
        // Registered on each resume so the close-all and lock-account broadcasts reach this
        // screen.
        registerReceiver();
        Utils.startAppTimer();
        // Runs last, after the views are reset, so its choice of typed or fingerprint entry is
        // what the user sees.
        applySecureFlag();

    }

    /**
     * Picks the unlock UI after each resume. On Android 6.0 and later in plain entry or create
     * mode it goes through onLoadStarted. Before 6.0, or while changing the MPIN, it shows the
     * typed field with the keyboard straight away.
     */
    private void applySecureFlag() {
        //if calling from change passcode or allow changing mpin do not ask from fingerprint
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !changePasscode && !allowChangingMpin) {
            onLoadStarted();
        } else {
            enterMpinEditText.setVisibility(View.VISIBLE);
            enterMpinTextView.setVisibility(View.VISIBLE);
            MPinActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            enterMpinEditText.requestFocus();
            showKeyboard(enterMpinEditText);
        }
    }

    private void showKeyboard(final View view) {
        // The Handler uses the main looper, so the request runs 500 ms later on the UI thread,
        // after the current layout and focus changes are processed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    Utils.logWithLevel("i", LOG_TAG, "KEYBOARD POPPED UP 7");
                }
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // In plain entry or create mode, back closes the whole app through the close-all broadcast
        // and stops fingerprint listening. With changePasscode it only clears that flag; change
        // mode sends nothing.
        if (!changePasscode && !allowChangingMpin) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", this, null);
            cancelFingerprint(cancellationSignal);
        } else if (changePasscode) {
            changePasscode = false;
        }

        // Unless Utils.finishAppOnBack is set, finishAffinity also finishes the activities below
        // in this task on API 16 and later.
        if (Utils.finishAppOnBack) {
            super.onBackPressed();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                finishAffinity();
            super.onBackPressed();
        }

    }

    @Override
    protected void onPause() {
        Utils.sendTimeSpentOnScreenSleep(this);
        // Stops fingerprint listening when the screen leaves the foreground; onResume starts a new
        // attempt with a new signal. The isCanceled check skips a signal that is already
        // cancelled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && cancellationSignal != null && !cancellationSignal.isCanceled())
            cancellationSignal.cancel();
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(enterMpinEditText.getWindowToken(),
                    0);
        }
        enterMpinEditText.clearFocus();
        MPinActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Utils.logWithLevel("i", LOG_TAG, "KEYBOARD HIDDEN 4");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onResume.
        Utils.unregisterLocalReceiver(MPinActivity.this, receiver);
        super.onDestroy();
    }


    /**
     * Remove-then-add keeps one watcher per field, however often this runs (initial setup,
     * lockout, cancel and back all call it).
     */
    private void attachListeners() {

        createMpinEditText.removeTextChangedListener(mpinWatcher);
        createMpinEditText.addTextChangedListener(mpinWatcher);

        enterMpinEditText.removeTextChangedListener(confirmMpinWatcher);
        enterMpinEditText.addTextChangedListener(confirmMpinWatcher);

        // onLoadFailed sets the editor action listener; setting it again replaces the old one.
        onLoadFailed();

        // The forgot-MPIN link asks yes or no; yes logs the user out.
        ClickBinder.bind(forgotMpinSection, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(getResources().getString(R.string.forgot_mpin_message), true);
            }
        });


    }


    private void registerReceiver() {
        try {
            final IntentFilter actionfilter = new IntentFilter();
            // Priority 1 and the three actions go to the local receiver registration. MPinReceiver
            // acts only on close-all and lock-account; the knowledge-base action reaches it but
            // does nothing.
            actionfilter.setPriority(1);
            actionfilter.addAction("finish_all_activities_close_app");
            actionfilter.addAction("action_hit_knowledgebase_task_finished");
            actionfilter.addAction("action_lock_account");


            Utils.registerLocalReceiver(MPinActivity.this, actionfilter, receiver);
        } catch (Exception e) {
            logError(e, "registerLocalBroadCastManager");
        }
    }


    /**
     * Handles the keyboard action on the entry/confirm field. This covers a submit before four
     * characters are typed, since the watchers act only at exactly four. Returning false leaves
     * the event unconsumed, so the default action handling still happens.
     */
    public void onLoadFailed() {

        enterMpinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                try {
                    // MPIN exists and no change-passcode request: change mode stores the new hash
                    // if both entries match; entry mode checks the typed MPIN.
                    if (mpinSet && !changePasscode) {
                        if (allowChangingMpin) {
                            String newMpin = enterMpinEditText.getText().toString();
                            if (!createMpinEditText.getText().toString().equals(enterMpinEditText.getText().toString())) {
                                enterMpinEditText.setText("");
                                showEditTextError(enterMpinEditText, getResources().getString(R.string.mpin_cannot_b_different));
                            } else {
                                String hashedMpin = PasswordHasher.hashPassword(newMpin);

                                LocalDataStore.getInstance().updateMpin(userName, hashedMpin);
                                NotificationHelper.sendNotification(MPinActivity.this, getResources().getString(R.string.msgbox_title_Info),
                                        getResources().getString(R.string.mpin_screen_change_success), 11, 0, false, "");
                                finish();
                            }


                        } else {
                            checkMpinFromDB();
                        }

                    } else {
                        // Create mode or a change-passcode request: this path only shows
                        // validation messages and never stores anything. Example: create field
                        // "12" gives the length error on it; create "1234" with an empty confirm
                        // field asks for confirmation.
                        if (!ValidationUtils.isBlank(createMpinEditText.getText().toString()) && isMpinLengthValid(createMpinEditText)) {
                            if (ValidationUtils.isBlank(enterMpinEditText.getText().toString())) {
                                showEditTextError(enterMpinEditText, getResources().getString(R.string.confirm_mpin));
                            } else if (!isMpinLengthValid(enterMpinEditText)) {
                                showEditTextError(enterMpinEditText, getResources().getString(R.string.mpin_correct_length));
                            }
                        } else {
                            showEditTextError(createMpinEditText, getResources().getString(R.string.mpin_correct_length));
                        }

                    }

                } catch (Exception e) {
                    Utils.logException(e, "setClickListener", "MPinActivity");
                }


                return false;
            }
        });
    }

    /**
     * Opens the confirm field only while the create field holds exactly four characters. Any other
     * length makes it unfocusable, so the second entry can't be typed before the first is
     * complete.
     */
    private TextWatcher mpinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (createMpinEditText.getText().toString().length() == 4) {
                enterMpinEditText.setFocusableInTouchMode(true);
                enterMpinEditText.requestFocus();
            } else {
                enterMpinEditText.setFocusable(false);
            }
        }
    };

    /**
     * Acts on each change while the entry/confirm field holds exactly four characters. Clearing
     * the field with setText("") re-enters this watcher at length 0, where nothing happens.
     */
    private TextWatcher confirmMpinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {
                if (enterMpinEditText.getText().toString().length() == 4) {

                    // Create mode: the confirm entry must equal the create entry; a mismatch
                    // clears the confirm field and shows an error.
                    if (!mpinSet) {
                        if (!createMpinEditText.getText().toString().equals(enterMpinEditText.getText().toString())) {
                            enterMpinEditText.setText("");
                            showEditTextError(enterMpinEditText, getResources().getString(R.string.mpin_cannot_b_different));
                        } else {
                            // For a device with no stored MPIN, pause/resume info is saved with
                            // false before the first hash is inserted.
                            if (ValidationUtils.isBlank(LocalDataStore.getInstance().getMpin(AppState.getInstance().getDeviceId(MPinActivity.this)))) {
                                SharedPreferences pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
                                Utils.savePauseResumeInfo(MPinActivity.this, pauseResumePrefs, false);
                            }
                            // Only the hash is stored, under the device id, and the user then
                            // moves on as after an unlock.
                            String hashedMpin = PasswordHasher.hashPassword(enterMpinEditText.getText().toString());
                            LocalDataStore.getInstance().insertMpin(userName, hashedMpin);
                            createMpinEditText.setCursorVisible(false);
                            goToNextScreen();
                        }

                    } else {
                        // Change mode: same match rule as create, but the existing record is
                        // updated, an info notification is posted and the screen finishes.
                        if (allowChangingMpin) {
                            String newMpin = enterMpinEditText.getText().toString();
                            if (!createMpinEditText.getText().toString().equals(enterMpinEditText.getText().toString())) {
                                enterMpinEditText.setText("");
                                showEditTextError(enterMpinEditText, getResources().getString(R.string.mpin_cannot_b_different));
                            } else {
                                String hashedMpin = PasswordHasher.hashPassword(newMpin);

                                LocalDataStore.getInstance().updateMpin(userName, hashedMpin);
                                NotificationHelper.sendNotification(MPinActivity.this, getResources().getString(R.string.msgbox_title_Info),
                                        getResources().getString(R.string.mpin_screen_change_success), 11, 0, false, "");
                                finish();
                            }

                        } else {
                            // Entry mode: the four characters are checked against the stored hash.
                            checkMpinFromDB();
                        }


                    }
                }
            } catch (Exception e) {
                logError(e, "onTextChanged");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Counts characters after trimming outer spaces. For example "123 " trims to 3 and fails;
     * "1234" passes.
     */
    public boolean isMpinLengthValid(EditText editText) {
        return editText.getText().toString().trim().length() >= 4;
    }

    /**
     * Shows an info dialog sized to the display. OK dismisses it and gives focus back to the field
     * in error; the close area only dismisses.
     */
    private void showEditTextError(final EditText text, String message) {
        try {
            final MessageDialog messageDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
            int width = this.getWindowManager().getDefaultDisplay().getWidth();
            int height = this.getWindowManager().getDefaultDisplay().getHeight();
            messageDialog.showMessage(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, width, height);
            ClickBinder.bind(messageDialog.getOkButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    text.requestFocus();
                    messageDialog.dismiss();
                }
            });

            ClickBinder.bind(messageDialog.getCloseSectionLayout(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.dismiss();
                }
            });

        } catch (Exception e) {
            logError(e, "showMessageForEditText");
        }

    }


    /**
     * Leaves the MPIN screen after a successful unlock or first create. It does nothing while the
     * account is locked. After splash or sign-in it opens the launch screen. Otherwise the launch
     * flags choose: a notification target, the local zip webview, the launch screen for shortcuts
     * and universal links, or just finishing back to the screen underneath.
     */
    private void goToNextScreen() {
        if (LocalDataStore.getInstance().hasAccountLock()) {
            Utils.logWithLevel("e", "MPinActivity->goToNextScreen", "Account Lock received, ignoring switch activity");
            return;
        }
        Utils.logWithLevel("e", "MPinActivity->goToNextScreen", "switch activity");


        // Saves pause/resume info with false before any navigation.
        Utils.savePauseResumeInfo(this, getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE), false);
        if ((!fromSplash && !fromSignIn)) {

            if (notificationPage) {
                AppState.getInstance().setPaywallShown(true);
                boolean showOnHomeScreen = AppUiUtils.hasCustomHomeScreenPref(context);

                // A is true when the custom home screen is enabled by preference but not yet
                // shown; B is true when redirectTo is not "openStatusApp". If either holds, a home
                // activity opens. Example: redirectTo "openStatusApp" with the custom home already
                // shown makes both false, so the status app path below runs.
                if ((!AppUiUtils.isCustomHomeScreenShown(context) && showOnHomeScreen) || !intent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                    Intent intent1;
                    if (!AppUiUtils.isCustomHomeScreenShown(context) && showOnHomeScreen) {
                        intent1 = new Intent(context, HomePackageActivity.class);
                    } else {
                        // The knowledge-base broadcast goes out before CustomHomeScreenActivity is
                        // started.
                        Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", this, null);
                        intent1 = new Intent(context, CustomHomeScreenActivity.class);
                    }
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The original notification extras are copied onto the new intent so the
                    // target can act on them.
                    Utils.putNotificationExtras(context, intent1, intent.getExtras());
                    Utils.startActivitySafely(this, intent1, (!AppUiUtils.isCustomHomeScreenShown(context) && showOnHomeScreen) || !intent.getExtras().getString("redirectTo", "").equals("openStatusApp"));
                } else {
                    // Status app path: the launch screen opens with isfromMpin, then the status
                    // webview, or a toast when the app configuration disables it.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isfromMpin", true);
                    Utils.startActivitySafely(this, LaunchIntentBuilder.buildLaunchIntent(this, bundle, fromSignIn), false);
                    if (AppState.getInstance().getMeta().getApplicationVO().isShowStatusApp()) {
                        Utils.openStatusWebview(this, intent.getExtras(), true);
                    } else {
                        Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                    }
                }


            } else if (Utils.fromLocalZipNotification) {

                // This local intent hides the intent field only within this block.
                Intent intent = new Intent(MPinActivity.this, ActionButtonWebview.class);
                intent.putExtra("title", localZipTitle);
                intent.putExtra("url", localZipUrl);
                intent.putExtra("catId", localZipCatId);
                intent.putExtra("folderCategoryId", folderCategoryId);
                intent.putExtra("isLocalView", true);
                intent.putExtra("isFromLocalZipNotificaiton", true);
                intent.putExtra("actionbuttonscreentype", 2);
                Utils.startActivitySafely(this, intent, true);
            } else if (!shortcutClick && !universalLinkWebView && (intent.getExtras() == null || !intent.getExtras().getBoolean("openContentFromUniversalLink", false))) {
                finish();
                Utils.sendLocalBroadcast("action_mpin_authentication_done", this, null);
            } else {
                // Shortcut or universal link: the launch screen gets all the original extras so it
                // can open the requested content.
                Utils.startActivitySafely(this, LaunchIntentBuilder.buildLaunchIntent(this, intent.getExtras(), fromSignIn), true);
            }

        } else {

            // After splash or sign-in the launch screen opens with only isfromMpin set.
            Bundle bundle = new Bundle();
            bundle.putBoolean("isfromMpin", true);
            Utils.startActivitySafely(this, LaunchIntentBuilder.buildLaunchIntent(this, bundle, fromSignIn), true);

        }
    }

    /**
     * Verifies the typed MPIN against the stored hash. With changePasscode it restarts this
     * activity in change mode; otherwise it calls goToNextScreen. A wrong MPIN shows the remaining
     * count and clears the field; once tries run out, the max-tries dialog leads to logout.
     */
    private void checkMpinFromDB() {
        try {
            Boolean mpinValid = false;
            String userEnteredMpin = enterMpinEditText.getText().toString();
            if (userEnteredMpin != null) {
                mpinValid = PasswordHasher.verifyPassword(userEnteredMpin, savedMpin);
                if (mpinValid) {
                    // The current MPIN is confirmed, so a new instance opens in change mode. A
                    // shortcut action and its app id are copied across so the shortcut still works
                    // after the change.
                    if (changePasscode) {
                        changePasscode = false;
                        Intent i = new Intent(this, MPinActivity.class);
                        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                            i.setAction("shortcut_open_microapp");
                            i.putExtra("shortcut_app_id", intent.getStringExtra("shortcut_app_id"));
                            i.putExtra("shortcut_click", true);
                        }
                        i.putExtra("allow_chnaging_mpin_key", true);
                        startActivity(i);
                        finish();
                    } else {
                        goToNextScreen();
                    }
                } else {
                    // Wrong MPIN: the message shows the current count, then the count drops.
                    // Starting at 9 with no fingerprint failures, nine wrong entries show 9 down
                    // to 1, and the tenth shows the max-tries dialog.
                    if (remainingTries > 0) {
                        String errorMessage = String.format(getResources().getString(R.string.incorrect_mpin_message), "" + remainingTries);
                        incorrectMpinMessage.setText(errorMessage);
                        incorrectMpinSection.setVisibility(View.VISIBLE);
                        enterMpinEditText.setText("");
                        remainingTries--;

                    } else {
                        //Logout user if Maximum mpin attempts occured
                        enterMpinEditText.setText("");
                        incorrectMpinSection.setVisibility(View.GONE);
                        // The OK button of this dialog logs the user out.
                        showMessage(getResources().getString(R.string.mpin_max_tries), false);
                    }
                }
            }
        } catch (Exception e) {
            logError(e, "checkMpinFromDB");
        }

    }


    /**
     * Shows a system dialog. In yes/no form, yes logs out and no or close only dismiss; in OK
     * form, OK logs out.
     */
    private void showMessage(String message, boolean yesNoMessage) {
        final MessageDialog messageDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        int height = this.getWindowManager().getDefaultDisplay().getHeight();
        if (yesNoMessage) {
            messageDialog.showMessage(getResources().getString(R.string.yes), getResources().getString(R.string.no), message, getResources().getString(R.string.systemmessage), false, width, height);

            ClickBinder.bind(messageDialog.getPositiveButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    Utils.logOutUser(MPinActivity.this, false);
                }
            });
            ClickBinder.bind(messageDialog.getNegativeButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });

            ClickBinder.bind(messageDialog.getCloseSectionLayout(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.dismiss();
                }
            });

        } else {
            messageDialog.showMessage(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, width, height);

            ClickBinder.bind(messageDialog.getOkButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    Utils.logOutUser(MPinActivity.this, false);
                }
            });
        }

    }

    void logError(Exception e, String method) {
        Utils.logException(e, method, "MPinActivity");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 1999 with the storage permission has no handling of its own; every result
        // is passed on to the base class.
        if (requestCode == 1999 && permissions.length > 0) {
            switch (permissions[0]) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Finishes this screen on close-all and stops fingerprint listening when the account is
     * locked; exceptions, including a missing action, are logged.
     */
    private class MPinReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                if (intent.getAction().equals("finish_all_activities_close_app")) {

                    MPinActivity.this.finish();
                } else if (intent.getAction().equals("action_lock_account")) {
                    cancelFingerprint(cancellationSignal);
                }
            } catch (Exception e) {
                logError(e, "MyReceiver");
            }
        }
    }

    /**
     * An intent without extras keeps the previous one. With extras, fromSignIn and fromSplash are
     * reset and the same else-if chain as at startup runs. The other flags keep their earlier
     * values, and savedMpin is not reread.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            this.intent = intent;
        }
        if (this.intent.getExtras() != null) {
            fromSignIn = false;
            fromSplash = false;
            if (this.intent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = this.intent.getExtras().getBoolean("fromSignIn", false);
            } else if (this.intent.getExtras().getBoolean("change_passcode_key", false)) {
                changePasscode = this.intent.getExtras().getBoolean("change_passcode_key", false);
            } else if (this.intent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                allowChangingMpin = this.intent.getExtras().getBoolean("allow_chnaging_mpin_key", false);
            } else if (this.intent.getExtras().getBoolean("fromSplash", false)) {
                fromSplash = this.intent.getExtras().getBoolean("fromSplash", false);
            } else if (this.intent.getExtras().getBoolean("notificationPage", false)) {
                notificationPage = this.intent.getExtras().getBoolean("notificationPage", false);
                notificationMessage = this.intent.getExtras().getString("message");
                notificationCid = this.intent.getExtras().getString("cid");

            } else if (this.intent.getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                Utils.fromLocalZipNotification = this.intent.getExtras().getBoolean("isFromLocalZipNotificaiton", false);
                localZipTitle = this.intent.getExtras().getString("title");
                localZipUrl = this.intent.getExtras().getString("url");
                localZipCatId = this.intent.getExtras().getString("catId");
                folderCategoryId = this.intent.getExtras().getString("folderCategoryId");
            } else if (this.intent.getExtras().getBoolean("shortcut_click", false)) {
                shortcutClick = true;
            } else if (this.intent.getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                universalLinkWebView = true;
            }
        }
    }
}
