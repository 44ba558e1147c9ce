/*
 * Sign-up screen that offers Google sign-in. onCreate configures a Google client that asks for the
 * email, styles the screen through onLoadFailed, and wires the Google button to onLoadStarted,
 * which launches the sign-in intent. The result returns through onActivityResult to
 * handleSignInResult. That method turns the account's email and given name into a signed JWT with
 * a signup action and hands it to launchWithJwt, which runs Utils.runTask with it. The Sign In
 * link switches to DronaLoginActivity and closes this screen.
 */
package com.cysaro.dronalite.activities;
import com.cysaro.dronalite.Utils.AppUiUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

public class DronaSignupOpen extends AbstractAppPauseActivity {
    Context context;

    private ImageThumbLayout logoView;
    private RelativeLayout statusBarGradientView;
    Typeface lightTypeface, regularTypeface, condensedBoldTypeface,
            condensedLightTypeface, condensedRegularTypeface;
    TextView appNameView;

    /**
     * Built in onCreate with the email scope; onLoadStarted takes its sign-in intent from it.
     */
    GoogleSignInClient googleSignInClient;

    /**
     * Checked in onActivityResult, so that results of other requests are not treated as sign-in
     * results.
     */
    int signInRequestCode = 1011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drona_signup_open);
        context = this;


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);


        // Must be found before onLoadFailed runs, because that method hides and resizes this view.
        statusBarGradientView = (RelativeLayout) findViewById(R.id.status_bar_gradient_view);
        onLoadFailed();
        logoView = (ImageThumbLayout) findViewById(R.id.appLogo);
        logoView.setAdjustViewBounds(true);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        TextView txtLogin = (TextView)findViewById(R.id.tv_login);
        txtLogin.setText(Html.fromHtml("<u>Sign In</u>"));

        RelativeLayout rlCustom = (RelativeLayout) findViewById(R.id.rl_custom);
        RelativeLayout rlGoogle = (RelativeLayout)findViewById(R.id.rl_google);
        // Only the custom block is shown; the plain Google block is hidden.
        rlCustom.setVisibility(View.VISIBLE);
        rlGoogle.setVisibility(View.GONE);

        SignInButton googleCustomSignup = (SignInButton)findViewById(R.id.sign_up_button);
        setSignInButtonText(googleCustomSignup,"Or Sign Up with Google");
        ClickBinder.bind(googleCustomSignup, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoadStarted();
            }
        });
        ClickBinder.bind(txtLogin, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DronaSignupOpen.this,DronaLoginActivity.class));
                finish();
            }
        });
    }

    /**
     * Sets the text of the button's first TextView child and stops there; a button with no
     * TextView child is left unchanged.
     */
    protected void setSignInButtonText(SignInButton signInButton, String buttonText) {
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    /**
     * Loads five font assets, of which only the condensed bold one is applied here, to the app
     * name. When the status bar height is nonzero, the gradient view is hidden and sized to that
     * height; at zero it stays as laid out.
     */
    private void onLoadFailed() {
        lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        condensedBoldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        condensedLightTypeface = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
        condensedRegularTypeface = Typeface.createFromAsset(getAssets(), "roboto_condensed_regular.ttf");

        int statusBarHeight = AppUiUtils.getStatusBarHeightPx(DronaSignupOpen.this);
        if (statusBarHeight != 0) {
            statusBarGradientView.setVisibility(View.INVISIBLE);
            Utils.setLayoutHeightToVisibleTop(context, statusBarGradientView, statusBarHeight);
        }

        this.appNameView = (TextView) findViewById(R.id.appNameText);
        this.appNameView.setTypeface(condensedBoldTypeface);
    }


    private void onLoadStarted() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, signInRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are passed only to the superclass.
        if (requestCode == signInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when sign-in fails or is cancelled; the status code is then
     * logged and a toast shown, and no token is built.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String email = account.getEmail();
            String name = account.getGivenName();
            // The claims carry the issuer, the email, the given name, the provider type google and
            // the action signup; the token is signed with HS256 using the bytes of the given key
            // string.
            String jwt = Jwts.builder()
                    .setHeaderParam("typ", "JWT")
                    .setHeaderParam("alg", "HS256")
                    .claim("iss", "YOUR_ISSUER_ID")
                    .claim("user_email", email)
                    .claim("user_name", name)
                    .claim("type", "google")
                    .claim("action", "signup")
                    .signWith(SignatureAlgorithm.HS256, "YOUR_JWT_SECRET".getBytes())
                    .compact();

            launchWithJwt(jwt);

        } catch (ApiException e) {
            Log.w("ddd", "signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the token into a user JSON through Utils.buildUserJson and runs Utils.runTask with an
     * empty first argument.
     */
    public void launchWithJwt(String jwt){
        Utils.runTask(context,"", Utils.buildUserJson(this, jwt));
    }

}
