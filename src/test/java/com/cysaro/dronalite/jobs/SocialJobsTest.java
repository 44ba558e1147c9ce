/*
 * Drives the social screens end to end under Robolectric: each test signs in through a
 * StartSession whose local server is started in setUp, then opens the comments, recommend,
 * user-list or download-manager screens, taps their views, and checks both the UI and the JSON
 * state file the server writes after each request. The static helpers are shared steps: home signs
 * in, navigate opens a screen through the home page, serverState and inbox read the server's file,
 * and shownMessage reads the dialog screen's text. After a tap or open that starts a request or a
 * screen, each test calls session.runner.follow() or openAndFollow before it reads any state.
 */
package com.cysaro.dronalite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.icicipru.iSmartQuotes.R;
import com.cysaro.dronalite.StartRunner;
import com.cysaro.dronalite.StartSession;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;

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

/**
 * The social jobs, signed in against the server stand-in: comment on and like a content item,
 * recommend it to colleagues, and the uploads list of the download manager.
 * -Dstart.verbose=true prints the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /**
     * Fully qualified activity class names, compared with getClass().getName() and passed to
     * runner.find, so a renamed or moved activity has to be changed here too.
     */
    static final String HOME = "com.cysaro.dronalite.activities.HomePackageActivity";
    static final String USER_LIST = "com.cysaro.dronalite.activities.UserListActivity";
    static final String COMMENTS = "com.cysaro.dronalite.activities.CommentsDialogThemeActivity";
    static final String DOWNLOADS = "com.cysaro.dronalite.activities.DownloadManagerActivity";
    static final String RECOMMEND = "com.cysaro.dronalite.activities.RecommendActivity";
    static final String DIALOG = "com.cysaro.dronalite.activities.DialogThemeActivity";

    /**
     * Buffer handed to the session for what it prints; each test instance gets its own.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StartSession session;

    @Before
    public void setUp() throws Exception {
        // Releases the encrypted database helper's shared instance first, so a session does not
        // pick up the handle left by an earlier test.
        EncryptedDbHelper.releaseInstance();
        session = StartSession.forTest(printed);
        // The server is started before any test launches the app, since every test signs in
        // against it.
        session.startServer();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so each session opened in setUp is closed.
        session.close();
    }

    /** Signs in through the page: the home screen. */
    static Activity home(StartSession session) throws Exception {
        session.runner.launch();
        // Sign-in happens after launch; the screen list in the failure message shows where the
        // flow stopped if home never appears.
        session.signIn(null, null);
        Activity home = session.runner.find(HOME);
        assertNotNull("home after sign-in: " + session.runner.screens, home);
        return home;
    }

    /** The home page's DronaHQ.navigation(screen, id, type, folderId, data). */
    static Activity navigate(StartSession session, String screen, String id, String expected) throws Exception {
        Activity home = session.runner.find(HOME);
        // An empty id means one of home's own controls is tapped by "nav-" plus the screen, so
        // "downloads" becomes "nav-downloads". Otherwise the plugin call gets five arguments:
        // screen, id, an empty type, folder "0" and empty data.
        if (id.isEmpty()) {
            // One of the home page's own controls, tapped.
            com.cysaro.dronalite.HomePage.open(session.runner, home).tap("nav-" + screen);
        } else {
            session.runner.execPlugin(home, "DronaHQ", "navigation", new JSONArray().put(screen).put(id).put("").put("0").put(""));
            // Followed like any other action before the top screen is read.
            session.runner.follow();
        }
        Activity top = session.runner.top();
        assertNotNull(screen + " opens a screen: " + session.runner.screens, top);
        // The exact class is compared, so a subclass or another screen on top fails the test.
        assertEquals(expected, top.getClass().getName());
        return top;
    }

    /** What the server stand-in keeps (its state file, written after each request). */
    static JSONObject serverState() throws Exception {
        // Read fresh on every call, so each assertion sees the state after the latest request.
        File f = new File(System.getProperty("server.state.dir"), "state.json");
        return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    static void click(Activity screen, int id) {
        // performClick returns true only when a click listener ran, so this also fails for a view
        // with no listener; an id absent from the screen fails with a NullPointerException.
        assertTrue(screen.findViewById(id).performClick());
    }

    /** The message the app shows in its dialog screen (NotificationHelper.sendNotification). */
    static String shownMessage(StartSession session) {
        Activity dialog = session.runner.find(DIALOG);
        assertNotNull("a message is shown: " + session.runner.screens, dialog);
        // Read from the dialog screen's "description" extra, not from its views.
        return dialog.getIntent().getStringExtra("description");
    }

    /** The personal inbox entries the server holds. */
    static JSONArray inbox() throws Exception {
        JSONObject state = serverState();
        // Before any inbox write the state has no "inbox" key, so an empty array is returned; the
        // before/after counts in the no-choice and refusal tests depend on this.
        return state.has("inbox") ? state.getJSONObject("inbox").getJSONArray("personal") : new JSONArray();
    }

    /** The comments screen opened from a feed row's footer, with the extras the feed adapter puts. */
    private Activity openComments(Activity from, String cid, int likes, int comments) {
        // Builds the state the feed adapter would leave: the item with its counts as current data
        // and its cid as the current url, both set before the screen starts.
        DataVO item = new DataVO();
        item.setCid(cid);
        item.setLikes(likes);
        item.setComments(comments);
        // The device id is the key for both the user id and the channel id read from the local
        // store.
        String deviceId = AppState.getInstance().getDeviceId(from);
        AppState.getInstance().setUrl(cid);
        AppState.getInstance().setCurrentData(item);
        Intent intent = new Intent(from, CommentsDialogThemeActivity.class);
        intent.putExtra("uid", LocalDataStore.getInstance().getUserId(deviceId));
        intent.putExtra("cid", cid);
        intent.putExtra("channel_id", LocalDataStore.getInstance().getChannelId(deviceId, from));
        // Counts are passed as strings, for example "0" or "1", and the list position is always
        // "0".
        intent.putExtra("likesCount", "" + likes);
        intent.putExtra("commentsCount", "" + comments);
        intent.putExtra("listItemPosition", "0");
        session.runner.openAndFollow(intent);
        Activity screen = session.runner.find(COMMENTS);
        assertNotNull("the comments screen is open: " + session.runner.screens, screen);
        return screen;
    }

    /** Comment / like: a comment typed and sent is stored on the server and listed on the next open; worth-it sets the like. */
    @Test
    public void commentAndLikeAContentItem() throws Exception {
        Activity home = home(session);
        Activity comments = openComments(home, "3001", 0, 0);

        ((EditText) comments.findViewById(R.id.txtComment)).setText("Clear + useful, 100%");
        click(comments, R.id.sendCommentSection);
        session.runner.follow();
        JSONArray stored = serverState().getJSONObject("comments").getJSONArray("3001");
        assertEquals(1, stored.length());
        assertEquals("Clear + useful, 100%", stored.getJSONObject(0).getString("user_comment"));
        // The stored comment carries the signed-in user's id, "1001".
        assertEquals("1001", stored.getJSONObject(0).getString("uid"));

        // The first worth-it tap stores a like under the cid and then the uid, and the label
        // changes to the undo string.
        click(comments, R.id.worthItSection);
        session.runner.follow();
        assertTrue("the like is stored", serverState().getJSONObject("likes").getJSONObject("3001").has("1001"));
        assertEquals(comments.getString(R.string.undo), ((TextView) comments.findViewById(R.id.txtWorthIt)).getText().toString());
        // A second tap takes the like back.
        click(comments, R.id.worthItSection);
        session.runner.follow();
        assertFalse("the like is taken back", serverState().getJSONObject("likes").getJSONObject("3001").has("1001"));

        // The next opening lists the comment from the server.
        click(comments, R.id.inside_downloadSection);
        session.runner.follow();
        Activity again = openComments(home, "3001", 1, 1);
        ListView list = again.findViewById(R.id.listViewComments);
        assertNotNull(list.getAdapter());
        assertEquals(1, list.getAdapter().getCount());
        // The row shows the text as typed: '+' and '%' are kept.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.user_commentText);
        // endsWith allows any prefix before " : ", such as the commenter's name, and checks only
        // the comment text.
        assertTrue(row.getText().toString(), row.getText().toString().endsWith(" : Clear + useful, 100%"));
    }

    /** A blank comment, or one typed while offline, is not sent; the offline text stays in the field. */
    @Test
    public void blankOrOfflineCommentIsNotSent() throws Exception {
        Activity home = home(session);
        Activity comments = openComments(home, "3002", 0, 0);
        EditText input = comments.findViewById(R.id.txtComment);
        // Whitespace only, so this send must not store anything for 3002.
        input.setText("   ");
        click(comments, R.id.sendCommentSection);
        session.runner.follow();

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) comments.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline for the second send.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        input.setText("Later");
        click(comments, R.id.sendCommentSection);
        session.runner.follow();

        // The text typed while offline is kept in the field, not cleared.
        assertEquals("Later", input.getText().toString());
        JSONObject state = serverState();
        // Any of three empty forms passes: no comments key, no 3002 entry, or an empty array.
        assertTrue("nothing stored", !state.has("comments") || !state.getJSONObject("comments").has("3002")
                || state.getJSONObject("comments").getJSONArray("3002").length() == 0);
    }

    /** Recommend to users: the content's recommend action lists colleagues; the chosen one gets it in the inbox. */
    @Test
    public void recommendContentToAColleague() throws Exception {
        home(session);
        Activity users = navigate(session, "recommend", "3001", USER_LIST);
        ListView list = users.findViewById(R.id.aul_users_lists);
        // Two users are expected, which the message describes as the other users of the channel.
        assertEquals("the other users of the channel", 2, list.getAdapter().getCount());
        // Chooses the first row through the list's item-click path, with its view, position 0 and
        // item id.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        click(users, R.id.aul_done_main_lay);
        session.runner.follow();

        JSONArray inbox = serverState().getJSONObject("inbox").getJSONArray("personal");
        // The newest entry is the last one, so earlier inbox entries do not affect the check.
        JSONObject entry = inbox.getJSONObject(inbox.length() - 1);
        assertEquals("1002", entry.getString("to_uid"));
        assertEquals("3001", entry.getString("cid"));
        assertEquals("RECOMMEND", entry.getString("content_from"));
        // isFinishing shows that the screen finished itself after a successful send.
        assertTrue("the screen closes after sending", users.isFinishing());
    }

    /** The recommend-to-groups screen for a sent upload's content, as the uploads list opens it. */
    private Activity openRecommend(Activity from, String cid) {
        Intent intent = new Intent(from, com.cysaro.dronalite.activities.RecommendActivity.class);
        // Only the cid extra is set, so the screen works on an existing content item rather than
        // on a file.
        intent.putExtra("cid", cid);
        session.runner.openAndFollow(intent);
        Activity screen = session.runner.find(RECOMMEND);
        assertNotNull("the recommend screen is open: " + session.runner.screens, screen);
        return screen;
    }

    /** Recommend to groups: the users of the channel are listed; a chosen one gets the content with the note. */
    @Test
    public void recommendToChosenUsersWithANote() throws Exception {
        Activity home = home(session);
        Activity screen = openRecommend(home, "3001");
        ExpandableListView list = screen.findViewById(R.id.listView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertNotNull("the user list is shown", adapter);
        // Group 1 is expected to hold the two users.
        assertEquals(2, adapter.getChildrenCount(1));
        // The child view is built straight from the adapter with no convertView, so no layout pass
        // is needed, and tapping its title chooses that user.
        View row = adapter.getChildView(1, 0, false, null, list);
        assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(row.findViewById(R.id.title).performClick());

        click(screen, R.id.send);
        // With a user chosen, send opens a dialog for the note, and the latest shown dialog is
        // that one.
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.edittext)).setText("Worth a read");
        assertTrue(note.findViewById(R.id.yes).performClick());
        session.runner.follow();

        JSONArray inbox = inbox();
        JSONObject entry = inbox.getJSONObject(inbox.length() - 1);
        assertEquals("1002", entry.getString("to_uid"));
        assertEquals("3001", entry.getString("cid"));
        assertEquals("Worth a read", entry.getString("message"));
        // Success is reported through the dialog screen with the recommend_successfull string.
        assertEquals(screen.getString(R.string.recommend_successfull), shownMessage(session));
    }

    /** Share my upload: the file goes up in chunks, the server makes it content shared with the chosen user, and it is listed as sent. */
    @Test
    public void shareMyUploadWithAColleague() throws Exception {
        Activity home = home(session);
        File file = new File(home.getFilesDir(), "branch_notes.pdf");
        // 150 * 1024 = 153,600 bytes; this exact count is compared with the server's upload record
        // later.
        byte[] bytes = new byte[150 * 1024];
        // Each byte is i * 31 cut to 8 bits, so the content is not all zeros.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        Files.write(file.toPath(), bytes);
        // A createContent request with type pdf and a title, which the server's new ugc item has
        // to echo.
        JSONObject details = new JSONObject().put("type", "createContent").put("data",
                new JSONObject().put("content_type", "pdf").put("title", "Branch notes"));
        Intent intent = new Intent(home, com.cysaro.dronalite.activities.RecommendActivity.class);
        intent.putExtra("contentdetails", details.toString());
        // With a file path the screen uploads the file before sharing, unlike openRecommend, which
        // passes only a cid.
        intent.putExtra("filepath", file.getPath());
        session.runner.openAndFollow(intent);
        Activity screen = session.runner.find(RECOMMEND);
        assertNotNull(screen);
        ExpandableListView list = screen.findViewById(R.id.listView);
        // Child 0 of group 1 is the user who receives the shared upload.
        View row = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        assertTrue(row.findViewById(R.id.title).performClick());
        click(screen, R.id.send);
        session.runner.follow();
        // After the send, the upload list screen is expected among the open screens.
        assertNotNull("the upload list opens: " + session.runner.screens, session.runner.find(DOWNLOADS));

        JSONObject state = serverState();
        JSONObject uploads = state.getJSONObject("uploads");
        assertEquals(1, uploads.length());
        String key = uploads.keys().next();
        // The single upload is keyed by the file name, then "__" and a suffix that is not checked.
        assertTrue(key, key.startsWith("branch_notes.pdf__"));
        // The server's byte count must equal the file's full 153,600 bytes.
        assertEquals(bytes.length, uploads.getJSONObject(key).getLong("bytes"));
        JSONObject ugc = state.getJSONObject("ugc");
        assertEquals(1, ugc.length());
        JSONObject item = ugc.getJSONObject(ugc.keys().next());
        assertEquals("Branch notes", item.getString("title"));
        JSONArray inbox = inbox();
        JSONObject entry = inbox.getJSONObject(inbox.length() - 1);
        assertEquals("1002", entry.getString("to_uid"));
        // The inbox entry must carry the cid the server assigned to the new content, not a fixed
        // one.
        assertEquals(item.getString("cid"), entry.getString("cid"));
        // Locally, exactly one item is stored as sent.
        assertEquals(1, LocalDataStore.getInstance().getSentDrafts("sent", "sent").size());
    }

    /** Recommend with nobody chosen: nothing is sent and the user is told to choose. */
    @Test
    public void recommendWithNobodyChosenSendsNothing() throws Exception {
        Activity home = home(session);
        // Counted before the screen opens, so the test can show that the send with nobody chosen
        // adds nothing.
        int before = inbox().length();
        Activity screen = openRecommend(home, "3001");
        click(screen, R.id.send);
        session.runner.follow();
        // The screen asks the user to choose, using the not_selected_any_answer string in the
        // dialog screen.
        assertEquals(screen.getString(R.string.not_selected_any_answer), shownMessage(session));
        assertEquals(before, inbox().length());
    }

    /** A recommendation the server refuses (no such content): the user is told, the screen stays. */
    @Test
    public void refusedRecommendationKeepsTheScreen() throws Exception {
        home(session);
        int before = inbox().length();
        // Recommend is opened for cid 9999, which the server has no content for.
        Activity users = navigate(session, "recommend", "9999", USER_LIST);
        ListView list = users.findViewById(R.id.aul_users_lists);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        click(users, R.id.aul_done_main_lay);
        session.runner.follow();
        assertEquals(users.getString(R.string.recommendation_unsuccessfull), shownMessage(session));
        // On refusal the screen stays open, the opposite of the success case.
        assertFalse(users.isFinishing());
        assertEquals(before, inbox().length());
    }

    /** My downloads: content saved for offline use is listed from the server; deleting it removes it here and there. */
    @Test
    public void myDownloadsAreListedAndDeleted() throws Exception {
        // The PDF reader's download control, the reader opened from the item's row in its category's feed.
        Activity feed = ContentJobsTest.navigate(session.runner, HomeJobsTest.appMetaLoaded(session.runner, home(session)), "Product Guides");
        // Row 3001 is tapped in the Product Guides feed, which is opened only after the app's meta
        // data has loaded.
        ContentJobsTest.tapRow(session.runner, feed, "3001");
        Activity reader = session.runner.find("com.cysaro.dronalite.activities.PdfViewerScreen");
        assertNotNull("the PDF reader opens: " + session.runner.screens, reader);
        click(reader, R.id.downloadSection);
        session.runner.follow();
        // The reader's download control stores the download on the server under user 1001 and cid
        // 3001.
        assertTrue(serverState().getJSONObject("downloads").getJSONObject("1001").has("3001"));

        // An empty id makes navigate tap the home page's nav-downloads control.
        Activity downloads = navigate(session, "downloads", "", DOWNLOADS);
        ListView list = downloads.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Term Plan Guide", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(row.performClick());
        // Tapping the row opens an actions dialog, and its cancel-id view is the control that
        // deletes the download.
        Dialog actions = ShadowDialog.getLatestDialog();
        assertTrue(actions.findViewById(R.id.cancel).performClick());
        session.runner.follow();

        assertFalse("deleted on the server", serverState().getJSONObject("downloads").getJSONObject("1001").has("3001"));
        // The same adapter now reports zero, so the open list is updated in place after the
        // delete.
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Uploads: a file being uploaded, kept in the store, is listed on the upload screen and reads back equal. */
    @Test
    public void uploadInProgressIsListedAndKeptWhole() throws Exception {
        Activity home = home(session);
        // Every field gets a value other than its default, so the round trip through the store
        // shows that each one is kept.
        UploadedVO up = new UploadedVO();
        up.setCid("up_1");
        up.setContentcid("3001");
        up.setType("pdf");
        // No file is written at this path; only the stored record is saved and listed.
        up.setFilePath(new File(home.getFilesDir(), "report.pdf").getPath());
        up.setJsonObject("{\"title\":\"Report\"}");
        up.setBytes(2048);
        up.setPercentage(40);
        up.setUploading(true);
        LocalDataStore.getInstance().saveUploadingFile(up);

        UploadedVO back = LocalDataStore.getInstance().getUploadedVO("up_1");
        assertEquals(up.getCid(), back.getCid());
        assertEquals(up.getContentcid(), back.getContentcid());
        assertEquals(up.getType(), back.getType());
        assertEquals(up.getFilePath(), back.getFilePath());
        assertEquals(up.getJsonObject(), back.getJsonObject());
        assertEquals(up.getBytes(), back.getBytes());
        assertEquals(up.getPercentage(), back.getPercentage());
        assertEquals(up.isUploading(), back.isUploading());
        // The store also reports up_1 as uploading.
        assertTrue(LocalDataStore.getInstance().isFileUploading("up_1"));

        android.os.Bundle bundle = new android.os.Bundle();
        // The "upload" type goes in a Bundle under the "bundle" extra, the form in which the
        // download manager is opened for uploads.
        bundle.putString("type", "upload");
        Intent intent = new Intent(home, com.cysaro.dronalite.activities.DownloadManagerActivity.class);
        intent.putExtra("bundle", bundle);
        session.runner.openAndFollow(intent);
        Activity uploads = session.runner.find(DOWNLOADS);
        assertNotNull(uploads);
        ListView list = uploads.findViewById(R.id.listView);
        assertNotNull(list.getAdapter());
        // The one record saved above is the only row listed.
        assertEquals(1, list.getAdapter().getCount());
    }
}
