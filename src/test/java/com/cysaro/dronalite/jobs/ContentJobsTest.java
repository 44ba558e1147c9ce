package com.cysaro.dronalite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaro.dronalite.StartRunner;
import com.cysaro.dronalite.StartSession;
import com.cysaro.dronalite.vo.DataVO;
import com.icicipru.iSmartQuotes.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.db.EncryptedDbHelper;
import app.storage.AppConfig;

/**
 * The content jobs, from the signed-in home screen the way the app reaches them: the DronaHQ
 * plugin's navigation to a category, the inbox and the bookmarks (ListActivity with the server
 * stand-in's items); a feed row tapped (Utils.openContent) to the detail page, which opens the PDF
 * reader (downloaded, kept encrypted, pages counted) or the slide deck (presentationWatched
 * reported on finish); a push notification's content (NotificationActivity). -Dstart.verbose=true
 * prints the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    private static final String PKG = "com.cysaro.dronalite.activities.";
    private static final String HOME = PKG + "HomePackageActivity";
    private static final String LIST = PKG + "ListActivity";
    private static final String DETAIL = PKG + "VideoScreenActivity";
    private static final String PDF = PKG + "PdfViewerScreen";
    private static final String SLIDES = PKG + "SlideDeckPagesActivity";
    private static final String NOTIFICATION = PKG + "NotificationActivity";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StartSession session;

    @Before
    public void setUp() throws Exception {
        EncryptedDbHelper.releaseInstance();
        session = StartSession.forTest(printed);
        session.startServer();
    }

    /** Waits until the IO pool has run every task handed to it. */
    private static void ioPoolIdle() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor io = app.crypto.AppExecutors.getInstance().getIoPool();
        for (int i = 0; i < 400 && (io.getActiveCount() > 0 || !io.getQueue().isEmpty()); i++) Thread.sleep(25);
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** Signs in through the web page: the home screen. */
    private Activity home() throws Exception {
        session.runner.launch();
        session.signIn(null, null);
        Activity home = session.runner.top();
        assertNotNull("a screen after the sign-in: " + session.runner.screens, home);
        assertEquals(HOME, home.getClass().getName());
        return home;
    }

    /** A tap on the home page's control (its id or text), which opens a list. */
    static Activity navigate(StartRunner runner, Activity home, String control) throws Exception {
        com.cysaro.dronalite.HomePage.open(runner, home).tap(control);
        Activity top = runner.top();
        assertNotNull(top);
        assertEquals("screens: " + runner.screens, LIST, top.getClass().getName());
        return top;
    }

    /** The content ids of the feed's rows, in order. */
    private static List<String> rows(Activity list) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.listView)).getAdapter();
        List<String> cids = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DataVO) cids.add(((DataVO) item).getCid());
        }
        return cids;
    }

    /** Taps the feed row of the item, as the user does (the row as the list builds it). */
    static void tapRow(StartRunner runner, Activity list, String cid) {
        tapInRow(runner, list, cid, 0);
    }

    /** Taps the control of the item's feed row (0: the row itself). */
    static void tapInRow(StartRunner runner, Activity list, String cid, int control) {
        ListView lv = list.findViewById(R.id.listView);
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DataVO && cid.equals(((DataVO) item).getCid())) {
                View row = adapter.getView(i, null, lv);
                (control == 0 ? row : row.findViewById(control)).performClick();
                runner.follow();
                return;
            }
        }
        throw new AssertionError("no row of " + cid + " in " + rows(list));
    }

    /** Presses back on the top screen and lets the app settle. */
    private void back() {
        session.runner.top().onBackPressed();
        session.runner.follow();
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** The lines of one of the server stand-in's logs (state folder, <name>.jsonl). */
    private static String serverLog(String name) throws Exception {
        File f = new File(System.getProperty("server.state.dir"), name + ".jsonl");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void categoryFeedOpensAPdfThatIsReadAndKeptEncrypted() throws Exception {
        Activity list = navigate(session.runner, HomeJobsTest.appMetaLoaded(session.runner, home()), "Product Guides");
        assertEquals("Product Guides", text(list, R.id.categoryname));
        assertTrue("category 201's items from GetCategoryContent: " + rows(list),
                rows(list).containsAll(List.of("3001", "3002", "3010", "3011")));

        // The detail page opens the reader, which downloads the PDF, encrypts it, decrypts it to
        // show it and counts its page.
        tapRow(session.runner, list, "3001");
        assertTrue("the detail page opens: " + session.runner.screens, session.runner.screens.contains(DETAIL));
        Activity reader = session.runner.find(PDF);
        assertNotNull("the PDF reader opens: " + session.runner.screens, reader);
        assertEquals("the page counter of the one-page PDF", "1/1", text(reader, R.id.topbarPageCount));
        File stored = new File(AppConfig.externalStorageDir + "/dhq/PDF/3001.pdf");
        assertTrue("downloaded to " + stored, stored.isFile());

        // Closed, the reader leaves the stored copy encrypted.
        back();
        ioPoolIdle();
        byte[] head = java.util.Arrays.copyOf(Files.readAllBytes(stored.toPath()), 4);
        assertTrue("not a plain PDF at rest", !"%PDF".equals(new String(head, StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void embedRowPlaysItsSourceAndALinkToAVideoOpensItsPlayer() throws Exception {
        Activity list = navigate(session.runner, HomeJobsTest.appMetaLoaded(session.runner, home()), "Training Videos");
        tapRow(session.runner, list, "3005");
        Activity detail = session.runner.find(DETAIL);
        assertNotNull("the embed's detail page: " + session.runner.screens, detail);
        detail.findViewById(R.id.playButtonSection).performClick();
        session.runner.follow();
        Activity web = session.runner.find(PKG + "ActionButtonWebview");
        assertNotNull("the embed plays in the web screen: " + session.runner.screens, web);
        assertEquals(session.baseUrl().replace("interface/v3/", "") + "files/calculator.html", web.getIntent().getStringExtra("url"));

        // A universal link to the video, as a browser hands it over: resolved through the manifest.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://" + list.getString(R.string.deeplink_host) + "/cid/3003"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ActivityInfo target = StartRunner.app().getPackageManager().resolveActivity(link, 0).activityInfo;
        session.runner.screens.clear();
        session.runner.openAndFollow(link.setClassName(target.packageName, target.name));
        assertEquals("screens: " + session.runner.screens, PKG + "VideoPlayerScreen", session.runner.top().getClass().getName());
        assertEquals("3003", session.runner.top().getIntent().getStringExtra("cid"));
    }

    @Test
    public void inboxShowsTheServersInboxNewestFirst() throws Exception {
        Activity list = navigate(session.runner, home(), "Inbox");
        assertEquals(List.of("3009", "3006", "3003", "3001"), rows(list));
    }

    @Test
    public void bookmarksShowWhatTheUserBookmarked() throws Exception {
        Activity home = home();
        Activity list = navigate(session.runner, home, "Bookmarks");
        assertEquals("nothing bookmarked yet", List.of(), rows(list));
        back();

        // The bookmark button of an inbox row (Community.aspx setBookmark), then the bookmarks.
        list = navigate(session.runner, home, "Inbox");
        tapInRow(session.runner, list, "3006", R.id.bookmarkSection);
        back();
        list = navigate(session.runner, home, "Bookmarks");
        assertEquals(list.getString(R.string.bookmarked_text), text(list, R.id.categoryname));
        assertEquals("the bookmark from getMyBookmark heads the list: " + rows(list), "3006", rows(list).get(0));
    }

    /** A push for a content item, its notification tapped: the inbox opens and, over it, the item. */
    @Test
    @Config(shadows = BackgroundJobsTest.RecordingJobScheduler.class)
    public void notificationOpensItsContent() throws Exception {
        home();
        android.os.Bundle data = new android.os.Bundle();
        data.putString("title", "New video");
        data.putString("payload", "New video");
        data.putString("cid", "3003");
        android.app.Notification posted = BackgroundJobsTest.pushShown(data);
        session.runner.screens.clear();
        posted.contentIntent.send();
        session.runner.follow();
        assertTrue("inbox opened: " + session.runner.screens, session.runner.screens.contains(LIST));
        Activity shown = session.runner.find(NOTIFICATION);
        assertNotNull("screens: " + session.runner.screens, shown);
        assertEquals("3003", shown.getIntent().getStringExtra("cid"));
        assertEquals("the item from contentaction.aspx", "Needs Analysis Walkthrough", text(shown, R.id.thumbTitle));
    }

    @Test
    public void slideDeckReportsTheSlidesSeen() throws Exception {
        Activity list = navigate(session.runner, HomeJobsTest.appMetaLoaded(session.runner, home()), "Learning");
        tapRow(session.runner, list, "3009");
        Activity detail = session.runner.find(DETAIL);
        assertNotNull("screens: " + session.runner.screens, detail);
        assertEquals("Riders at a Glance", text(detail, R.id.title));
        detail.findViewById(R.id.startSurveySection).performClick();
        session.runner.follow();
        Activity deck = session.runner.find(SLIDES);
        assertNotNull("screens: " + session.runner.screens, deck);

        // Next to the second slide, then Finish and Yes.
        deck.findViewById(R.id.btnNext).performClick();
        session.runner.follow();
        deck.findViewById(R.id.btnNext).performClick();
        session.runner.follow();
        android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("the exit confirmation: " + exit, exit instanceof com.cysaro.dronalite.custom.MessageDialog);
        ((com.cysaro.dronalite.custom.MessageDialog) exit).getPositiveButton().performClick();
        session.runner.follow();
        String events = serverLog("events");
        assertTrue("presentationWatched reached ContentAccessed: " + events,
                events.contains("\"presentationWatched\"") && events.contains("\"cid\":\"3009\""));
        assertTrue("both slides seen: " + events, events.contains("\"slide_seen\":[\"1\",\"2\"]"));
    }

    /** A deck saved and then left keeps its saved copy when other content is deleted later. */
    @Test
    public void savedSlideDeckStaysSavedWhenOtherContentIsDeleted() throws Exception {
        Activity list = navigate(session.runner, HomeJobsTest.appMetaLoaded(session.runner, home()), "Learning");
        tapRow(session.runner, list, "3009");
        session.runner.find(DETAIL).findViewById(R.id.startSurveySection).performClick();
        session.runner.follow();
        Activity deck = session.runner.find(SLIDES);
        HomeJobsTest.saveForOffline(session.runner, deck, "3009");
        deck.onBackPressed();
        ((com.cysaro.dronalite.custom.MessageDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        session.runner.follow();
        for (int i = 0; i < 3 && session.runner.top() != list; i++) back();
        assertEquals("screens: " + session.runner.screens, list, session.runner.top());

        tapRow(session.runner, list, "3006");
        Activity quiz = session.runner.find(DETAIL);
        HomeJobsTest.saveForOffline(session.runner, quiz, "3006");
        quiz.findViewById(R.id.inside_downloadSection).performClick();
        session.runner.follow();
        session.runner.top().findViewById(R.id.yesButtonSection).performClick();
        for (int i = 0; i < 100 && saved("3006"); i++) session.runner.follow();
        assertFalse("the quiz is deleted", saved("3006"));
        assertTrue("the deck stays saved", saved("3009"));
    }

    private static boolean saved(String cid) {
        return app.db.LocalDataStore.getInstance().existsInTable(cid, "saveToDownloads", "_cid");
    }
}
