package com.cysaro.dronalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cysaro.dronalite.vo.NotificationsVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;

import app.db.LocalDataStore;

/**
 * The start path through the app's own classes, against the server stand-in: a fresh install
 * reaches the sign-in page; after the page's sign-in a new start reaches the home screen; a stored
 * expiry notice stops the start at its dialog. Run alone it prints nothing; -Dstart.verbose=true
 * prints the screens as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String LOGIN = "com.cysaro.dronalite.activities.DronaLoginActivity";
    private static final String SIGN_IN = "com.cysaro.dronalite.activities.ThirdPartyLoginActivity";
    private static final String HOME = "com.cysaro.dronalite.activities.HomePackageActivity";
    private static final String DIALOG = "com.cysaro.dronalite.activities.DialogThemeActivity";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StartSession session;

    @Before
    public void setUp() throws Exception {
        // The database of an earlier test in this process is let go, as a new process would
        // not have it.
        StartRunner.forgetDatabase();
        // -Dstart.verbose=true prints the screens as the start command does.
        session = StartSession.forTest(printed);
        session.startServer();
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * One install from its first start: statics of the app live as long as the process, so the
     * three starts share one test as they share one device.
     */
    @Test
    public void signInThenHomeThenAnExpiredLicenceStopsAtItsDialog() throws Exception {
        // A fresh install reaches the sign-in page.
        session.runner.launch();
        assertTrue(session.runner.screens.contains(LOGIN));
        assertNotNull("the sign-in page is open: " + session.runner.screens, session.runner.find(SIGN_IN));
        assertFalse(session.runner.screens.contains(HOME));

        // The page signs in; the app goes on to the home screen and the page closes.
        session.signIn(null, null);
        assertNull("the sign-in page closed", session.runner.find(SIGN_IN));
        Activity top = session.runner.top();
        assertNotNull("a screen after the sign-in: " + session.runner.screens, top);
        assertEquals(HOME, top.getClass().getName());

        // With an expiry notice stored, the next start stops at its dialog, and no home opens.
        NotificationsVO expired = new NotificationsVO();
        expired.setId("18");
        expired.setDesc("expired");
        LocalDataStore.getInstance().saveNotification(expired, false);
        session.runner.screens.clear();
        session.runner.restart();
        List<String> screens = session.runner.screens;
        assertTrue("the expiry dialog opens: " + screens, screens.contains(DIALOG));
        assertFalse("no home behind it: " + screens, screens.contains(HOME));
        assertEquals(DIALOG, session.runner.top().getClass().getName());
    }
}
