package com.cysaro.dronalite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.cysaro.dronalite.StartSession;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.icicipru.iSmartQuotes.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;

/**
 * The content viewers, each reached the way the app reaches it: signed in, at home, a feed row's
 * tap (the home page's icon of the category, then the item's row) opens the item's detail page, which
 * opens the viewer. What each job
 * produces is checked at the server stand-in (the requests it received and kept) and on screen.
 * -Dstart.verbose=true prints the screens, -Dstart.log=true the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {

    private static final String PKG = "com.cysaro.dronalite.activities.";
    private static final String DETAIL = PKG + "VideoScreenActivity";
    private static final String QUIZ = PKG + "QuizPagesActivity";
    private static final String FORM = PKG + "FormBuilderPagesActivity";
    private static final String DIALOG = PKG + "DialogThemeActivity";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StartSession session;

    @Before
    public void setUp() throws Exception {
        EncryptedDbHelper.releaseInstance();
        session = StartSession.forTest(printed);
        session.startServer();
        session.runner.launch();
        session.signIn(null, null);
        assertEquals(PKG + "HomePackageActivity", session.runner.top().getClass().getName());
    }

    @After
    public void tearDown() {
        session.close();
    }

    // ---- jobs ----

    /** Answer a quiz: the answers go to ContentAccessed (quizWatched), the score is shown, an attempt is used. */
    @Test
    public void answerQuiz() throws Exception {
        Activity detail = open("Learning", "3006");
        assertEquals("2 attempts remaining", text(detail, R.id.attempt_no));
        Activity quiz = start(detail, QUIZ);
        submitQuiz(quiz, "Nothing", "Critical illness rider", "False");

        JSONObject sent = lastEvent("quizWatched");
        assertEquals("3006", sent.getString("cid"));
        JSONArray answers = sent.getJSONArray("options_selected");
        assertEquals(3, answers.length());
        assertEquals("2", answers.getJSONObject(0).getJSONArray("o").getString(0));
        assertEquals("2", answers.getJSONObject(2).getJSONArray("o").getString(0));
        // The score, in the practice-mode dialog (type 27, with "show answers").
        Activity dialog = session.runner.find(DIALOG);
        assertNotNull("score dialog: " + session.runner.screens, dialog);
        assertTrue(shows(dialog, "You scored 2 out of 3."));
        assertEquals(1, LocalDataStore.getInstance().getAttemptCount("3006"));
    }

    /** Answer a survey: surveyWatched with the choices; the survey closes as completed. */
    @Test
    public void answerSurvey() throws Exception {
        Activity survey = start(open("Learning", "3007"), QUIZ);
        choose(survey, "Useful");
        choose(survey, "Health cover");
        click(survey, R.id.submitSection);
        confirm();
        session.runner.follow();

        JSONObject sent = lastEvent("surveyWatched");
        assertEquals("3007", sent.getString("cid"));
        assertEquals("2", sent.getJSONArray("options_selected").getJSONObject(0).getJSONArray("o").getString(0));
        assertEquals("3", sent.getJSONArray("options_selected").getJSONObject(1).getJSONArray("o").getString(0));
        assertTrue(survey.isFinishing());
    }

    /** Fill a form: formSubmit with the answers; the form's own thank-you text is shown. */
    @Test
    public void fillForm() throws Exception {
        Activity form = start(open("Learning", "3008"), FORM);
        fillLeadForm(form);
        click(form, R.id.submitSection);
        confirm();
        session.runner.follow();

        JSONObject sent = lastEvent("formSubmit");
        assertEquals("3008", sent.getString("cid"));
        String answers = sent.getJSONArray("form_response_bunch").toString();
        assertTrue(answers, answers.contains("Asha Rao") && answers.contains("Savings plan"));
        assertTrue(form.isFinishing());
        Activity dialog = session.runner.find(DIALOG);
        assertNotNull("thank-you dialog: " + session.runner.screens, dialog);
        assertTrue(shows(dialog, "The lead is saved."));
    }

    /** View an image gallery: the detail page hands over to the gallery; the pages seen go to ContentAccessed (galleryWatched). */
    @Test
    public void viewImageGallery() throws Exception {
        Activity gallery = open("Product Guides", "3010");
        assertEquals(PKG + "ImageGalleryActivity", gallery.getClass().getName());
        assertNull("the detail page hands over and closes", session.runner.find(DETAIL));
        ViewPager pager = first(gallery, ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(gallery, R.id.doneSection);
        session.runner.follow();

        JSONObject sent = awaitEvent("galleryWatched");
        assertEquals("3010", sent.getString("cid"));
        assertEquals("[\"1\",\"2\"]", sent.getJSONArray("image_seen").toString());
    }

    /** Save a gallery for offline use: ContentDownload records it for the user; the app keeps it in its downloads and says so. */
    @Test
    public void saveImageGalleryForOffline() throws Exception {
        Activity gallery = open("Product Guides", "3010");
        click(gallery, R.id.inside_downloadSection);
        for (int i = 0; i < 100 && !LocalDataStore.getInstance().existsInTable("3010", "saveToDownloads", "_cid"); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        session.runner.follow();

        JSONObject state = new JSONObject(new String(Files.readAllBytes(
                new File(System.getProperty("server.state.dir"), "state.json").toPath()), StandardCharsets.UTF_8));
        assertTrue(state.toString(), state.getJSONObject("downloads").getJSONObject("1001").has("3010"));
        assertTrue(LocalDataStore.getInstance().existsInTable("3010", "saveToDownloads", "_cid"));
        Activity dialog = session.runner.find(DIALOG);
        assertNotNull("saved notice: " + session.runner.screens, dialog);
        assertTrue(shows(dialog, gallery.getString(R.string.saved_message)));
    }

    /** Watch a video: play, "video": GetStreamUrl gives the stream, which the player is handed. */
    @Test
    public void watchVideoGetsItsStreamUrl() throws Exception {
        Activity player = open("Training Videos", "3003");
        assertEquals(PKG + "VideoPlayerScreen", player.getClass().getName());
        assertTrue(shows(player, "Needs Analysis Walkthrough"));
        click(player, R.id.playButtonSection);
        ((com.cysaro.dronalite.custom.ReportDialog) ShadowDialog.getLatestDialog()).getReportBugLayout().performClick();
        session.runner.follow();

        android.widget.VideoView video = first(player, android.widget.VideoView.class);
        assertEquals(session.baseUrl().replace("interface/v3/", "") + "files/needs_analysis.mp4",
                shadowOf(video).getVideoURIString());
    }

    /**
     * Listen to audio: play, "audio": the screen starts and binds MediaPlayerService with the
     * item's file, which plays (the shipped one-second WAV); when it ends, the time listened goes
     * to ContentAccessed (audioWatched).
     */
    @Test
    public void listenAudioThroughThePlayerService() throws Exception {
        Activity player = open("Training Videos", "3004");
        assertEquals(PKG + "VideoPlayerScreen", player.getClass().getName());
        String url = session.baseUrl().replace("interface/v3/", "") + "files/product_briefing.wav";
        // The player has no decoder here: it is told the file's length, from the WAV's header.
        byte[] wav = Files.readAllBytes(new File("stubs/server-data/files/product_briefing.wav").toPath());
        java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int millis = (int) (1000L * (wav.length - 44) / header.getInt(28));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 0));
        // The service as the system runs it: created, bound and started with the screen's intents.
        Context app = player.getApplicationContext();
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.get().onBind(null));

        click(player, R.id.playButtonSection);
        ((com.cysaro.dronalite.custom.ReportDialog) ShadowDialog.getLatestDialog()).getContactUsLayout().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent start = shadowOf((android.app.Application) app).getNextStartedService();
        assertNotNull("the screen starts the player service", start);
        assertEquals("action.PLAY", start.getAction());
        assertEquals(url, start.getStringExtra("path"));
        service.withIntent(start).startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("playing", service.get().isPlaying());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis + 200));
        JSONObject sent = awaitEvent("audioWatched");
        assertEquals("3004", sent.getString("cid"));
        assertEquals(String.valueOf(millis / 1000), sent.getString("time_spent"));
    }

    /** Zoom a picture: a slide's picture, once in the app's image cache, opens full screen in ImageZoomActivity. */
    @Test
    public void zoomASlidePicture() throws Exception {
        Activity slides = start(open("Learning", "3009"), PKG + "SlideDeckPagesActivity");
        File cache = new File(slides.getFilesDir(), "dhq/Images/ListImages");
        File[] pictures = null;
        for (int i = 0; i < 100 && (pictures == null || pictures.length == 0); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
            pictures = cache.listFiles((d, n) -> n.startsWith("3009_"));
        }
        assertTrue("the slide picture is cached", pictures != null && pictures.length > 0);
        View picture = null;
        for (View v : views(slides.getWindow().getDecorView())) {
            if (v.getId() == R.id.imageContainer && v.isShown()) picture = v;
        }
        assertNotNull(picture);
        picture.performClick();
        session.runner.follow();

        Activity zoom = session.runner.top();
        assertEquals(PKG + "ImageZoomActivity", zoom.getClass().getName());
        String path = zoom.getIntent().getStringExtra("path");
        assertTrue(path, path.startsWith(cache.getPath() + "/3009_"));
        assertNotNull(((android.widget.ImageView) zoom.findViewById(R.id.zoomimage)).getDrawable());
    }

    /**
     * Play a downloaded video: with the download complete, play opens VideoPlayerDialog on the
     * stored file, and the play is reported to VideoAccessed.
     */
    @Test
    public void playDownloadedVideo() throws Exception {
        Activity home = session.runner.top();
        // What a finished download leaves: the file and its 100% row.
        File stored = new File(home.getFilesDir(), "dhq/Videos/3003.mp4");
        stored.getParentFile().mkdirs();
        byte[] video = "stored video bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(stored.toPath(), video);
        LocalDataStore.getInstance().insertVideoDownload("3003", "100", "1", "0");

        Activity player = open("Training Videos", "3003");
        click(player, R.id.playButtonSection);
        session.runner.follow();

        Activity dialog = session.runner.top();
        assertEquals(PKG + "VideoPlayerDialog", dialog.getClass().getName());
        assertEquals(stored.getAbsolutePath(), dialog.getIntent().getStringExtra("path"));
        assertTrue(shows(dialog, "Needs Analysis Walkthrough"));
        android.widget.VideoView view = (android.widget.VideoView) dialog.findViewById(R.id.VideoView);
        assertEquals(stored.getAbsolutePath(), shadowOf(view).getVideoPath());
        // The stored file is unchanged for the next play.
        assertTrue(java.util.Arrays.equals(video, Files.readAllBytes(stored.toPath())));
        List<JSONObject> reported = awaitVideoAccess();
        assertEquals("3003", reported.get(reported.size() - 1).getString("cid"));
    }

    // ---- rules ----

    /** The quiz's attempt limit (2): once used up, the detail page no longer opens the quiz, also after a reload from the server. */
    @Test
    public void quizAttemptLimitHolds() throws Exception {
        for (int i = 0; i < 2; i++) {
            Activity quiz = start(open("Learning", "3006"), QUIZ);
            submitQuiz(quiz, "The sum assured", "Waiver of premium", "True");
            session.runner.closeAll();
        }
        assertEquals(0, LocalDataStore.getInstance().getAttemptCount("3006"));
        assertEquals(2, events("quizWatched").size());

        Activity detail = open("Learning", "3006");
        assertEquals("0 attempt remaining", text(detail, R.id.attempt_no));
        click(detail, R.id.startSurveySection);
        session.runner.follow();
        assertNull("no quiz opens: " + session.runner.screens, session.runner.find(QUIZ));
        assertEquals(2, events("quizWatched").size());
    }

    /** A form with a required field left empty is not sent: the user is told all fields are needed. */
    @Test
    public void formWithMissingRequiredFieldIsNotSent() throws Exception {
        Activity form = start(open("Learning", "3008"), FORM);
        click(form, R.id.submitSection);
        session.runner.follow();
        assertTrue(events("formSubmit").isEmpty());
        assertFalse(form.isFinishing());
        Activity dialog = session.runner.find(DIALOG);
        assertNotNull(dialog);
        assertTrue(shows(dialog, form.getString(R.string.all_fields_are_mandatory)));
    }

    /** Offline, a form is queued; the next visit online offers the pending answers and sends them. */
    @Test
    public void offlineFormIsQueuedAndSentLater() throws Exception {
        Activity form = start(open("Learning", "3008"), FORM);
        fillLeadForm(form);
        setOnline(false);
        click(form, R.id.submitSection);
        confirm();
        session.runner.follow();
        assertTrue(events("formSubmit").isEmpty());
        assertEquals(1, LocalDataStore.getInstance().getPendingSubmissions("3008", "ContentAccessed.aspx").size());

        setOnline(true);
        session.runner.closeAll();
        open("Learning", "3008");
        Dialog pending = ShadowDialog.getLatestDialog();
        assertNotNull("pending-answers dialog", pending);
        pending.findViewById(R.id.yes).performClick();
        session.runner.follow();
        JSONObject sent = lastEvent("formSubmit");
        assertTrue(sent.toString(), sent.toString().contains("Asha Rao"));
        assertTrue(LocalDataStore.getInstance().getPendingSubmissions("3008", "ContentAccessed.aspx").isEmpty());
    }

    // ---- how the app gets there ----

    /** The item's row tapped in its category's feed, which the home page's icon of the category opens. */
    private Activity open(String category, String cid) throws Exception {
        Activity home = session.runner.find(PKG + "HomePackageActivity");
        if (home == null) {
            session.runner.launch();
            home = session.runner.find(PKG + "HomePackageActivity");
        }
        ContentJobsTest.tapRow(session.runner, ContentJobsTest.navigate(session.runner, HomeJobsTest.appMetaLoaded(session.runner, home), category), cid);
        Activity top = session.runner.top();
        assertNotNull("a viewer opens: " + session.runner.screens, top);
        return top;
    }

    /** The detail page's start button opens the viewer. */
    private Activity start(Activity detail, String viewer) {
        assertEquals(DETAIL, detail.getClass().getName());
        click(detail, R.id.startSurveySection);
        session.runner.follow();
        Activity top = session.runner.top();
        assertNotNull(top);
        assertEquals(viewer, top.getClass().getName());
        return top;
    }

    private void submitQuiz(Activity quiz, String... answers) {
        for (String a : answers) choose(quiz, a);
        click(quiz, R.id.submitSection);
        confirm();
        session.runner.follow();
    }

    private void fillLeadForm(Activity form) {
        EditText name = null;
        Spinner interest = null;
        for (View v : views(form.getWindow().getDecorView())) {
            if (name == null && v instanceof EditText && String.valueOf(((EditText) v).getHint()).contains("Full name")) name = (EditText) v;
            if (interest == null && v instanceof Spinner && v.isShown()) interest = (Spinner) v;
        }
        assertNotNull("name field", name);
        assertNotNull("interest dropdown", interest);
        name.setText("Asha Rao");
        interest.setSelection(1);
        // The spinner reports the pick on its next layout pass.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Taps the choice with this text. */
    private void choose(Activity screen, String option) {
        for (View v : views(screen.getWindow().getDecorView())) {
            if (v instanceof CompoundButton && option.contentEquals(((CompoundButton) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no choice \"" + option + "\"");
    }

    private void click(Activity screen, int id) {
        View v = screen.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** "Yes" on the confirmation dialog. */
    private void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("confirmation dialog", d);
        d.findViewById(R.id.yes).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) session.runner.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity a, String text) {
        for (View v : views(a.getWindow().getDecorView())) {
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        }
        return false;
    }

    private static <T extends View> T first(Activity a, Class<T> type) {
        for (View v : views(a.getWindow().getDecorView())) if (type.isInstance(v)) return type.cast(v);
        throw new AssertionError("no " + type.getSimpleName() + " on " + a.getClass().getSimpleName());
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) all.get(i);
                for (int j = 0; j < g.getChildCount(); j++) all.add(g.getChildAt(j));
            }
        }
        return all;
    }

    // ---- what the server stand-in kept ----

    /** The "data" of each request of this type the server received at ContentAccessed/VideoAccessed. */
    private static List<JSONObject> events(String type) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String log : new String[]{"events.jsonl", "video_accessed.jsonl"}) {
            File f = new File(System.getProperty("server.state.dir"), log);
            if (!f.exists()) continue;
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                JSONObject request = new JSONObject(line).optJSONObject("request");
                if (request != null && type.equals(request.optString("type"))) found.add(request.getJSONObject("data"));
            }
        }
        return found;
    }

    /** The request of this type once the server has it (the screen sends it in the background). */
    private JSONObject awaitEvent(String type) throws Exception {
        for (int i = 0; i < 100 && events(type).isEmpty(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return lastEvent(type);
    }

    /** The plain {uid, cid} plays VideoAccessed received. */
    private static List<JSONObject> awaitVideoAccess() throws Exception {
        File f = new File(System.getProperty("server.state.dir"), "video_accessed.jsonl");
        for (int i = 0; i < 100 && !f.exists(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("VideoAccessed received nothing", f.exists());
        List<JSONObject> found = new ArrayList<>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) found.add(new JSONObject(line).getJSONObject("request"));
        return found;
    }

    private static JSONObject lastEvent(String type) throws Exception {
        List<JSONObject> found = events(type);
        assertFalse("the server received no " + type, found.isEmpty());
        return found.get(found.size() - 1);
    }
}
