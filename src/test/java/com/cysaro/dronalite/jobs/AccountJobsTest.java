package com.cysaro.dronalite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysaro.dronalite.StartRunner;
import com.cysaro.dronalite.StartSession;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.PasswordHasher;
import com.icicipru.iSmartQuotes.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import in.arjsna.passcodeview.PassCodeView;

/**
 * The account jobs against the server stand-in: the app PIN (create, unlock, wrong tries, change,
 * the offline limit), the password jobs (e-mail sign-in, forgot, change), the channel screens,
 * Google sign-up, token refresh and sign-out. -Dstart.verbose=true prints the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String PKG = "com.cysaro.dronalite.activities.";
    private static final String LOGIN = PKG + "DronaLoginActivity";
    private static final String SIGN_IN = PKG + "ThirdPartyLoginActivity";
    private static final String HOME = PKG + "HomePackageActivity";
    private static final String MPIN = PKG + "MPinActivityNew";
    private static final String DIALOG = PKG + "DialogThemeActivity";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StartSession session;
    private File serverData;

    @Before
    public void setUp() throws Exception {
        EncryptedDbHelper.releaseInstance();
        // Background work left by an earlier test may still reach for the database with that
        // test's application; this test's database is opened first, with its own.
        EncryptedDbHelper.getInstance(StartRunner.app());
        // The app's state of an earlier test in this process (statics) is that of a new process.
        AppState.getInstance().setOfferShown(false);
        AppState.getInstance().setLive(false);
        com.cysaro.dronalite.Utils.Utils.biometricEnabled = false;
        session = StartSession.forTest(printed);
    }

    @After
    public void tearDown() {
        session.close();
    }

    // ---- the app PIN ----

    /** The PIN is made after sign-in, kept hashed, and asked for at the next start. */
    @Test
    public void pinIsCreatedAfterSignInAndUnlocksTheNextStart() throws Exception {
        startServer(true);
        Activity pin = pinScreen();
        // Create: four digits, then the same four again.
        typePin(pin, R.id.create_pass_code_view, "1234");
        typePin(pin, R.id.create_pass_code_view, "1234");
        session.runner.follow();
        assertTrue("hashed PIN stored", PasswordHasher.verifyPassword("1234", storedPin()));
        assertEquals(HOME, topName());

        // The next start asks for it: a wrong PIN keeps the screen, the right one opens home.
        session.runner.restart();
        pin = session.runner.top();
        assertEquals(MPIN, pin.getClass().getName());
        typePin(pin, R.id.pass_code_view, "9999");
        session.runner.follow();
        assertEquals(MPIN, topName());
        assertEquals(View.VISIBLE, pin.findViewById(R.id.incorrect_mpin_section).getVisibility());
        typePin(pin, R.id.pass_code_view, "1234");
        session.runner.follow();
        assertEquals(HOME, topName());
    }

    /**
     * With fingerprint unlock on in the app config and a finger enrolled, the PIN screen asks for
     * the fingerprint instead of the keypad; a recognised finger opens home.
     */
    @Test
    public void fingerprintUnlocksTheApp() throws Exception {
        startServer(true, true);
        signedInWithPin();
        org.robolectric.Shadows.shadowOf(StartRunner.app()).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        android.hardware.fingerprint.FingerprintManager fingerprints = (android.hardware.fingerprint.FingerprintManager)
                StartRunner.app().getSystemService(android.content.Context.FINGERPRINT_SERVICE);
        org.robolectric.shadows.ShadowFingerprintManager finger = org.robolectric.shadow.api.Shadow.extract(fingerprints);
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        session.runner.restart();
        Activity pin = session.runner.top();
        assertEquals(MPIN, pin.getClass().getName());
        assertEquals(View.GONE, pin.findViewById(R.id.rl_pass_code_view).getVisibility());
        finger.authenticationSucceeds();
        session.runner.follow();
        assertEquals(HOME, topName());
    }

    /** Two different entries while creating the PIN store nothing. */
    @Test
    public void pinEntriesThatDifferAreNotStored() throws Exception {
        startServer(true);
        Activity pin = pinScreen();
        typePin(pin, R.id.create_pass_code_view, "1234");
        typePin(pin, R.id.create_pass_code_view, "4321");
        session.runner.follow();
        assertEquals("", storedPin());
        assertEquals(MPIN, topName());
    }

    /**
     * After the wrong tries run out, OK on the notice signs the user out (Utils.logOutUser); the
     * sign-in page's next sign-in goes on to the PIN screen in the same run.
     */
    @Test
    public void wrongPinsRunOutAndSignTheUserOut() throws Exception {
        startServer(true);
        signedInWithPin();
        session.runner.restart();
        Activity pin = session.runner.top();
        for (int i = 0; i < 10; i++) typePin(pin, R.id.pass_code_view, "0000");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice);
        assertTrue(texts(notice.getWindow().getDecorView())
                .contains(pin.getString(R.string.mpin_max_tries)));
        session.runner.screens.clear();
        notice.findViewById(R.id.ok).performClick();
        session.runner.follow();
        // Signed out: the stored user is gone and the sign-in page is open again.
        assertTrue(session.runner.screens.contains(LOGIN));
        assertNotNull(session.runner.find(SIGN_IN));
        assertTrue(isBlank(LocalDataStore.getInstance().getUserId(deviceId())));
        assertEquals("", storedPin());
        // Signing in again opens the home page, as the first sign-in does.
        session.signIn(null, null);
        assertNull(session.runner.find(SIGN_IN));
        assertEquals(HOME, topName());
    }

    /** Settings' "change passcode": the old PIN, then the new one twice. */
    @Test
    public void pinIsChangedFromSettings() throws Exception {
        startServer(true);
        signedInWithPin();
        Activity settings = openSettings();
        View change = settings.findViewById(R.id.change_passcode_section);
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        session.runner.follow();
        Activity verify = session.runner.top();
        assertEquals(MPIN, verify.getClass().getName());
        typePin(verify, R.id.pass_code_view, "1234");
        session.runner.follow();
        Activity next = session.runner.find(MPIN);
        assertNotNull(next);
        assertTrue(next != verify);
        assertTrue(next.getIntent().getBooleanExtra("allow_chnaging_mpin_key", false));
        typePin(next, R.id.create_pass_code_view, "5678");
        typePin(next, R.id.create_pass_code_view, "5678");
        session.runner.follow();
        assertTrue(PasswordHasher.verifyPassword("5678", storedPin()));
        assertEquals(next.getString(R.string.mpin_screen_change_success), dialogText());
    }

    /**
     * Offline past the offline limit (seven days since the last check that reached the server),
     * the PIN screen closes the app with the "offline limit expired" notice and opens no home.
     */
    @Test
    public void offlineLimitStopsThePinScreen() throws Exception {
        startServer(true);
        signedInWithPin();
        Activity pin = session.runner.top();
        session.runner.closeAll();
        // The first offline check was eight days ago.
        LocalDataStore.getInstance().saveAccessIntervalDay(StartRunner.app(), 1);
        android.content.ContentValues eightDaysAgo = new android.content.ContentValues();
        eightDaysAgo.put("update_lastoffline_day", localDate(-8L * 24 * 3600 * 1000));
        app.db.DatabaseHolder.getDatabase().update("access_interval_check_table", eightDaysAgo, "_id = 1", null);
        setOnline(false);
        AppState.getInstance().setLive(false);
        session.runner.screens.clear();
        session.runner.openAndFollow(new android.content.Intent(StartRunner.app(),
                com.cysaro.dronalite.activities.MPinActivityNew.class).putExtra("fromSplash", true));
        assertEquals(pin.getString(R.string.offlinelimitexpired), dialogText());
        // OK on the notice closes the app: the PIN screen goes, and no home opened.
        session.runner.find(DIALOG).findViewById(R.id.okbtnlayout).performClick();
        session.runner.follow();
        assertNull("the PIN screen closed", session.runner.find(MPIN));
        assertNull(session.runner.top());
        assertFalse(session.runner.screens.contains(HOME));
    }

    // ---- passwords and the e-mail sign-in ----

    /** Settings' "change password": the server takes the new password; the old one stops working. */
    @Test
    public void passwordIsChangedFromSettings() throws Exception {
        startServer(false);
        home();
        Activity reset = openChangePassword();
        fillPasswords(reset, "Demo@1234", "New@5678", "New@5678");
        reset.findViewById(R.id.btnReset).performClick();
        session.runner.follow();
        assertEquals(reset.getString(R.string.password_changed), dialogText());
        assertTrue(reset.isFinishing() || reset.isDestroyed());
        assertTrue(serverSignIn("demo@example.com", "New@5678"));
        assertFalse(serverSignIn("demo@example.com", "Demo@1234"));
    }

    /** A wrong current password is refused by the server and shown on the form; nothing changes. */
    @Test
    public void passwordChangeWithAWrongCurrentPasswordIsRefused() throws Exception {
        startServer(false);
        home();
        Activity reset = openChangePassword();
        fillPasswords(reset, "Wrong@0000", "New@5678", "New@5678");
        reset.findViewById(R.id.btnReset).performClick();
        session.runner.follow();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertTrue(texts(shown.getWindow().getDecorView()).contains(reset.getString(R.string.old_password_cannot_be_different)));
        assertFalse(reset.isFinishing());
        assertTrue(serverSignIn("demo@example.com", "Demo@1234"));
    }

    /**
     * The e-mail sign-in: the channel list (as DronaLoginActivity builds it from getuserauth),
     * a tap on the channel, the password screen, and the sign-in through getuserauth, which stores
     * the user and tokens.
     */
    @Test
    public void passwordSignInFromTheChannelList() throws Exception {
        startServer(false);
        Activity password = passwordScreen();
        assertEquals("demo@example.com", ((TextView) password.findViewById(R.id.email_text)).getText().toString());
        assertEquals("iSmartQuotes", ((TextView) password.findViewById(R.id.appNameText)).getText().toString());
        ((EditText) password.findViewById(R.id.password_edittext)).setText("Demo@1234");
        password.findViewById(R.id.signin_button_section).performClick();
        session.runner.follow();
        assertEquals("1001", LocalDataStore.getInstance().getUserId(deviceId()));
        assertFalse(isBlank(LocalDataStore.getInstance().getAccessToken(deviceId())));
        assertEquals("demo@example.com", AppState.getInstance().getMeta().getUserVO().getEmailID());
    }

    /** A wrong password: the server's "invalid credentials" notice, and the form is given back. */
    @Test
    public void wrongPasswordIsRefusedAndTheFormComesBack() throws Exception {
        startServer(false);
        Activity password = passwordScreen();
        EditText field = password.findViewById(R.id.password_edittext);
        field.setText("Wrong@0000");
        password.findViewById(R.id.signin_button_section).performClick();
        session.runner.follow();
        assertEquals(password.getString(R.string.invalid_credentials), dialogText());
        assertTrue(isBlank(LocalDataStore.getInstance().getUserId(deviceId())));
        assertTrue(field.isEnabled());
        assertEquals(View.VISIBLE, password.findViewById(R.id.signin_button_section).getVisibility());
    }

    /** "Forgot password" on the password screen: the server mails a new password. */
    @Test
    public void forgotPasswordMailsANewOne() throws Exception {
        startServer(false);
        Activity password = passwordScreen();
        password.findViewById(R.id.forgot_password).performClick();
        session.runner.follow();
        Activity forgot = session.runner.top();
        assertEquals(PKG + "ForgotPasswordActivity", forgot.getClass().getName());
        assertEquals("demo@example.com", ((EditText) forgot.findViewById(R.id.email_edittext)).getText().toString());
        forgot.findViewById(R.id.reset_button_section).performClick();
        session.runner.follow();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertTrue(texts(shown.getWindow().getDecorView()).contains(forgot.getString(R.string.password_sentl)));
        String outbox = new String(Files.readAllBytes(new File(System.getProperty("server.state.dir"), "outbox.jsonl").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(outbox.contains("demo@example.com"));
        assertFalse(serverSignIn("demo@example.com", "Demo@1234"));
        // OK closes the screen.
        shown.findViewById(R.id.ok).performClick();
        session.runner.follow();
        assertTrue(forgot.isFinishing() || forgot.isDestroyed());
    }

    /** An address the server doesn't know is answered on the form; no mail is sent. */
    @Test
    public void forgotPasswordForAnUnknownAddressIsRefused() throws Exception {
        startServer(false);
        Activity password = passwordScreen();
        password.findViewById(R.id.forgot_password).performClick();
        session.runner.follow();
        Activity forgot = session.runner.top();
        ((EditText) forgot.findViewById(R.id.email_edittext)).setText("nobody@example.com");
        forgot.findViewById(R.id.reset_button_section).performClick();
        session.runner.follow();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertTrue(texts(shown.getWindow().getDecorView()).contains(forgot.getString(R.string.invalid_email)));
        assertFalse(new File(System.getProperty("server.state.dir"), "outbox.jsonl").exists());
        assertFalse(forgot.isFinishing());

        // With the server gone, the form says that it could not connect.
        session.stopServer();
        forgot.findViewById(R.id.reset_button_section).performClick();
        session.runner.follow();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(forgot.getString(R.string.server_connection_error)));
    }

    /**
     * A user in no channel yet signs in with the password: the server offers its channel, the
     * channel screen opens (SelectChannelActivity from RegisterViaTask), an unknown channel name is
     * refused, the right one joins the user (UserAccount.aspx "login").
     */
    @Test
    public void userJoinsTheChannelAtRegistration() throws Exception {
        serverData(false, false);
        addServerUser("1005", "new.joiner@example.com", "Join@1234");
        session.startServer();
        Activity password = passwordScreen("new.joiner@example.com");
        ((EditText) password.findViewById(R.id.password_edittext)).setText("Join@1234");
        password.findViewById(R.id.signin_button_section).performClick();
        session.runner.follow();
        Activity select = session.runner.find(PKG + "SelectChannelActivity");
        assertNotNull("the channel screen: " + session.runner.screens, select);
        assertEquals(View.VISIBLE, select.findViewById(R.id.enterChannelLayout).getVisibility());

        ((EditText) select.findViewById(R.id.txtChannel)).setText("another_team");
        select.findViewById(R.id.btnSendChannel).performClick();
        session.runner.follow();
        assertEquals(select.getString(R.string.channel_not_available), dialogText());
        assertEquals("", serverState().getJSONObject("users").getJSONObject("1005").optString("channel_id"));

        ((EditText) select.findViewById(R.id.txtChannel)).setText("drona5_team1496");
        select.findViewById(R.id.btnSendChannel).performClick();
        session.runner.follow();
        assertEquals("301", serverState().getJSONObject("users").getJSONObject("1005").optString("channel_id"));
        assertEquals("301", AppState.getInstance().getMeta().getUserVO().getChannel_id());
        assertEquals("new.joiner@example.com", AppState.getInstance().getMeta().getUserVO().getEmailID());
    }

    // ---- tokens, sign-out, licence ----

    /** An access token about to expire is refreshed at the start: new tokens, the old refresh token used up. */
    @Test
    public void expiringTokenIsRefreshedAtTheStart() throws Exception {
        startServer(false);
        home();
        session.runner.closeAll();
        String access = LocalDataStore.getInstance().getAccessToken(deviceId());
        String refresh = LocalDataStore.getInstance().getRefreshToken(deviceId());
        // Saved two hours ago with an hour to live.
        LocalDataStore.getInstance().saveAccessToken(deviceId(), access, refresh, 3600, gmtDate(-2L * 3600 * 1000));
        session.runner.restart();
        String renewed = LocalDataStore.getInstance().getAccessToken(deviceId());
        assertFalse(isBlank(renewed));
        assertFalse(access.equals(renewed));
        assertFalse(refresh.equals(LocalDataStore.getInstance().getRefreshToken(deviceId())));
        assertTrue(refreshRefused(refresh));
        assertEquals(HOME, topName());
        assertEquals("1001", LocalDataStore.getInstance().getUserId(deviceId()));
    }

    /**
     * A user the server deactivates after they signed in: the next start's token refresh is
     * refused, which signs them out; the stored user goes and the "Deactivated" notice closes the app.
     */
    @Test
    public void deactivatedUserIsSignedOutAtTheNextStart() throws Exception {
        StartSession.serverWithData("users.json", "\"status\": \"deactivated\"", "\"status\": \"active\"");
        session.startServer();
        session.runner.launch();
        session.signIn("former.agent@example.com", "Former@1234");
        assertEquals(HOME, topName());
        session.runner.closeAll();
        session.changeServerUser("1004", "status", "deactivated");
        session.runner.restart();
        assertTrue(AppState.getInstance().isOfferShown());
        assertTrue(isBlank(LocalDataStore.getInstance().getUserId(deviceId())));
        assertEquals(StartRunner.app().getString(R.string.user_account_deactivated), dialogText());
        session.runner.find(DIALOG).findViewById(R.id.okbtnlayout).performClick();
        session.runner.follow();
        assertNull("the app closed: " + topName(), session.runner.top());
    }

    /** Sign-out from the home page (DronaHQ "logout"): the user's data goes, the sign-in page opens. */
    @Test
    public void signOutFromHomeOpensTheSignInPage() throws Exception {
        startServer(false);
        Activity home = home();
        session.runner.screens.clear();
        com.cysaro.dronalite.HomePage.open(session.runner, home).tap("Sign out");
        assertTrue(isBlank(LocalDataStore.getInstance().getUserId(deviceId())));
        assertTrue(isBlank(LocalDataStore.getInstance().getAccessToken(deviceId())));
        assertTrue(session.runner.screens.contains(LOGIN));
        assertNotNull(session.runner.find(SIGN_IN));
        // The next start is a signed-out one.
        session.runner.restart();
        assertNotNull(session.runner.find(SIGN_IN));
    }

    /**
     * DronaLoginActivity's onNewIntent ("finishTestimonial"): revoked access shows "Deactivated",
     * an expired licence (a stored "18" notice) shows "licence expired", both as type-18 notices.
     */
    @Test
    public void loginScreenChecksAccessAndLicenceOnNewIntent() throws Exception {
        startServer(false);
        android.content.Intent testimonial = new android.content.Intent(StartRunner.app(),
                com.cysaro.dronalite.activities.DronaLoginActivity.class).putExtra("finishTestimonial", true);
        org.robolectric.android.controller.ActivityController<com.cysaro.dronalite.activities.DronaLoginActivity> login =
                org.robolectric.Robolectric.buildActivity(com.cysaro.dronalite.activities.DronaLoginActivity.class).create();
        org.robolectric.shadows.ShadowApplication apps = org.robolectric.Shadows.shadowOf(StartRunner.app());
        apps.clearNextStartedActivities();

        AppState.getInstance().setOfferShown(true);
        login.newIntent(testimonial);
        android.content.Intent notice = apps.getNextStartedActivity();
        assertEquals(DIALOG, notice.getComponent().getClassName());
        assertEquals(18, notice.getIntExtra("type", 0));
        assertEquals(StartRunner.app().getString(R.string.user_account_deactivated), notice.getStringExtra("description"));

        AppState.getInstance().setOfferShown(false);
        com.cysaro.dronalite.vo.NotificationsVO expired = new com.cysaro.dronalite.vo.NotificationsVO();
        expired.setId("18");
        expired.setDesc("expired");
        LocalDataStore.getInstance().saveNotification(expired, false);
        login.newIntent(testimonial);
        notice = apps.getNextStartedActivity();
        assertEquals(18, notice.getIntExtra("type", 0));
        assertEquals(StartRunner.app().getString(R.string.content_delivery_licence_expired), notice.getStringExtra("description"));

        // A valid licence and access: no notice.
        LocalDataStore.getInstance().deleteNotifications("18");
        login.newIntent(testimonial);
        assertNull(apps.getNextStartedActivity());
    }

    // ---- sign-up with Google ----

    /**
     * DronaSignupOpen's Google sign-up: the sign-in stand-in reports no account, so no token is
     * built and nothing reaches the server; the sign-up form stays.
     */
    @Test
    public void googleSignUpWithoutAnAccountSendsNothing() throws Exception {
        startServer(false);
        android.content.Intent open = new android.content.Intent(StartRunner.app(),
                com.cysaro.dronalite.activities.DronaSignupOpen.class);
        session.runner.openAndFollow(open);
        Activity signup = session.runner.top();
        assertEquals(PKG + "DronaSignupOpen", signup.getClass().getName());
        String usersBefore = serverState().getJSONObject("users").toString();
        signup.findViewById(R.id.sign_up_button).performClick();
        android.content.Intent google = org.robolectric.Shadows.shadowOf(signup).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(signup).receiveResult(google, Activity.RESULT_OK, new android.content.Intent());
        session.runner.follow();
        assertEquals(signup, session.runner.top());
        assertEquals(usersBefore, serverState().getJSONObject("users").toString());
        assertTrue(isBlank(LocalDataStore.getInstance().getUserId(deviceId())));
        // "Sign In" goes to the sign-in entry.
        signup.findViewById(R.id.tv_login).performClick();
        session.runner.follow();
        assertNotNull(session.runner.find(SIGN_IN));
    }

    // ---- helpers ----

    private void startServer(boolean mpin) throws Exception {
        startServer(mpin, false);
    }

    private void startServer(boolean mpin, boolean fingerprint) throws Exception {
        serverData(mpin, fingerprint);
        session.startServer();
    }

    /** The server's shipped data, copied, with the PIN and fingerprint unlock turned on as asked. */
    private void serverData(boolean mpin, boolean fingerprint) throws Exception {
        StartSession.serverWithData("app_meta.json", "\"mpin_enabled\": 0", "\"mpin_enabled\": " + (mpin ? 1 : 0),
                "\"biometric_enabled\": 0", "\"biometric_enabled\": " + (fingerprint ? 1 : 0));
        serverData = new File(System.getProperty("server.data.dir"));
    }

    /** Signs in through the page; returns the screen on top. */
    private Activity signedInTop() throws Exception {
        session.runner.launch();
        session.signIn(null, null);
        Activity top = session.runner.top();
        assertNotNull("a screen after the sign-in: " + session.runner.screens, top);
        return top;
    }

    /**
     * Signs in; the first home loads the app meta, which turns the PIN on; the next start opens
     * the PIN screen.
     */
    private Activity pinScreen() throws Exception {
        home();
        session.runner.restart();
        Activity top = session.runner.top();
        assertNotNull("a screen after the sign-in: " + session.runner.screens, top);
        assertEquals(MPIN, top.getClass().getName());
        return top;
    }

    /** The PIN screen of the next start, with the PIN 1234 made there, and home reached. */
    private void signedInWithPin() throws Exception {
        Activity pin = pinScreen();
        typePin(pin, R.id.create_pass_code_view, "1234");
        typePin(pin, R.id.create_pass_code_view, "1234");
        session.runner.follow();
        assertEquals(HOME, topName());
    }

    private Activity home() throws Exception {
        Activity top = signedInTop();
        assertEquals(HOME, top.getClass().getName());
        return top;
    }

    private Activity openSettings() throws Exception {
        Activity home = session.runner.find(HOME);
        assertNotNull(home);
        com.cysaro.dronalite.HomePage.open(session.runner, home).tap("Settings");
        Activity settings = session.runner.top();
        assertEquals(PKG + "SettingsActivity_New", settings.getClass().getName());
        return settings;
    }

    private Activity openChangePassword() throws Exception {
        Activity settings = openSettings();
        View row = settings.findViewById(R.id.reset_password);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        session.runner.follow();
        Activity reset = session.runner.top();
        assertEquals(PKG + "ResetPasswordActivity", reset.getClass().getName());
        return reset;
    }

    private static void fillPasswords(Activity reset, String current, String next, String confirm) {
        ((EditText) reset.findViewById(R.id.txtCurrentPassword)).setText(current);
        ((EditText) reset.findViewById(R.id.txtNewPassword1)).setText(next);
        ((EditText) reset.findViewById(R.id.txtNewPassword2)).setText(confirm);
    }

    /**
     * The channel list DronaLoginActivity opens when an address belongs to several channels: the
     * server's getuserauth answer for the address and a second channel; a tap on the first opens
     * the password screen.
     */
    private Activity passwordScreen() throws Exception {
        return passwordScreen("demo@example.com");
    }

    private Activity passwordScreen(String email) throws Exception {
        session.runner.launch();
        JSONObject auth = new JSONObject(post("getuserauth.aspx",
                new JSONObject().put("email", email).toString(), true));
        assertEquals("DHQ", auth.getString("auth_type"));
        JSONArray channels = new JSONArray().put(auth).put(new JSONObject().put("auth_type", "EIdP")
                .put("app_name", "Partner portal").put("channel_name", "partner_portal")
                .put("login_url", "http://portal.example/index.html"));
        android.content.Intent list = new android.content.Intent(StartRunner.app(),
                com.cysaro.dronalite.activities.ChannelListActivity.class)
                .putExtra("channel_list", channels.toString())
                .putExtra("email", email)
                .putExtra("email_to_show", email);
        session.runner.openAndFollow(list);
        Activity screen = session.runner.top();
        assertEquals(PKG + "ChannelListActivity", screen.getClass().getName());
        android.support.v7.widget.RecyclerView recycler = screen.findViewById(R.id.channel_recycler_view);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        assertEquals(2, recycler.getAdapter().getItemCount());
        View first = recycler.getChildAt(0);
        assertTrue(texts(first).contains("iSmartQuotes"));
        assertTrue(texts(recycler.getChildAt(1)).contains("Partner portal"));
        first.performClick();
        session.runner.follow();
        Activity password = session.runner.top();
        assertEquals(PKG + "PasswordActivity", password.getClass().getName());
        return password;
    }

    /** Whether the server signs the address in with the password (as the web login page does). */
    private boolean serverSignIn(String email, String password) throws Exception {
        String reply = post("LoginViaOAuth.aspx", new JSONObject().put("type", "login").put("data",
                new JSONObject().put("email", email).put("password", password).put("did", "test-device")).toString(), false);
        return reply.contains("access_token");
    }

    /** Posts to the server stand-in; with the app's client credentials where asked. */
    private String post(String endpoint, String body, boolean client) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(session.baseUrl() + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (client) {
            c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder()
                    .encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(StandardCharsets.UTF_8)));
        }
        try (java.io.OutputStream o = c.getOutputStream()) {
            o.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Whether the server refuses a refresh with this refresh token (and uses it up if not). */
    private boolean refreshRefused(String refreshToken) throws Exception {
        String reply = post("refreshtoken.aspx", new JSONObject().put("refresh_token", refreshToken)
                .put("device_id", "test-device").toString(), true);
        return !reply.contains("access_token");
    }

    private static JSONObject serverState() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("server.state.dir"), "state.json").toPath()),
                StandardCharsets.UTF_8));
    }

    /** A date in the app's standard format, in GMT (as token save times are), the given millis from now. */
    private static String gmtDate(long fromNow) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(StartRunner.app().getString(R.string.standard_date_format));
        format.setTimeZone(java.util.TimeZone.getTimeZone("gmt"));
        return format.format(new java.util.Date(System.currentTimeMillis() + fromNow));
    }

    /** Adds a user in no channel to the server's data. */
    private void addServerUser(String uid, String email, String password) throws Exception {
        File users = new File(serverData, "users.json");
        JSONArray list = new JSONArray(new String(Files.readAllBytes(users.toPath()), StandardCharsets.UTF_8));
        String salt = "0123456789abcdef";
        StringBuilder hash = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8))) {
            hash.append(String.format("%02x", b));
        }
        list.put(new JSONObject().put("uid", uid).put("user_name", "New Joiner").put("user_email", email)
                .put("password_salt", salt).put("password_sha256", hash.toString()).put("channel_id", "")
                .put("channel_name", "").put("auth_type", "DHQ").put("status", "active"));
        Files.write(users.toPath(), list.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    private String topName() {
        Activity top = session.runner.top();
        return top == null ? null : top.getClass().getName();
    }

    /** Types the digits on the PIN pad of the given view. */
    private void typePin(Activity screen, int padId, String digits) {
        PassCodeView pad = screen.findViewById(padId);
        for (char c : digits.toCharArray()) {
            assertTrue(clickKey(pad, String.valueOf(c)));
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean clickKey(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
            v.performClick();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickKey(((ViewGroup) v).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The text of the system-message dialog screen that was opened last. */
    private String dialogText() {
        Activity dialog = session.runner.find(DIALOG);
        assertNotNull("a message dialog is open: " + session.runner.screens, dialog);
        return dialog.getIntent().getStringExtra("description");
    }

    private static String deviceId() {
        return AppState.getInstance().getDeviceId(StartRunner.app());
    }

    private static String storedPin() {
        return LocalDataStore.getInstance().getMpin(deviceId());
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    private static void setOnline(boolean online) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                StartRunner.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** A date in the app's standard format, in the device's zone, the given millis from now. */
    private static String localDate(long fromNow) {
        return new java.text.SimpleDateFormat(StartRunner.app().getString(R.string.standard_date_format))
                .format(new java.util.Date(System.currentTimeMillis() + fromNow));
    }
}
