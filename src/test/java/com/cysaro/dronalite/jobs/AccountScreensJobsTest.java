/*
 * Drives the account screens of a signed-in app under Robolectric and checks what they show and
 * what reaches the server's state file. Each test reaches the home screen with SocialJobsTest.home
 * and opens a screen by its navigation key through SocialJobsTest.navigate. It then acts on the
 * screen's views and calls session.runner.follow, so that the screens and server calls the action
 * started run before the asserts. Server effects are read back from SocialJobsTest.serverState
 * under user 1001; local effects are read from shared preferences, the cache folder and the local
 * data store. setUp and tearDown give every test its own session and server.
 */
package com.cysaro.dronalite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.icicipru.iSmartQuotes.R;
import com.cysaro.dronalite.StartRunner;
import com.cysaro.dronalite.StartSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import app.db.EncryptedDbHelper;

/**
 * My account's screens, reached from the home page's DronaHQ navigation, signed in against the
 * server stand-in: my profile, settings, about the app. -Dstart.verbose=true prints the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensJobsTest {

    /**
     * Fully qualified class names that navigate must end on for the "userProfile", "setting" and
     * "about" keys.
     */
    private static final String PROFILE = "com.cysaro.dronalite.activities.UserDetailsActivity";
    private static final String SETTINGS = "com.cysaro.dronalite.activities.SettingsActivity_New";
    private static final String ABOUT = "com.cysaro.dronalite.activities.AboutUsActivity_New";

    /**
     * Collects what the session prints; each test instance gets its own buffer through
     * StartSession.forTest.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StartSession session;

    @Before
    public void setUp() throws Exception {
        // Releases the shared database helper before the new session is built.
        EncryptedDbHelper.releaseInstance();
        session = StartSession.forTest(printed);
        session.startServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so the server started in setUp is always
        // closed.
        session.close();
    }

    /**
     * Casting to TextView also covers the EditText fields of the profile form; an id missing from
     * the screen or of another view type throws instead of returning text.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Edit my profile: the server's profile fills the form; a changed name and designation are saved on the server. */
    @Test
    public void editMyProfile() throws Exception {
        SocialJobsTest.home(session);
        // An empty second argument to navigate; the form starts filled from the server's user
        // 1001.
        Activity profile = SocialJobsTest.navigate(session, "userProfile", "", PROFILE);
        assertEquals("Demo User", text(profile, R.id.txtName));
        assertEquals("demo@example.com", text(profile, R.id.txtEmail));

        ((EditText) profile.findViewById(R.id.txtName)).setText("Demo Advisor");
        ((EditText) profile.findViewById(R.id.txtDesig)).setText("Branch Head");
        // The save request and any screen change run inside follow, so the server state read next
        // already holds them.
        SocialJobsTest.click(profile, R.id.btnSubmit);
        session.runner.follow();

        JSONObject user = SocialJobsTest.serverState().getJSONObject("users").getJSONObject("1001");
        assertEquals("Demo Advisor", user.getString("user_name"));
        assertEquals("Branch Head", user.getString("user_desig"));
        assertTrue("opened by the user, it closes after saving", profile.isFinishing());
    }

    /** My profile photo: picked in the gallery, cropped, uploaded; the server keeps it as my picture. */
    @Test
    public void changeMyProfilePhoto() throws Exception {
        SocialJobsTest.home(session);
        Activity profile = SocialJobsTest.navigate(session, "userProfile", "", PROFILE);
        shadowOf(StartRunner.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 320 x 240 solid blue PNG at full quality in the screen's cache folder; its file Uri is
        // what the gallery result hands back.
        File photo = new File(profile.getCacheDir(), "camera.png");
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }

        // A touch on the picture opens the gallery; the gallery answers with the chosen photo.
        profile.findViewById(R.id.civ_profile_image).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Taking the pick request removes it from the screen's queue, so the next request taken
        // from that queue is the cropper's.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertNotNull("the gallery is asked for a picture", pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Empties the application's record of started activities before the result is delivered,
        // so later starts are not mixed with earlier ones.
        shadowOf(StartRunner.app()).clearNextStartedActivities();
        // RESULT_OK with the photo's Uri as data, as a gallery answers an ACTION_PICK intent.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        session.runner.follow();

        // The cropper opens with the photo; cropping returns the saved JPEG to the profile.
        Activity cropper = session.runner.find("com.cysaro.dronalite.activities.ImageCropperActivity");
        assertNotNull("the cropper opens: " + session.runner.screens, cropper);
        // Taken before the crop click so the request intent is at hand to route the cropper's
        // result back to the profile screen.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        SocialJobsTest.click(cropper, R.id.Button_crop);
        assertTrue(cropper.isFinishing());
        // The cropper finishes with result code 1 and the saved file's path in the "bitmap" extra;
        // that same code and intent are passed to the profile screen.
        assertEquals(1, shadowOf(cropper).getResultCode());
        File cropped = new File(shadowOf(cropper).getResultIntent().getStringExtra("bitmap"));
        assertTrue("the cropped picture is saved: " + cropped, cropped.length() > 0);
        shadowOf(profile).receiveResult(crop.intent, 1, shadowOf(cropper).getResultIntent());
        session.runner.follow();

        SocialJobsTest.click(profile, R.id.btnSubmit);
        session.runner.follow();
        JSONObject user = SocialJobsTest.serverState().getJSONObject("users").getJSONObject("1001");
        // The uploaded picture is kept as uploads/profile_1001.jpeg, and user 1001's
        // user_profile_image points at it.
        assertTrue(user.getString("user_profile_image"), user.getString("user_profile_image").endsWith("/uploads/profile_1001.jpeg"));
        File stored = new File(System.getProperty("server.state.dir"), "uploads/profile_1001.jpeg");
        // Equal lengths show the file in the server's state folder has the size of the cropped
        // file that was uploaded.
        assertEquals(cropped.length(), stored.length());
    }

    /** A blank name is refused before anything is sent. */
    @Test
    public void blankNameIsNotSaved() throws Exception {
        SocialJobsTest.home(session);
        Activity profile = SocialJobsTest.navigate(session, "userProfile", "", PROFILE);
        ((EditText) profile.findViewById(R.id.txtName)).setText("  ");
        SocialJobsTest.click(profile, R.id.btnSubmit);
        session.runner.follow();
        // The name on the server is the one it started with and the screen stays open, so nothing
        // was saved.
        assertEquals("Demo User", SocialJobsTest.serverState().getJSONObject("users").getJSONObject("1001").getString("user_name"));
        assertFalse(profile.isFinishing());
    }

    /** Settings: the cellular-download toggle is kept; clear cache empties the cache. */
    @Test
    public void settingsKeepAToggleAndClearTheCache() throws Exception {
        SocialJobsTest.home(session);
        Activity settings = SocialJobsTest.navigate(session, "setting", "", SETTINGS);
        // A three-byte file in the settings screen's cache folder, which the clear-cache action
        // must delete.
        File cached = new File(settings.getCacheDir(), "page.tmp");
        Files.write(cached.toPath(), new byte[]{1, 2, 3});

        // One click turns the cellular-download toggle on, and the choice is already in the
        // preferences file when the click returns.
        settings.findViewById(R.id.audio_video_togglebutton).performClick();
        assertTrue(settings.getSharedPreferences("download_on_cellular_info_pref", Context.MODE_PRIVATE)
                .getBoolean("download_on_cellular", false));

        SocialJobsTest.click(settings, R.id.clear_cache_section);
        assertFalse("the cache is cleared", cached.exists());

        // The next opening shows the kept choice.
        session.runner.restart();
        // After the restart the screen is opened afresh, so the toggle's checked state can only
        // come from the stored preference.
        settings = SocialJobsTest.navigate(session, "setting", "", SETTINGS);
        assertTrue(((android.widget.CompoundButton) settings.findViewById(R.id.audio_video_togglebutton)).isChecked());
    }

    /** Settings: turning the push service on keeps the choice and starts the service. */
    @Test
    public void settingsStartThePushService() throws Exception {
        SocialJobsTest.home(session);
        Activity settings = SocialJobsTest.navigate(session, "setting", "", SETTINGS);
        // Earlier service starts are cleared, so the service peeked below is the one the toggle
        // started.
        shadowOf(StartRunner.app()).clearStartedServices();
        settings.findViewById(R.id.tb_enable_push_service).performClick();
        assertTrue(settings.getSharedPreferences("enable_auto_push_service_check_pref", Context.MODE_PRIVATE)
                .getBoolean("auto_push_service", false));
        Intent service = shadowOf(StartRunner.app()).peekNextStartedService();
        assertNotNull("the push service is started", service);
        assertEquals("com.cysaro.dronalite.ChineseRomsPush.ForegroundServiceForPushNotification", service.getComponent().getClassName());
    }

    /** Legacy settings: the no-connection message's "yes" opens the network settings; Wi-Fi only is kept. */
    @Test
    public void networkSettingsFromTheNoConnectionMessage() throws Exception {
        // The home activity is kept as the context for the message intent and its strings.
        Activity home = SocialJobsTest.home(session);
        // The message as NotificationHelper.sendNotification opens it (type 25: no connection).
        Intent message = new Intent(home, com.cysaro.dronalite.activities.DialogThemeActivity.class);
        message.putExtra("title", home.getString(R.string.systemmessage));
        message.putExtra("description", home.getString(R.string.no_connectivity));
        message.putExtra("type", 25);
        message.putExtra("id", 0);
        // openAndFollow starts the dialog screen and runs what it starts; find then picks that
        // screen out by class name.
        session.runner.openAndFollow(message);
        Activity dialog = session.runner.find(SocialJobsTest.DIALOG);
        assertNotNull(dialog);
        // For this message the yes section opens the older SettingsActivity, not the screen the
        // settings navigation key opens.
        SocialJobsTest.click(dialog, R.id.yesButtonSection);
        session.runner.follow();

        Activity settings = session.runner.find("com.cysaro.dronalite.activities.SettingsActivity");
        assertNotNull("the network settings open: " + session.runner.screens, settings);
        // The Wi-Fi-only setting is kept per device id, so the same id reads it before and after
        // the toggle.
        String deviceId = com.cysaro.dronalite.Utils.AppState.getInstance().getDeviceId(settings);
        assertFalse(app.db.LocalDataStore.getInstance().getWifiSetting(deviceId));
        settings.findViewById(R.id.togglewifi).performClick();
        assertTrue(app.db.LocalDataStore.getInstance().getWifiSetting(deviceId));
    }

    /** About the app: its name, build line and the about text of the app meta. */
    @Test
    public void aboutTheApp() throws Exception {
        SocialJobsTest.home(session);
        Activity about = SocialJobsTest.navigate(session, "about", "", ABOUT);
        assertEquals(about.getString(R.string.app_name), text(about, R.id.app_name));
        // The build line is only checked to contain the version name, so it may carry more text
        // around it.
        assertTrue(text(about, R.id.build_version).contains(about.getString(R.string.version_name)));
        // Compared exactly against the about text the app meta supplies.
        assertEquals("Sales enablement for advisors: guides, videos, quizzes and tools.", text(about, R.id.app_description_text));
    }
}
