package com.cysaro.dronalite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaro.dronalite.HomePage;
import com.cysaro.dronalite.StartRunner;
import com.cysaro.dronalite.StartSession;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.activities.DialogThemeNotificationActionActivity;
import com.icicipru.iSmartQuotes.R;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.db.EncryptedDbHelper;

/**
 * The home area's jobs, each reached the way the app reaches it: signed in against the server
 * stand-in, the home page's plugin calls (DronaHQ / DronaHQApp through the screen's own plugin
 * manager), taps on the screens the app opens, and the dialogs NotificationHelper opens.
 * -Dstart.verbose=true prints the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static final String PKG = "com.cysaro.dronalite.activities.";
    private static final String HOME = PKG + "HomePackageActivity";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StartSession session;
    private StartRunner runner;

    @Before
    public void setUp() throws Exception {
        EncryptedDbHelper.releaseInstance();
        PrintStream log = new PrintStream(printed, true, "UTF-8");
        session = new StartSession("true".equals(System.getProperty("start.verbose"))
                ? new PrintStream(new Tee(log, System.out), true, "UTF-8") : log);
        runner = session.runner;
    }

    @After
    public void tearDown() {
        session.close();
    }

    // ---- the jobs ----

    /** The home page lists the icons of the server's meta; an icon of a category opens its feed. */
    @Test
    public void homePageGetsItsIconsAndOpensACategory() throws Exception {
        Activity home = appMetaLoaded(runner, signedInHome());
        String icons = plugin(home, "DronaHQ", "getHomeScreenIcons", new JSONArray());
        for (String title : new String[]{"Premium Calculator", "Product Guides", "Training Videos", "Partner Apps", "Claims App"}) {
            assertTrue(title + " among the icons: " + icons, icons.contains(title));
        }
        HomePage.open(runner, home).tap("Training Videos");
        Activity list = opened(PKG + "ListActivity");
        assertEquals("202", list.getIntent().getStringExtra("categoryid"));
        assertEquals("Training Videos", list.getIntent().getStringExtra("categoryname"));
    }

    /** A micro-app tile opens the web view screen on the app's page. */
    @Test
    public void microAppTileRunsItsPage() throws Exception {
        Activity home = appMetaLoaded(runner, signedInHome());
        HomePage.open(runner, home).tap("Premium Calculator");
        Activity app = opened(PKG + "ActionButtonWebview");
        assertEquals(2, app.getIntent().getIntExtra("actionbuttonscreentype", 0));
        assertEquals("401", app.getIntent().getStringExtra("catId"));
        // The app's page, told who the user is.
        assertTrue("the calculator page loads: " + printed(), pageOf(app).matches(".*/files/calculator\\.html\\?uid=1001"));
    }

    /** Where the channel shows the status app, the home page's entry opens the bundled workflow status page. */
    @Test
    public void statusAppOpensItsBundledPage() throws Exception {
        StartSession.serverWithData("app_meta.json", "\"show_status_app\": 0", "\"show_status_app\": 1");
        Activity home = signedInHome();
        HomePage.open(runner, home).tap("Status");
        Activity app = opened(PKG + "ActionButtonWebview");
        assertEquals(5, app.getIntent().getIntExtra("actionbuttonscreentype", 0));
        assertTrue(pageOf(app), pageOf(app).startsWith("file:///android_asset/workflowstatusapp/index.html"));
    }

    /**
     * A channel whose meta names a custom home ("homescreen" micro-app) starts on it: the bundled
     * package is copied into the app's files and its page shown instead of the HTML home.
     */
    @Test
    public void customHomeScreenReplacesTheHome() throws Exception {
        StartSession.serverWithData("knowledge_base.json", "\"action_button\": [", "\"action_button\": [\n"
                + "{\"ab_id\": \"409\", \"title\": \"My Home\", \"action\": \"internalview\", \"sub_type\": \"plugin\","
                + " \"action_url\": \"\", \"action_display_index\": \"9\", \"action_modify_date\": \"2026-12-01 09:00:00\","
                + " \"is_hidden\": 1, \"supported_platform\": {\"android\": {\"mobile\": \"true\", \"tablet\": \"true\"}},"
                + " \"plugin_version\": {\"version_code\": \"\", \"version_type\": \"prod\", \"open_code\": \"homescreen\"}},");
        // The home that reads the meta learns of the custom home; the next start opens it.
        signedInHome();
        runner.restart();
        Activity custom = opened(PKG + "ActionButtonWebview");
        assertEquals(6, custom.getIntent().getIntExtra("actionbuttonscreentype", 0));
        runner.follow();
        String page = pageOf(custom).replaceAll("\\?.*$", "");
        assertTrue("the custom home page from the app's files: " + page + "\n" + printed(),
                page.startsWith("file:///" + StartRunner.app().getFilesDir().getAbsolutePath()) && page.endsWith("/index.html"));
        assertTrue(new File(page.replaceFirst("^file:/+", "/")).isFile());
        assertEquals("no HTML home: " + runner.screens, null, runner.find(HOME));
        // The custom home opened by its own screen (Settings, the page's home button) is the same.
        runner.openAndFollow(new Intent(StartRunner.app(), com.cysaro.dronalite.activities.CustomHomeScreenActivity.class));
        assertEquals(page, pageOf(opened(PKG + "CustomHomeScreenActivity")).replaceAll("\\?.*$", ""));
    }

    /**
     * A micro-app's page pins its shortcut (DronaHQApp.addShortcutToHomeScreen); the launcher's
     * tap on it opens the app through the start.
     */
    @Test
    public void shortcutOpensItsMicroApp() throws Exception {
        HomePage.open(runner, appMetaLoaded(runner, signedInHome())).tap("Premium Calculator");
        pluginOnBridgeThread(opened(PKG + "ActionButtonWebview"), "DronaHQApp", "addShortcutToHomeScreen", new JSONArray().put("401"));
        java.util.List<android.content.pm.ShortcutInfo> pinned =
                StartRunner.app().getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts();
        assertEquals("the launcher holds the shortcut: " + printed(), 1, pinned.size());
        runner.closeAll();
        runner.screens.clear();
        runner.openAndFollow(pinned.get(0).getIntent());
        assertEquals("com.cysaro.dronalite.SplashScreenActivityNew", runner.screens.get(0));
        Activity app = opened(PKG + "ActionButtonWebview");
        assertTrue("the calculator page loads: " + printed(), pageOf(app).contains("/files/calculator.html"));
    }

    /** Search filters the apps by name as one types; a tap on a result opens it. */
    @Test
    public void searchFindsAnAppAndOpensIt() throws Exception {
        Activity home = appMetaLoaded(runner, signedInHome());
        HomePage.open(runner, home).tap("Search");
        Activity search = opened(PKG + "SearchAppsActivity");
        ListView results = type(search, "calc");
        assertEquals(1, results.getAdapter().getCount());
        assertTrue(texts(results).contains("Premium Calculator"));
        click(results.getChildAt(0));
        Activity app = opened(PKG + "ActionButtonWebview");
        assertTrue("the calculator page loads: " + printed(), pageOf(app).contains("/files/calculator.html"));
    }

    /**
     * A folder found by search opens as a dialog of its apps; the native app in it gets the
     * signed-in user handed over (nonce from the access token, uid) through its scheme.
     */
    @Test
    public void folderOpensAndItsNativeAppGetsTheSession() throws Exception {
        Activity home = appMetaLoaded(runner, signedInHome());
        HomePage.open(runner, home).tap("Search");
        ListView results = type(opened(PKG + "SearchAppsActivity"), "partner apps");
        click(viewWithText(results, "Partner Apps"));
        Activity folder = opened(PKG + "CategoryDialogThemeActivity");
        assertEquals("402", folder.getIntent().getStringExtra("catid"));
        View claims = viewWithText(folder.getWindow().getDecorView(), "Claims App");
        assertNotNull("the folder shows its app: " + printed(), claims);
        runner.screens.clear();
        click(claims);
        later();
        assertTrue("the hand-off screen: " + runner.screens, runner.screens.contains(PKG + "NativeAppConnect"));
        Intent handOff = startedOutside("claimsapp");
        assertNotNull("the native app is opened: " + printed(), handOff);
        String token = app.db.LocalDataStore.getInstance().getAccessToken(com.cysaro.dronalite.Utils.AppState.getInstance().getDeviceId(home));
        assertEquals(token.substring(0, 10), handOff.getData().getQueryParameter("nonce"));
        assertEquals(app.db.LocalDataStore.getInstance().getUserId(com.cysaro.dronalite.Utils.AppState.getInstance().getDeviceId(home)),
                handOff.getData().getQueryParameter("uid"));
    }

    /** Marking an app as favourite sends it to the server, which keeps it for the user. */
    @Test
    public void favouriteAppsAreSubmitted() throws Exception {
        Activity home = appMetaLoaded(runner, signedInHome());
        HomePage.open(runner, home).tap("Favourites");
        Activity favourites = opened(PKG + "FavouriteAppsActivity");
        View calculator = viewWithText(favourites.getWindow().getDecorView(), "Premium Calculator");
        assertNotNull("the grid shows the app: " + printed(), calculator);
        click(calculator);
        click(favourites.findViewById(R.id.mark_app_favourite));
        assertTrue("the server keeps the favourite: " + serverFile("state.json"), serverFavourites().has("401"));
    }

    /** On a dense (xxhdpi) screen the favourites' tiles have their picture's size. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void favouriteTilesHaveTheirSizeOnADenseScreen() throws Exception {
        StartSession.serverWithData("app_meta.json", "\"cat_list_type\": \"Grid\"", "\"cat_list_type\": \"tile\"");
        Activity home = appMetaLoaded(runner, signedInHome());
        HomePage.open(runner, home).tap("Favourites");
        View cell = viewWithText(opened(PKG + "FavouriteAppsActivity").getWindow().getDecorView(), "Premium Calculator");
        assertNotNull("the tiles show the app: " + printed(), cell);
        while (cell.findViewById(R.id.gridimage) == null) cell = (View) cell.getParent();
        assertTrue("the tile's picture has a width", cell.findViewById(R.id.gridimage).getLayoutParams().width > 0);
    }

    /** The page's bug report opens the report form, which sends the report to the server. */
    @Test
    public void bugReportIsSent() throws Exception {
        Activity home = signedInHome();
        plugin(home, "DronaHQApp", "openBugFeedbackScreen", new JSONArray().put("bug").put("Totals wrong").put("The premium total is off"));
        runner.follow();
        Activity report = opened(PKG + "BugReportWebviewActivity");
        assertTrue(pageOf(report).endsWith("bugscreen/index.html"));
        String details = plugin(report, "DronaHQApp", "getBugFeedbackScreenDetails", new JSONArray());
        assertTrue("the form is prefilled: " + details, details.contains("Totals wrong"));
        plugin(report, "DronaHQApp", "submitBugFeedbackData", new JSONArray().put("bug").put("Totals wrong")
                .put("The premium total is off").put("").put("").put("").put("").put(""));
        String log = serverFile("bug_feedback.jsonl");
        assertTrue("the server got the report: " + log, log.contains("Totals wrong") && log.contains("The premium total is off"));
    }

    /**
     * A screenshot taken of the home (the system saves it and adds it to the media store) offers
     * the bug report; its button opens the report with the picture and no micro-app named.
     */
    @Test
    public void screenshotOffersTheBugReportWithThePicture() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(StartRunner.app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        signedInHome();
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots/Screenshot_1.png");
        shot.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            android.graphics.Bitmap.createBitmap(36, 64, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, shot.getName());
        image.put(MediaStore.Images.ImageColumns.DATA, shot.getAbsolutePath());
        StartRunner.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        runner.follow();
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue("the report is offered: " + printed(), offer != null && offer.isShowing());
        click(offer.findViewById(R.id.text_bug_feedback));
        // The page gets the details as one string of JSON.
        org.json.JSONObject details = new org.json.JSONObject((String) new org.json.JSONTokener(runner.callFromPage(
                opened(PKG + "BugReportWebviewActivity"), "DronaHQApp", "getBugFeedbackScreenDetails", new JSONArray())).nextValue());
        assertEquals("data:image/png;base64," + Base64.encodeToString(Files.readAllBytes(shot.toPath()), Base64.DEFAULT), details.getString("imageData"));
        assertEquals("", details.getString("icon_id"));
    }

    /**
     * The home page's inbox brings the pictures of its slide deck along; saved (the deck from its
     * detail page opened from the inbox, the gallery from its screen opened from its feed), both
     * show them with the network gone: the deck from the inbox, the gallery from the downloads screen.
     */
    @Test
    public void savedInboxDeckAndGalleryShowTheirPicturesOffline() throws Exception {
        Activity home = signedInHome();
        plugin(home, "DronaHQ", "getInbox", new JSONArray().put("0").put("20").put("").put(""));
        ContentJobsTest.tapRow(runner, ContentJobsTest.navigate(runner, home, "Inbox"), "3009");
        saveForOffline(runner, opened(PKG + "VideoScreenActivity"), "3009");
        backTo(home);
        ContentJobsTest.tapRow(runner, ContentJobsTest.navigate(runner, appMetaLoaded(runner, home), "Product Guides"), "3010");
        saveForOffline(runner, opened(PKG + "ImageGalleryActivity"), "3010");
        backTo(home);

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                StartRunner.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        session.stopServer();
        ContentJobsTest.tapRow(runner, ContentJobsTest.navigate(runner, home, "Inbox"), "3009");
        click(opened(PKG + "VideoScreenActivity").findViewById(R.id.startSurveySection));
        assertTrue("the slide's picture: " + printed(), showsPicture(opened(PKG + "SlideDeckPagesActivity"), "slide1.png"));
        runner.top().onBackPressed();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        backTo(home);
        ContentJobsTest.tapRow(runner, SocialJobsTest.navigate(session, "downloads", "", SocialJobsTest.DOWNLOADS), "3010");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.open));
        assertTrue("the gallery's picture: " + printed(), showsPicture(opened(PKG + "ImageGalleryActivity"), "gallery1.png"));
    }

    /** Back pressed on each screen above the home screen. */
    private void backTo(Activity home) {
        for (int i = 0; i < 5 && runner.top() != home; i++) {
            runner.top().onBackPressed();
            runner.follow();
        }
        assertEquals("screens: " + runner.screens, home, runner.top());
    }

    /**
     * The page's Catalogue, then an app's icon, shows that app's catalogue over the home page; the
     * page's Support opens the support page.
     */
    @Test
    public void catalogueOverlayShowsOnHome() throws Exception {
        Activity home = appMetaLoaded(runner, signedInHome());
        HomePage page = HomePage.open(runner, home);
        page.tap("Catalogue");
        page.tap("Premium Calculator");
        assertEquals("Premium Calculator", com.cysaro.dronalite.vo.CatalogueData.getInstance().getName());
        android.app.Fragment banner = home.getFragmentManager().findFragmentByTag("Banner");
        assertNotNull("the overlay is shown: " + printed(), banner);
        assertEquals("file:///android_asset/appcatalogue/index.html", banner.getArguments().getString("url"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeFrame).getVisibility());
        page.tap("Support");
        Activity support = opened(PKG + "ActionButtonWebview");
        assertEquals(3, support.getIntent().getIntExtra("actionbuttonscreentype", 0));
    }

    /** A channel's promo banner shows over the home on the start after one has signed in. */
    @Test
    public void promoBannerShowsOverTheHomeOnTheNextStart() throws Exception {
        StartSession.serverWithData("app_meta.json", "\"banner_url\": \"\"", "\"banner_url\": \"${server}files/calculator.html\"");
        signedInHome();
        runner.restart();
        Activity home = opened(HOME);
        android.app.Fragment banner = home.getFragmentManager().findFragmentByTag("Banner");
        assertNotNull("the banner is shown: " + printed(), banner);
        assertTrue(banner.getArguments().getString("url"), banner.getArguments().getString("url").endsWith("/files/calculator.html"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeFrame).getVisibility());
    }

    /** A newer optional version offers Install (the download link) or No thanks, and the home stays. */
    @Test
    public void optionalUpgradeOffersInstall() throws Exception {
        serverWithUpgrade("OPTIONAL");
        Activity dialog = signedInAt(PKG + "DialogThemeActivity");
        assertEquals(284, dialog.getIntent().getIntExtra("type", 0));
        click(dialog.findViewById(R.id.yesButtonSection));
        Intent store = startedOutside("http");
        assertNotNull("the download link opens: " + printed(), store);
        assertTrue(store.getDataString().startsWith(session.baseUrl().replace("interface/v3/", "files/")));
        assertTrue(dialog.isFinishing());
        assertNotNull("the home screen stays", runner.find(HOME));
    }

    /** A forced upgrade leaves only Install or Exit app; Exit closes every screen. */
    @Test
    public void forcedUpgradeExitClosesTheApp() throws Exception {
        serverWithUpgrade("FORCE");
        Activity dialog = signedInAt(PKG + "DialogThemeActivity");
        assertEquals(286, dialog.getIntent().getIntExtra("type", 0));
        click(dialog.findViewById(R.id.noSection));
        runner.follow();
        assertEquals("no screen is left: " + runner.screens, null, runner.top());
    }

    // ---- the rules these jobs rest on ----

    /** A channel without the status app gets its notice, not the page. */
    @Test
    public void statusAppIsRefusedWhereTheChannelHasNone() throws Exception {
        Activity home = signedInHome();
        HomePage page = HomePage.open(runner, home);
        try {
            page.tap("Status");
            fail("the home page offers no status app");
        } catch (org.mozilla.javascript.RhinoException expected) {
        }
        // A micro-app's page that asks for it gets the notice.
        page.tap("Premium Calculator");
        navigate(opened(PKG + "ActionButtonWebview"), "icon", "openStatusApp", "action", "0");
        Activity app = runner.top();
        assertEquals(View.VISIBLE, app.findViewById(R.id.statusInfo).getVisibility());
        assertTrue(pageOf(app), !pageOf(app).contains("workflowstatusapp"));
    }

    /** A search that matches nothing says so. */
    @Test
    public void searchWithoutAMatchSaysSo() throws Exception {
        Activity home = signedInHome();
        HomePage.open(runner, home).tap("Search");
        Activity search = opened(PKG + "SearchAppsActivity");
        ListView results = type(search, "no such app");
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.noResultFoundText).getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    /** Offline, favourites are not sent; the user is told there is no connection. */
    @Test
    public void favouritesOfflineAreNotSent() throws Exception {
        Activity home = appMetaLoaded(runner, signedInHome());
        HomePage.open(runner, home).tap("Favourites");
        Activity favourites = opened(PKG + "FavouriteAppsActivity");
        click(viewWithText(favourites.getWindow().getDecorView(), "Premium Calculator"));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                StartRunner.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        click(favourites.findViewById(R.id.mark_app_favourite));
        Activity dialog = opened(PKG + "DialogThemeActivity");
        assertEquals(StartRunner.app().getString(R.string.no_connectivity),
                ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        assertTrue("nothing reached the server: " + serverFile("state.json"), !serverFavourites().has("401"));
    }

    /** An empty reply to an actionable push is refused on the spot and not sent. */
    @Test
    public void emptyPushReplyIsNotSent() throws Exception {
        signedInHome();
        Intent reply = NotificationHelper.createActionIntent(StartRunner.app(), DialogThemeNotificationActionActivity.class,
                "78", 6, "text", "0", "Api", "9", "", "Please confirm", "0", 1, "");
        reply.putExtra("type", 28).putExtra("title", "Confirm meeting").putExtra("hint", "Your reply");
        runner.openAndFollow(reply);
        Activity dialog = opened(PKG + "DialogThemeNotificationActionActivity");
        EditText field = dialog.findViewById(R.id.enter_action_data);
        click(dialog.findViewById(R.id.submit_action_data));
        assertNotNull("the field tells what is wrong", field.getError());
        assertTrue("the dialog stays", !dialog.isFinishing());
        assertTrue("nothing was sent", !new File(System.getProperty("server.state.dir"), "notification_actions.jsonl").exists());
    }

    /** Another app asking this one to sign its user in, with no user stored, gets the sign-in. */
    @Test
    public void nativeAppAskingWithoutASignedInUserGetsTheSignIn() throws Exception {
        session.startServer();
        runner.launch();
        runner.screens.clear();
        runner.openAndFollow(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://sso.example/connect?scheme=claimsapp"))
                .setClass(StartRunner.app(), com.cysaro.dronalite.activities.NativeAppConnect.class));
        later();
        assertTrue("the sign-in opens: " + runner.screens + "\n" + printed(), runner.screens.contains(PKG + "DronaLoginActivity"));
        opened(PKG + "ThirdPartyLoginActivity");
        assertEquals(null, startedOutside("claimsapp"));
    }

    /**
     * Another app's VIEW (its scheme, then none) and the system's search action, as they send
     * them: the manifest picks the screen.
     */
    @Test
    public void intentsFromOutsideReachTheirScreensThroughTheManifest() throws Exception {
        // The asking app among the home's own apps, where NativeAppConnect looks for it.
        StartSession.serverWithData("knowledge_base.json", "\"action_button\": [", "\"action_button\": [\n"
                + "{\"ab_id\": \"404\", \"title\": \"Claims App\", \"action\": \"nativeview\", \"sub_type\": \"plugin\","
                + " \"action_url\": \"claimsapp://open\", \"action_display_index\": \"9\", \"action_modify_date\": \"2026-12-01 09:00:00\","
                + " \"is_hidden\": 0, \"supported_platform\": {\"android\": {\"mobile\": \"true\", \"tablet\": \"true\"}},"
                + " \"plugin_version\": {\"native_data\": {\"download_url\": {\"android\": \"${server}files/\"}}}},");
        appMetaLoaded(runner, signedInHome());
        String own = StartRunner.app().getPackageName();
        runner.screens.clear();
        sendFromOutside(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(own + "://?scheme=claimsapp://open")));
        later();
        assertTrue("the hand-off screen: " + runner.screens, runner.screens.contains(PKG + "NativeAppConnect"));
        assertNotNull("the asking app gets the session: " + printed(), startedOutside("claimsapp"));

        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        sendFromOutside(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(own + "://")));
        assertEquals("the refusal is shown", toasts + 1, org.robolectric.shadows.ShadowToast.shownToastCount());
        assertEquals(StartRunner.app().getString(R.string.not_valid_app), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        sendFromOutside(new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra(android.app.SearchManager.QUERY, "app"));
        assertEquals("app", opened(PKG + "SearchAppsActivity").getIntent().getStringExtra("query"));
    }

    /** A forced upgrade the user left by Exit app stops the next start at the same choice. */
    @Test
    public void forcedUpgradeStopsTheNextStartToo() throws Exception {
        serverWithUpgrade("FORCE");
        click(signedInAt(PKG + "DialogThemeActivity").findViewById(R.id.noSection));
        runner.screens.clear();
        runner.restart();
        Activity dialog = opened(PKG + "DialogThemeActivity");
        assertEquals(286, dialog.getIntent().getIntExtra("type", 0));
    }

    // ---- helpers ----

    private Activity signedInHome() throws Exception {
        return signedInAt(HOME);
    }

    /** Signs in through the page and returns the screen of the class on top. */
    private Activity signedInAt(String screen) throws Exception {
        session.startServer();
        runner.launch();
        session.signIn(null, null);
        return opened(screen);
    }

    /** The screen's save control; the app keeps the item in its downloads once the server took it, and says so. */
    static void saveForOffline(StartRunner runner, Activity screen, String cid) throws Exception {
        assertTrue(screen.findViewById(R.id.inside_downloadSection).performClick());
        runner.follow();
        for (int i = 0; i < 100 && !app.db.LocalDataStore.getInstance().existsInTable(cid, "saveToDownloads", "_cid"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(cid + " saved: " + runner.screens, app.db.LocalDataStore.getInstance().existsInTable(cid, "saveToDownloads", "_cid"));
        runner.follow();
        Activity savedNotice = runner.find(PKG + "DialogThemeActivity");
        assertNotNull("the saved notice: " + runner.screens, savedNotice);
        assertTrue(savedNotice.findViewById(R.id.okbtnlayout).performClick());
        runner.follow();
    }

    /** Whether a picture (R.id.image) of the screen shows the server's file of that name, once loaded. */
    private boolean showsPicture(Activity screen, String file) {
        android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile("stubs/server-data/files/" + file);
        for (int i = 0; i < 10; i++) {
            for (View v : imageViews(screen.getWindow().getDecorView())) {
                android.graphics.drawable.Drawable shown = ((android.widget.ImageView) v).getDrawable();
                if (shown instanceof android.graphics.drawable.BitmapDrawable
                        && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().sameAs(picture)) return true;
            }
            runner.follow();
        }
        return false;
    }

    private static java.util.List<View> imageViews(View v) {
        java.util.List<View> found = new java.util.ArrayList<>();
        if (v.getId() == R.id.image) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found.addAll(imageViews(((ViewGroup) v).getChildAt(i)));
        return found;
    }

    /** A copy of the server's data in which a newer version of the app is out. */
    private void serverWithUpgrade(String type) throws Exception {
        StartSession.serverWithData("config.json", "\"latest_app_version\": \"1.0\"", "\"latest_app_version\": \"2.0\"",
                "\"upgrade_type\": \"OPTIONAL\"", "\"upgrade_type\": \"" + type + "\"");
    }

    /**
     * Waits for the home's app-meta call (loadAppConfig) to have come back, as a user opening the
     * favourites finds it: the favourites grid is built from the meta that call brings. Returns
     * the home screen.
     */
    static Activity appMetaLoaded(StartRunner runner, Activity home) {
        // The start's knowledge-base task (firstLaunch is set again at each start) rewrites the
        // meta's categories and actions off the main thread; the home page's icons, search,
        // folders and the favourites screen read them, so both loads have to be in first.
        com.cysaro.dronalite.Utils.AppState state = com.cysaro.dronalite.Utils.AppState.getInstance();
        long end = System.currentTimeMillis() + 20000;
        while ((!state.isAdsEnabled() || state.isFirstLaunch()) && System.currentTimeMillis() < end) {
            runner.follow();
        }
        assertTrue("the app meta came back", state.isAdsEnabled());
        assertTrue("the knowledge base came back", !state.isFirstLaunch());
        runner.follow();
        assertTrue("the meta in memory has the actions", !state.getMeta().getActionarray().isEmpty());
        return home;
    }

    /** What the screens posted for later (NativeAppConnect waits 2 s after its resume) runs. */
    private void later() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        runner.follow();
    }

    private Activity opened(String screen) {
        Activity a = runner.find(screen);
        assertNotNull(screen + " is open; screens " + runner.screens + "\n" + printed(), a);
        return a;
    }

    private void navigate(Activity from, String screen, String id, String type, String folderId) throws Exception {
        runner.execPlugin(from, "DronaHQ", "navigation", new JSONArray().put(screen).put(id).put(type).put(folderId).put(""));
        runner.follow();
    }

    /**
     * A plugin call as the page makes it, with what the page gets back: the bridge's queue is
     * polled as cordova.js does, after it switched the bridge on at load.
     */
    private String plugin(Activity screen, String service, String action, JSONArray args) throws Exception {
        NativeToJsMessageQueue queue = queueOf(screen);
        if (!queue.isBridgeEnabled()) queue.setBridgeMode(0);
        while (queue.popAndEncode(false) != null) {
            // what earlier calls sent back
        }
        runner.execPlugin(screen, service, action, args);
        StringBuilder got = new StringBuilder();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String m = queue.popAndEncode(false);
            if (m != null) {
                got.append(m);
                break;
            }
            Thread.sleep(20);
        }
        return got.toString();
    }

    /** A plugin call of the screen's page as the bridge hands it over, on the bridge's own thread. */
    private void pluginOnBridgeThread(Activity screen, String service, String action, JSONArray args) throws Exception {
        Thread bridge = new Thread(() -> {
            try {
                runner.execPlugin(screen, service, action, args);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        bridge.start();
        while (bridge.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            bridge.join(25);
        }
        runner.follow();
    }

    private static NativeToJsMessageQueue queueOf(Activity screen) throws Exception {
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (CordovaWebView.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object web = f.get(screen);
                    if (web == null) continue;
                    Field q = web.getClass().getDeclaredField("nativeToJsMessageQueue");
                    q.setAccessible(true);
                    return (NativeToJsMessageQueue) q.get(web);
                }
            }
        }
        throw new IllegalStateException(screen + " has no Cordova web view");
    }

    /** The page the screen's web view loaded. */
    private static String pageOf(Activity screen) throws Exception {
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (CordovaWebView.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object web = f.get(screen);
                    if (web == null) continue;
                    Field u = web.getClass().getDeclaredField("loadedUrl");
                    u.setAccessible(true);
                    return String.valueOf(u.get(web));
                }
            }
        }
        return "";
    }

    /** Types into the search field; returns the result list. */
    private ListView type(Activity search, String text) {
        // The field is enabled once the screen's meta read (off the main thread) built the list.
        EditText field = search.findViewById(R.id.seach_text);
        long end = System.currentTimeMillis() + 20000;
        do {
            runner.follow();
        } while (!field.isEnabled() && System.currentTimeMillis() < end);
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.findViewById(R.id.category_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private void click(View v) {
        assertNotNull("a view to tap: " + printed(), v);
        assertTrue("tappable: " + v, v.performClick());
        runner.follow();
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The nearest clickable view around the text. */
    private static View viewWithText(View v, String text) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found.hasOnClickListeners() || !v.hasOnClickListeners() ? found : v;
                }
            }
            return null;
        }
        return v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
    }

    /** Sends the intent as another app or the system does: the manifest picks the screen. */
    private void sendFromOutside(Intent intent) {
        android.content.pm.ResolveInfo found = StartRunner.app().getPackageManager().resolveActivity(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("the manifest takes " + intent, found);
        runner.openAndFollow(intent.setClassName(found.activityInfo.packageName, found.activityInfo.name));
    }

    /** An intent started outside the app (a link or another app) with the given scheme. */
    private Intent startedOutside(String scheme) {
        Intent found = null;
        for (Intent i = shadowOf(StartRunner.app()).getNextStartedActivity(); i != null; i = shadowOf(StartRunner.app()).getNextStartedActivity()) {
            if (i.getData() != null && scheme.equals(i.getData().getScheme())) found = i;
        }
        if (found != null) return found;
        String out = printed();
        int at = out.lastIndexOf("data=" + scheme);
        if (at < 0) return null;
        String data = out.substring(at + 5).split("[\\s}]")[0];
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(data));
    }

    private String serverFile(String name) throws Exception {
        File f = new File(System.getProperty("server.state.dir"), name);
        long end = System.currentTimeMillis() + 10000;
        while (!f.exists() && System.currentTimeMillis() < end) {
            runner.follow();
        }
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The favourites the server keeps for the demo user (1001). */
    private org.json.JSONObject serverFavourites() throws Exception {
        org.json.JSONObject favourites = new org.json.JSONObject(serverFile("state.json")).optJSONObject("favourites");
        org.json.JSONObject mine = favourites == null ? null : favourites.optJSONObject("1001");
        return mine == null ? new org.json.JSONObject() : mine;
    }

    private String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The device's media store (the system's media provider): keeps the images added to it, dates
     * each when it is added, and tells the observers of its images the new image's URI.
     */
    public static final class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase images;

        @Override
        public boolean onCreate() {
            images = SQLiteDatabase.create(null);
            images.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            Uri added = ContentUris.withAppendedId(uri, images.insert("images", null, values));
            getContext().getContentResolver().notifyChange(added, null);
            return added;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            boolean oneImage = uri.getLastPathSegment().matches("\\d+");
            return images.query("images", projection, oneImage ? "_id = ?" : selection,
                    oneImage ? new String[]{uri.getLastPathSegment()} : selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Writes to two streams. */
    private static final class Tee extends java.io.OutputStream {
        private final java.io.OutputStream a, b;

        Tee(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
