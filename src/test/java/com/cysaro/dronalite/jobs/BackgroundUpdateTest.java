/*
 * Checks that the update check stores a forced upgrade and that, offline, the stored upgrade
 * closes the app. Setup rewrites the server's config.json to a newer forced version with release
 * notes, then launches the app and signs in. The test clears notifications under "286", runs the
 * check once online and reads back the single stored row. It then turns the network off, runs the
 * check again and counts the close-app broadcasts.
 */
package com.cysaro.dronalite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import com.cysaro.dronalite.StartRunner;
import com.cysaro.dronalite.StartSession;
import com.cysaro.dronalite.vo.NotificationsVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;

/**
 * CheckForUpdate.aspx with a newer forced version on the server: the upgrade is stored (286) and
 * notified; offline, the stored forced upgrade closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateTest {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StartSession session;

    @Before
    public void setUp() throws Exception {
        EncryptedDbHelper.releaseInstance();
        // The server's data with a newer, forced version.
        StartSession.serverWithData("config.json", "\"latest_app_version\": \"1.0\"", "\"latest_app_version\": \"2.0\"",
                "\"upgrade_type\": \"OPTIONAL\"", "\"upgrade_type\": \"FORCE\"",
                "\"release_notes\": \"\"", "\"release_notes\": \"Version 2.0 is required\"");
        session = StartSession.forTest(printed);
        session.startServer();
        session.runner.launch();
        session.signIn(null, null);
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void forcedUpgradeIsStoredAndOfflineItClosesTheApp() throws Exception {
        // Clearing first makes the size check count only the row written by this check, not any
        // left from the sign-in.
        LocalDataStore.getInstance().deleteNotifications("286");
        BackgroundJobsTest.checkForUpdate();
        List<NotificationsVO> stored = LocalDataStore.getInstance().getNotifications("286");
        assertEquals(1, stored.size());
        // The description starts with the upgrade type and the version, each followed by the same
        // separator, and holds the release notes after them.
        assertTrue(stored.get(0).getDesc(), stored.get(0).getDesc().startsWith("FORCE%91~2.0%91~"));
        assertTrue(stored.get(0).getDesc().contains("Version 2.0 is required"));

        // Offline, the stored forced upgrade still stops the app.
        List<Intent> closed = BackgroundJobsTest.localBroadcasts("finish_all_activities_close_app");
        // The close-app broadcasts are collected before going offline, so exactly one is expected,
        // from the offline check.
        BackgroundJobsTest.setOnline(false);
        BackgroundJobsTest.checkForUpdate();
        assertEquals(1, closed.size());
        // Puts the online flag back for later tests.
        BackgroundJobsTest.setOnline(true);
    }
}
