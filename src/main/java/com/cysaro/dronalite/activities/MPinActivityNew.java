/*
 * Gates entry into the app behind a four-digit MPIN, with fingerprint as an alternative. It also
 * handles first-time MPIN creation and MPIN change. Intent extras from onCreate or onNewIntent set
 * flags that pick both the mode and the screen shown after success. onResume calls
 * applySecureFlag, which on API 23+ calls onLoadStarted to start fingerprint authentication or
 * reveal the PIN pad. A verified PIN or fingerprint reaches goToNextScreen, which routes by those
 * flags. The pad listeners, the fingerprint callback and the local broadcast receiver share the
 * attempt counter, the CancellationSignal and the current fingerprint dialog.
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
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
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

import in.arjsna.passcodeview.PassCodeView;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

/**
 * holds the logic to check the user for authentication via PIN
 */
public class MPinActivityNew extends AbstractAppPauseActivity {
    /**
     * Set from the change_passcode_key extra. When true, a correct PIN relaunches this activity in
     * change mode instead of moving on, and fingerprint prompting is skipped in applySecureFlag.
     */
    private boolean changePasscode;
    private AppEventReceiver appEventReceiver;
    /**
     * First four-digit entry on the create pad. It stays set until the back button clears it, so a
     * mismatched second entry is compared against this same value again.
     */
    String firstMpin = "";
    /**
     * Second four-digit entry on the create pad, compared with firstMpin. checkMpin declares its
     * own local of the same name and does not use this field.
     */
    String enteredMpin = "";
    /**
     * Set from the allow_chnaging_mpin_key extra. It keeps the create pad in use even when a PIN
     * is stored, and a matching pair of entries then overwrites the stored hash.
     */
    private boolean allowMpinChange = false;
    private boolean fromSignIn;
    private boolean fromSplash;
    private boolean fromNotification;
    private boolean mpinSet;
    private String folderCategoryId = "";
    private boolean appClosing;

    private String userId;
    /**
     * Stored hash for this device id, loaded once in requestStoragePermission. It is never
     * reloaded while the activity lives, so checkMpin verifies against the hash present at
     * creation.
     */
    private String storedMpin;
    private String notificationMessage;
    private String notificationCid;
    private String localZipTitle;
    private String localZipUrl;
    private String localZipCatId;
    private GifImageView progressGif;
    private MaterialDialog.Builder permissionDialogBuilder;
    private MaterialDialog permissionDialog;
    /**
     * Shared by the fingerprint request, cancelFingerprint, onPause and the lock-account
     * broadcast. A new signal is created on each onLoadStarted pass that reaches the fingerprint
     * branch.
     */
    public CancellationSignal cancellationSignal;
    /**
     * One counter shared by wrong PINs, fingerprint failures and lockout. Starting at 9 with only
     * wrong PINs, the messages show 9 down to 1, and the tenth wrong PIN shows the max-tries
     * dialog that logs the user out.
     */
    private int remainingAttempts = 9;
    private boolean fingerprintPrompted = false;
    /**
     * Whichever fingerprint dialog is currently up: prompt, failure or success.
     * checkStoragePermission cancels it and clears the reference.
     */
    public AlertDialog fingerprintDialog = null;
    private boolean shortcutClick;
    private boolean universalLinkWebView = false;
    /**
     * Guards the one-time pause/resume handling in onResume so later resumes skip it.
     */
    public boolean prefsLoaded = false;

    private RelativeLayout createPasscodeLayout,passCodeLayout;
    private Animation reverseShowAnimation,showAnimation,hideAnimation;
    private TextView enterMpinTextView,createMpinTextView,createMpinMessage, createMpinTitle;
    TextView forgotMpinView,appNameView,incorrectMpinMessage;
    private PassCodeView createPassCodeView,passCodeView;
    private Typeface robotoLightTypeface,robotoRegularTypeface;
    ImageView backButton;
    private ImageThumbLayout splashImage,appLogo;
    private RelativeLayout appDetailsSection,incorrectMpinSection;
    Intent intent;
    SharedPreferences prefs;
    /**
     * Activity context used by the anonymous listeners and callbacks, where this refers to the
     * listener.
     */
    Context activityContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; tablets keep whatever orientation the resource flag
        // allows.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        intent=this.getIntent();
        Utils.logWithLevel("i","GridActivity","onCreate: Mpin has come");
        Utils.downloadInProgress = true;
        prefsLoaded = false;
        // The layout must be set before requestStoragePermission looks up views in it.
        setContentView(R.layout.activity_mpin_new);
        // Loads the three pad animations that the create-pad listeners start later.
        onLoadFailed();
        Utils.checkOfflineLimit(this);
        appEventReceiver = new AppEventReceiver();
        EncryptedDbHelper.getInstance(this);
        AppState.getInstance().getMeta().getApplicationVO();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        progressGif=findViewById(R.id.progressbar);

        // Its OK button closes every activity through the same local broadcast this activity
        // listens for, and then marks the app as closing.
        permissionDialogBuilder = new MaterialDialog.Builder(this).title(R.string.permission_required)
                .content(R.string.phone_state_permission_content).cancelable(false)
                .positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback(){

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        permissionDialog.dismiss();
                        Utils.sendLocalBroadcast("finish_all_activities_close_app",activityContext, null);
                        appClosing = true;
                    }
                });

        // Reads the launch extras, loads the stored hash and binds all views. It must come before
        // the next lines, which use splashImage bound in it.
        requestStoragePermission();

        // Picks the background drawable for the current orientation; onResume repeats this so a
        // rotation is reflected.
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        }else{
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_gradient));
        }
        appClosing=true;

    }

    /**
     * Only loads the reverse-show, show and hide animations used when the create pad switches
     * between its first and second entry.
     */
    private void onLoadFailed() {

        reverseShowAnimation = AnimationUtils.loadAnimation(
                this, R.anim.view_show_reverse);
        showAnimation = AnimationUtils.loadAnimation(
                this, R.anim.view_show);
        hideAnimation = AnimationUtils.loadAnimation(
                this, R.anim.view_hide);

    }

    /**
     * Chooses between fingerprint prompt, PIN pad and create pad. It is reached only from
     * applySecureFlag on API 23+ outside change modes, so the API check below always passes on
     * that path.
     */
    private void onLoadStarted() {
        // Recomputed from the loaded hash so a blank or missing value goes to the create-pad
        // branch.
        mpinSet = !ValidationUtils.isBlank(storedMpin);
        if (mpinSet) {
            createPasscodeLayout.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= 23) {
                // Without the fingerprint permission, the PIN pad is shown and nothing else is set
                // up.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    // Do not have the permission
                    this.passCodeLayout.setVisibility(View.VISIBLE);
                    Utils.logWithLevel("i","MPinActivityNew","KEYBOARD POPPED UP 1");
                    return;
                } else {
                    try {
                        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                        cancellationSignal = new CancellationSignal();
                        // One builder serves the prompt, failure and success dialogs. The Cancel
                        // button and back-key listener set on it later therefore carry over to
                        // every dialog created from it.
                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityContext);
                        // Each callback first dismisses the open dialog through
                        // checkStoragePermission. Only lockout among the errors changes the
                        // screen; other error codes are ignored.
                        final FingerprintManager.AuthenticationCallback authCallback = new FingerprintManager.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);
                                // On lockout the sensor stops, so the attempt is counted and the
                                // PIN pad is shown with its listeners rebound.
                                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                                    checkStoragePermission();
                                    remainingAttempts = remainingAttempts - 1;
                                    setupListeners();
                                    passCodeLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                                super.onAuthenticationHelp(helpCode, helpString);
                            }

                            // A non-matching finger swaps the prompt for the failure dialog and
                            // uses one attempt. Scanning continues on the same request.
                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                checkStoragePermission();
                                dialogBuilder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                                dialogBuilder.setView(R.layout.fingerprintfaildialog);
                                dialogBuilder.setCancelable(true);
                                fingerprintDialog = dialogBuilder.create();
                                fingerprintDialog.setCanceledOnTouchOutside(false);
                                fingerprintDialog.show();
                                Utils.logWithLevel("i","MPinActivityNew","KEYBOARD HIDDEN 1");
                                remainingAttempts = remainingAttempts- 1;

                            }

                            // On success the success dialog is shown briefly and navigation starts
                            // at once; the dialog is dismissed again right after goToNextScreen
                            // returns.
                            @Override
                            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                Utils.logWithLevel("i","MPinActivityNew","KEYBOARD POPPED UP 3");
                                progressGif.setVisibility(View.VISIBLE);
                                checkStoragePermission();
                                dialogBuilder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                                dialogBuilder.setView(R.layout.fingerprintsuccessdialog);
                                dialogBuilder.setCancelable(true);
                                fingerprintDialog = dialogBuilder.create();
                                fingerprintDialog.setCanceledOnTouchOutside(false);
                                fingerprintDialog.show();
                                goToNextScreen();
                                progressGif.setVisibility(View.GONE);
                                checkStoragePermission();
                            }
                        };


                        // With no service, no sensor or no enrolled finger, the PIN pad is the
                        // only way in.
                        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
                            this.passCodeLayout.setVisibility(View.VISIBLE);
                            Utils.logWithLevel("i","MPinActivityNew","KEYBOARD POPPED UP 4");
                        }else{
                            // Both this global flag and the app metadata flag below take part.
                            // This one decides whether scanning starts at all; the metadata flag
                            // only decides whether the prompt dialog is shown.
                            if(Utils.biometricEnabled){
                                // The PIN pad stays hidden while the fingerprint prompt is active.
                                // Cancel, back or lockout make it visible again.
                                this.passCodeLayout.setVisibility(View.GONE);
                                enterMpinTextView.setVisibility(View.GONE);

                                try {
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                                    Utils.logWithLevel("i","MPinActivityNew","KEYBOARD HIDDEN 2");
                                }catch (Exception e){
                                    Utils.logException(e,"initFingerPrintAuth",getClass().getSimpleName());
                                }


                                // Cancel falls back to PIN: it shows the pad, rebinds listeners
                                // and stops the pending scan.
                                dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener(){
                                            public void onClick(DialogInterface dialog, int which) {
                                                passCodeLayout.setVisibility(View.VISIBLE);
                                                checkStoragePermission();
                                                setupListeners();
                                                cancelFingerprint(cancellationSignal);
                                            }

                                        });

                                // Consumes every key while the dialog is up. Only back has an
                                // effect, the same fallback as Cancel.
                                dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener(){

                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if(event.getKeyCode()  == KeyEvent.KEYCODE_BACK)
                                        {
                                            passCodeLayout.setVisibility(View.VISIBLE);
                                            setupListeners();
                                            cancelFingerprint(cancellationSignal);
                                            Utils.logWithLevel("i","MPinActivityNew","KEYBOARD POPPED UP 8");
                                        }

                                        return true;
                                    }

                                });
                                checkStoragePermission();
                                dialogBuilder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                                dialogBuilder.setView(R.layout.fingerprintdialog);
                                dialogBuilder.setCancelable(true);
                                fingerprintDialog = dialogBuilder.create();
                                fingerprintDialog.setCanceledOnTouchOutside(false);
                               // If the metadata flag is off, scanning still starts below but no
                               // prompt dialog is shown, and the PIN pad stays hidden.
                               if(AppState.getInstance().getMeta().getApplicationVO().isBiometriceEnabled()){
                                   fingerprintDialog.show();
                                }
                                if (fingerprintManager != null) {
                                    // No crypto object and no handler are passed, so results
                                    // arrive on the main thread and only prove that an enrolled
                                    // finger matched.
                                    fingerprintManager.authenticate(null,cancellationSignal,1,authCallback,null);
                                }
                            }else{
                                this.passCodeLayout.setVisibility(View.VISIBLE);
                                Utils.logWithLevel("i","MPinActivityNew","KEYBOARD POPPED UP 4");
                            }
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "initFingerPrintAuth", "MPinActivityNew");
                    }
                }
            }
        } else {
            // No stored PIN: the create pad is shown so the user can set one.
            createPasscodeLayout.setVisibility(View.VISIBLE);
            enterMpinTextView.setVisibility(View.GONE);
            createMpinTextView.setVisibility(View.VISIBLE);
            Utils.logWithLevel("i","MPinActivityNew","KEYBOARD POPPED UP 5");
        }
    }

    /**
     * Dismisses and forgets the current fingerprint dialog, if any. Safe to call repeatedly
     * because the field is cleared.
     */
    private void checkStoragePermission(){
        if(fingerprintDialog!=null){
            fingerprintDialog.cancel();
            fingerprintDialog=null;
        }

    }

    /**
     * Stops a pending scan and closes its dialog. With a null signal nothing happens, including to
     * the dialog.
     */
    private void cancelFingerprint(CancellationSignal cancelFingerSignal) {
        if (cancelFingerSignal != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                cancelFingerSignal.cancel();
            }
            checkStoragePermission();
        }
    }

    /**
     * Despite its name, this reads the launch extras, loads the stored PIN hash, binds views, sets
     * fonts and shows either the verify or the create layout.
     */
    private void requestStoragePermission() {
        if (intent.getExtras() != null) {
            // The extras are checked as an else-if chain, so only the first true flag in this
            // order is recorded and later flags in the same intent are ignored.
            if (intent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = intent.getExtras().getBoolean("fromSignIn", false);
            } else if (intent.getExtras().getBoolean("change_passcode_key", false)) {
                changePasscode = intent.getExtras().getBoolean("change_passcode_key", false);
            } else if (intent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                allowMpinChange = intent.getExtras().getBoolean("allow_chnaging_mpin_key", false);
            } else if (intent.getExtras().getBoolean("fromSplash", false)) {
                fromSplash = intent.getExtras().getBoolean("fromSplash", false);
            } else if (intent.getExtras().getBoolean("notificationPage", false)) {
                fromNotification = intent.getExtras().getBoolean("notificationPage", false);
                notificationMessage = intent.getExtras().getString("message");
                notificationCid = intent.getExtras().getString("cid");
            } else if (intent.getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                // This flag lives in the shared Utils class rather than in the activity, so it
                // outlives this screen and is read later by goToNextScreen.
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
        // The device id is the key for the stored hash, both for reading here and for insertMpin
        // and updateMpin.
        userId = AppState.getInstance().getDeviceId(this);
        storedMpin = LocalDataStore.getInstance().getMpin(userId);
        mpinSet = !ValidationUtils.isBlank(storedMpin);

        backButton = findViewById(R.id.img_back);
        createPasscodeLayout = (RelativeLayout) findViewById(R.id.rl_create_pass_code_view);
        createPassCodeView = findViewById(R.id.create_pass_code_view);
        createPassCodeView.setKeyTextColor(getResources().getColor(R.color.white));

        passCodeLayout = (RelativeLayout) findViewById(R.id.rl_pass_code_view);
        passCodeView = findViewById(R.id.pass_code_view);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.white));

        createMpinMessage=findViewById(R.id.create_mpin_message);
        createMpinTextView=findViewById(R.id.create_mpin_textview);
        createMpinTitle=findViewById(R.id.create_mpin_title);
        enterMpinTextView=findViewById(R.id.enter_mpin_textview);
        appNameView=findViewById(R.id.appNameText);
        incorrectMpinMessage=findViewById(R.id.incorrect_mpin_message);
        forgotMpinView=findViewById(R.id.forgot_mpin_section);
        splashImage=findViewById(R.id.splashtop);
        appLogo=findViewById(R.id.appLogo);
        appDetailsSection=findViewById(R.id.appDetailsSection);
        incorrectMpinSection=findViewById(R.id.incorrect_mpin_section);

        if (!mpinSet || Build.VERSION.SDK_INT < 23
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            Utils.logWithLevel("i","MPinActivityNew","KEYBOARD POPPED UP 6");
        }

        robotoLightTypeface= Typeface.createFromAsset(getAssets(),"roboto_light.ttf");
        robotoRegularTypeface= Typeface.createFromAsset(getAssets(),"roboto_regular.ttf");

        splashImage.setAdjustViewBounds(true);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Verify mode needs a stored PIN and no change request. It shows the PIN pad, app name,
        // logo and the forgot link.
        if (mpinSet && !allowMpinChange) {
            enterMpinTextView.setVisibility(View.GONE);
            this.passCodeLayout.setVisibility(View.VISIBLE);
            createMpinMessage.setVisibility(View.GONE);
            createMpinTitle.setVisibility(View.GONE);
            createPasscodeLayout.setVisibility(View.GONE);
            appDetailsSection.setVisibility(View.VISIBLE);
            forgotMpinView.setVisibility(View.VISIBLE);
            // The metadata top-bar text replaces the app name only when it is neither empty nor
            // NA; otherwise the layout's own text stays.
            if(AppState.getInstance().getMeta().getApplicationVO()!=null &&!AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equals("")&& !AppState.getInstance().getMeta().getApplicationVO().getTopBarText().equalsIgnoreCase("NA")){
                appNameView.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getMeta().getApplicationVO().getTopBarText()));
            }

            // The logo file is looked for under the app's private files in dhq/Images, named after
            // the icon URL with a .png extension.
            String path = getFilesDir() + "/dhq/Images/";
            File fileDir = new File(path);
            String splashAppIconUrl = AppState.getInstance().getMeta().getApplicationVO() != null
                    ? AppState.getInstance().getMeta().getApplicationVO().getSplashAppIconUrl() : null;
            File fileAppIcon = splashAppIconUrl == null ? null : new File(fileDir,
                    Utils.getFileNameWithoutExtension(splashAppIconUrl) + ".png");

            // When online, the icon is fetched by URL into the logo view. The local-file check
            // below still runs and sets the bitmap whenever the file decodes.
            if(Utils.isNetworkAvailable(this)){

                if(splashAppIconUrl != null){
                    Utils.loadImageIntoThumbLayout(splashAppIconUrl,this,fileAppIcon,appLogo);
                }

            }
            // Prefers the cached icon file. Otherwise the first bitmap found in the images folder
            // is used, and any failure there leaves the logo unchanged.
            if(fileAppIcon != null && Utils.loadBitmapFromFile(fileAppIcon)!=null){
                appLogo.setImageBitmap(Utils.loadBitmapFromFile(fileAppIcon));
            }else{
                try{
                    Bitmap bitmap= Utils.loadFirstBitmap(fileDir);
                    appLogo.setImageBitmap(bitmap);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }


        } else {
            // No stored PIN or change mode: the create pad is shown first. The re-enter prompt set
            // here is revealed only after the first four digits.
            enterMpinTextView.setText(getResources().getString(R.string.reenter_mpin));
            createPasscodeLayout.setVisibility(View.VISIBLE);
            passCodeLayout.setVisibility(View.GONE);
            enterMpinTextView.setVisibility(View.GONE);
            createMpinTextView.setVisibility(View.VISIBLE);
        }

        passCodeView.setTypeFace(robotoLightTypeface);

        createMpinMessage.setTypeface(robotoLightTypeface);
        createMpinTitle.setTypeface(robotoRegularTypeface);
        createMpinTextView.setTypeface(robotoLightTypeface);
        enterMpinTextView.setTypeface(robotoLightTypeface);
        appNameView.setTypeface(robotoLightTypeface);
        incorrectMpinMessage.setTypeface(robotoLightTypeface);
        forgotMpinView.setTypeface(robotoLightTypeface);

        // Listeners are bound for both pads in every mode; each listener checks the mode before
        // acting.
        setupListeners();

    }
    /**
     * Runs after onCreate and after each return to the screen. The fingerprint or PIN flow is
     * started again on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume either records pause info (change mode) or lets the resume handler
        // decide whether the app was away too long.
        if (!prefsLoaded) {
            prefsLoaded = true;
            prefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
            if (allowMpinChange) {
                Utils.savePauseResumeInfo(this, prefs,true);
            } else {
                Utils.handleAppResume(this, prefs);
            }

        }
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        }else{
            splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_gradient));
        }
        enterMpinTextView.setVisibility(View.GONE);
        Utils.logWithLevel("i","MPinActivityNew","KEYBOARD HIDDEN 3");
        progressGif.setVisibility(View.GONE);
        // Registered on every resume and unregistered only in onDestroy.
        registerLocalReceiver();
        Utils.startAppTimer();
        // Ends each resume by choosing the unlock flow, after the screen state above is reset.
        applySecureFlag();
    }

    /**
     * On API 23+ outside change modes, onLoadStarted decides between fingerprint and PIN.
     * Otherwise the enter-PIN text is shown and the pads set up earlier are used as they are.
     */
    private void applySecureFlag() {
        if (Build.VERSION.SDK_INT >= 23 && !changePasscode && !allowMpinChange) {
            this.onLoadStarted();
        } else {
            enterMpinTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In verify mode, back closes the whole app and stops any scan. In change-passcode mode it
     * only clears the flag before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (!changePasscode && !allowMpinChange) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", this, null);
            cancelFingerprint(cancellationSignal);
        } else if (changePasscode) {
            changePasscode = false;
        }
        // Without finishAppOnBack, the whole task is finished with finishAffinity before the
        // normal back handling.
        if (Utils.finishAppOnBack) {
            super.onBackPressed();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            }
            super.onBackPressed();
        }
    }


    /**
     * Any pending fingerprint scan is cancelled so the sensor is not held while the screen is
     * away. onResume starts a new one.
     */
    @Override
    protected void onPause() {
        Utils.sendTimeSpentOnScreenSleep(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && cancellationSignal != null) {
            if (!cancellationSignal.isCanceled()){
                cancellationSignal.cancel();
            }
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        Utils.logWithLevel("i","MPinActivityNew","KEYBOARD HIDDEN 4");
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Utils.unregisterLocalReceiver(this, appEventReceiver);
        super.onDestroy();
    }

    /**
     * Binds both pad listeners and the forgot link. It is called again on fingerprint fallbacks;
     * each call replaces the listeners rather than adding new ones.
     */
    private void setupListeners() {
        setupPassCodeListener();
        setupCreateListener();
        ClickBinder.bind(forgotMpinView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The forgot-MPIN dialog has Yes/No. Yes logs the user out, which is the only way
                // to reset a forgotten PIN here.
                showMessageDialog(MPinActivityNew.this.getResources().getString(R.string.forgot_mpin_message),true);
            }
        });
    }

    private void setupPassCodeListener() {
        passCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String textLength) {
                try {
                    // Fires once the pad holds four digits, and only in verify mode. For example,
                    // typing 1, 2, 3, 4 gives texts of length 1 to 4, and checkMpin runs at the
                    // fourth.
                    if (enteredMpin.length() == 4 || textLength.length() == 4) {
                        if (mpinSet && !allowMpinChange) {
                            checkMpin();
                        }
                    }
                } catch (Exception e) {
                    logError(e, "onTextChanged");
                }
            }
        });
    }

    /**
     * Handles both entries of the create pad: the first fills firstMpin, and the second is
     * compared with it before saving.
     */
    private void setupCreateListener() {
        createPassCodeView.setOnTextChangeListener(new PassCodeView.TextChangeListener() {
            @Override
            public void onTextChanged(String textLength) {
                try {
                    // First pass: firstMpin is empty, so the four digits are kept and the pad is
                    // cleared for re-entry. Example: 1234 then 1243 shows the mismatch toast and
                    // keeps 1234; a further 1234 saves.
                    if (textLength.length() == 4 && firstMpin.length() < 4) {
                        firstMpin = textLength;
                        createPassCodeView.startAnimation(hideAnimation);
                        createPassCodeView.setVisibility(View.GONE);
                        // The GONE/VISIBLE pair leaves the pad visible, and the show animation
                        // started next replaces the hide animation.
                        createPassCodeView.setVisibility(View.VISIBLE);
                        createPassCodeView.startAnimation(showAnimation);
                        createMpinTextView.setVisibility(View.GONE);
                        enterMpinTextView.setVisibility(View.VISIBLE);
                        createPassCodeView.reset();
                        backButton.setVisibility(View.VISIBLE);
                        // Back during re-entry clears both entries and returns the pad to the
                        // first-entry state.
                        ClickBinder.bind(backButton, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                createPassCodeView.startAnimation(hideAnimation);
                                createPassCodeView.setVisibility(View.GONE);
                                createPassCodeView.setVisibility(View.VISIBLE);
                                createPassCodeView.startAnimation(reverseShowAnimation);
                                enteredMpin="";
                                backButton.setVisibility(View.GONE);
                                firstMpin = "";
                                createPassCodeView.reset();
                                createMpinTextView.setVisibility(View.VISIBLE);
                                enterMpinTextView.setVisibility(View.GONE);
                            }
                        });
                    } else if (textLength.length() == 4) {
                        enteredMpin=textLength;
                        // Creating a PIN: the second entry must equal the first before anything is
                        // stored.
                        if (!mpinSet) {
                            if (!firstMpin.equals(enteredMpin)) {
                                Toast.makeText(activityContext, getResources().getString(R.string.mpin_cannot_b_different), Toast.LENGTH_SHORT).show();
                            } else {
                                // Pause info is recorded here only when no PIN is stored yet for
                                // this device.
                                if (ValidationUtils.isBlank(LocalDataStore.getInstance().getMpin(AppState.getInstance().getDeviceId(MPinActivityNew.this)))) {
                                    SharedPreferences sharedPreferences = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
                                    Utils.savePauseResumeInfo(MPinActivityNew.this, sharedPreferences, false);
                                }

                                // Only the hash is stored; checkMpin checks later entries with
                                // verifyPassword against it.
                                String hashedOprPwd = PasswordHasher.hashPassword(enteredMpin);
                                LocalDataStore.getInstance().insertMpin(userId, hashedOprPwd);
                                goToNextScreen();
                            }
                        } else {

                            // Change mode with a PIN already set: a matching pair overwrites the
                            // stored hash, posts a success notification and closes the screen
                            // without routing onward.
                            if (allowMpinChange) {
                                String currentMpin = enteredMpin;
                                if (!firstMpin.equals(enteredMpin)) {
                                    Toast.makeText(activityContext, getResources().getString(R.string.mpin_cannot_b_different), Toast.LENGTH_SHORT).show();
                                }else {
                                    String hashedOprPwd = PasswordHasher.hashPassword(currentMpin);
                                    LocalDataStore.getInstance().updateMpin(userId, hashedOprPwd);
                                    NotificationHelper.sendNotification(MPinActivityNew.this,getResources().getString(R.string.msgbox_title_Info),getResources().getString(R.string.mpin_screen_change_success),11,0,false,"");
                                    finish();

                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    logError(e, "onTextChanged");
                }
            }
        });
    }

    /**
     * Listens for the close-all, knowledge-base-finished and lock-account broadcasts at priority
     * 1.
     */
    private void registerLocalReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            filter.addAction("action_hit_knowledgebase_task_finished");
            filter.addAction("action_lock_account");
            Utils.registerLocalReceiver(this, filter, appEventReceiver);
        } catch (Exception e) {
            logError(e, "registerLocalBroadCastManager");
        }
    }

    /**
     * Routes onward after a successful unlock by the launch flags, in this order: splash or
     * sign-in, notification, local zip notification, shortcut, universal link, and otherwise
     * finishing back to the caller.
     */
    private void goToNextScreen() {

        // A locked account blocks all navigation, so the user stays on this screen.
        if(LocalDataStore.getInstance().hasAccountLock()){
            Utils.logWithLevel("e","MPinActivityNew->goToNextScreen","Account Lock received, ignoring switch activity");
            return;
        }else{
            Utils.logWithLevel("e","MPinActivityNew->goToNextScreen","switch activity");
        }
        // Records pause info with false before leaving so the next resume check starts from this
        // unlock.
        SharedPreferences sharedPreferences = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.savePauseResumeInfo(this, sharedPreferences, false);
        if (fromSplash || fromSignIn) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isfromMpin", true);
            Utils.startActivitySafely(this, LaunchIntentBuilder.buildLaunchIntent(this, bundle, fromSignIn),true);
        } else if (fromNotification) {
            AppState.getInstance().setPaywallShown(true);
            boolean customHomeScreenEnabled = false;
            if (AppUiUtils.hasCustomHomeScreenPref(activityContext)) {
                customHomeScreenEnabled = true;
            }
            // Entered when the custom home screen is enabled but not yet shown, or when the
            // notification does not redirect to openStatusApp.
            if (!AppUiUtils.isCustomHomeScreenShown(activityContext) && customHomeScreenEnabled ||
                    !this.intent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {

                Intent intent;
                // The custom home screen not yet shown takes precedence. Otherwise the
                // knowledge-base-finished broadcast is sent before opening the other home
                // activity.
                if (!AppUiUtils.isCustomHomeScreenShown(activityContext) && customHomeScreenEnabled) {
                    intent = new Intent(activityContext,
                            HomePackageActivity.class);
                } else {
                    Utils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", this, null);
                    intent = new Intent(activityContext,
                            CustomHomeScreenActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utils.putNotificationExtras(activityContext, intent,
                        this.intent.getExtras());

                // fin ends up true whenever this branch is taken, because one of the two tests
                // that let it in must hold.
                boolean fin = false;
                if (!AppUiUtils.isCustomHomeScreenShown(activityContext) && customHomeScreenEnabled) {
                    fin = true;
                } else if (!this.intent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                    fin = true;
                }
                Utils.startActivitySafely(this, intent, fin);
            } else {
                // openStatusApp redirect: the normal launch screen is started without finishing
                // this one, then the status web view opens on top if the app allows it.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isfromMpin", true);
                Utils.startActivitySafely(this, LaunchIntentBuilder.buildLaunchIntent(this, bundle, fromSignIn),false);
                if (AppState.getInstance().getMeta().getApplicationVO().isShowStatusApp()) {
                    Utils.openStatusWebview(this, intent.getExtras(), true);
                } else {
                    Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (Utils.fromLocalZipNotification) {
            // Opens the locally stored zip content in a web view, using the title, URL and ids
            // read from the launching extras.
            Intent navigationIntent = new Intent(MPinActivityNew.this, ActionButtonWebview.class);
            navigationIntent.putExtra("title", localZipTitle);
            navigationIntent.putExtra("url", localZipUrl);
            navigationIntent.putExtra("catId", localZipCatId);
            navigationIntent.putExtra("folderCategoryId", folderCategoryId);
            navigationIntent.putExtra("isLocalView", true);
            navigationIntent.putExtra("isFromLocalZipNotificaiton", true);
            navigationIntent.putExtra("actionbuttonscreentype", 2);
            Utils.startActivitySafely(this, navigationIntent, true);

        } else if (shortcutClick) {
            Utils.startActivitySafely(this, LaunchIntentBuilder.buildLaunchIntent(this, intent.getExtras(), fromSignIn), true);
        } else if (universalLinkWebView || (intent.getExtras() != null && intent.getExtras().getBoolean("openContentFromUniversalLink", false))) {
            // A universal link counts if either the earlier flag or the
            // openContentFromUniversalLink extra is set; the current extras go to the launch
            // intent.
            Utils.startActivitySafely(this, LaunchIntentBuilder.buildLaunchIntent(this, intent.getExtras(), fromSignIn), true);
        } else {
            // With no routing flag, this screen just closes and announces that authentication is
            // done to whoever waits for it.
            finish();
            Utils.sendLocalBroadcast("action_mpin_authentication_done",this,null);
        }
    }

    /**
     * Verifies the PIN pad's text against the stored hash. On a match it continues or switches to
     * change mode; otherwise it counts the failure.
     */
    private void checkMpin() {
        try {
            String enteredMpin= passCodeView.getPassCodeText();
            if(enteredMpin!=null) {
                if (PasswordHasher.verifyPassword(enteredMpin, storedMpin)) {

                    if (changePasscode) {
                        changePasscode = false;
                        // The old PIN was confirmed, so this screen is relaunched in change mode.
                        // A shortcut action and app id are carried over so they survive the
                        // relaunch.
                        Intent intent = new Intent(MPinActivityNew.this, MPinActivityNew.class);
                        if (this.intent.getAction() != null && this.intent.getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                            intent.setAction("shortcut_open_microapp");
                            intent.putExtra("shortcut_app_id", this.intent.getStringExtra("shortcut_app_id"));
                            intent.putExtra("shortcut_click", true);
                        }
                        intent.putExtra("allow_chnaging_mpin_key", true);
                        startActivity(intent);
                        finish();
                    } else {
                        goToNextScreen();
                    }
                } else {
                    // While attempts remain, the message shows the current count before it is
                    // lowered. With 9 left it shows 9 and the counter becomes 8.
                    if (remainingAttempts > 0) {
                        passCodeView.setError(true);
                        String message=String.format(getResources().getString(R.string.incorrect_mpin_message),""+remainingAttempts);
                        incorrectMpinMessage.setText(message);
                        incorrectMpinSection.setVisibility(View.VISIBLE);
                        remainingAttempts = remainingAttempts - 1;
                    } else {
                        // Out of attempts: the pad shows an error and a one-button dialog logs the
                        // user out.
                        passCodeView.setError(true);
                        incorrectMpinSection.setVisibility(View.GONE);
                        showMessageDialog(getResources().getString(R.string.mpin_max_tries),false);
                    }

                }
            }
        } catch (Exception e) {
            logError(e, "checkMpinFromDB");
        }
    }

    /**
     * Shows either a Yes/No dialog, where Yes logs out and No or close dismisses it, or a single
     * OK dialog that always logs out. The screen size is passed to size the dialog.
     */
    private void showMessageDialog(String message, boolean twoButtons){

        final MessageDialog dialog= new MessageDialog(this, android.R.style.Theme_Dialog);
        int widthPixels = getWindowManager().getDefaultDisplay().getWidth();
        int heightPixels = getWindowManager().getDefaultDisplay().getHeight();
        if(twoButtons ){
            dialog.showMessage(getResources().getString(R.string.yes),getResources().getString(R.string.no),message,getResources().getString(R.string.systemmessage),false,widthPixels,heightPixels);
            ClickBinder.bind(dialog.getPositiveButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Utils.logOutUser(MPinActivityNew.this,false);
                }
            });
            ClickBinder.bind(dialog.getNegativeButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ClickBinder.bind(dialog.getCloseSectionLayout(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }else{
            dialog.showMessage(null,null,message,getResources().getString(R.string.msgbox_title_Info),true,widthPixels,heightPixels);
            ClickBinder.bind(dialog.getOkButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Utils.logOutUser(MPinActivityNew.this,false);
                }
            });
        }

    }

  /**
   * Registered in onResume. Close-all finishes this screen and lock-account stops any fingerprint
   * scan; other actions have no effect here.
   */
  private class AppEventReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                } else if (intent.getAction().equals("action_lock_account")) {
                   cancelFingerprint(cancellationSignal);
                }
            } catch (Exception ex) {
                logError(ex, "MyReceiver");
            }
        }
    }

    void logError(Exception ex, String callingMethod) {
        Utils.logException(ex, callingMethod, "MPinActivityNew");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * A relaunch of the running activity updates the intent only if it carries extras, then
     * re-reads the flags.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
        this.intent=intent;
        }
        if(this.intent.getExtras()!=null){
            // Navigation flags are reset before re-reading, but changePasscode, allowMpinChange
            // and the shared local-zip flag keep their earlier values.
            fromSignIn = false;
            fromSplash = false;
            fromNotification = false;
            shortcutClick = false;
            universalLinkWebView = false;
            if (this.intent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = this.intent.getExtras().getBoolean("fromSignIn", false);
            } else if (this.intent.getExtras().getBoolean("change_passcode_key", false)) {
                changePasscode = this.intent.getExtras().getBoolean("change_passcode_key", false);
            } else if (this.intent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                allowMpinChange = this.intent.getExtras().getBoolean("allow_chnaging_mpin_key", false);
            } else if (this.intent.getExtras().getBoolean("fromSplash", false)) {
                fromSplash = this.intent.getExtras().getBoolean("fromSplash", false);
            } else if (this.intent.getExtras().getBoolean("notificationPage", false)) {
                fromNotification = this.intent.getExtras().getBoolean("notificationPage", false);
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
