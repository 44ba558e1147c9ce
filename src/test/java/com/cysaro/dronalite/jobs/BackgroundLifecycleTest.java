package com.cysaro.dronalite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cysaro.dronalite.StartSession;
import com.cysaro.dronalite.queueTasks.ApplicationController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

import app.db.EncryptedDbHelper;

/**
 * The app's foreground tracking: ApplicationController (an AbstractAppPauseApplication) hears
 * onFirstActive when the first of its activities starts and onAllInactive when the last one stops,
 * through the app's own activities as the launcher opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackgroundLifecycleTest.CountingApplication.class)
public class BackgroundLifecycleTest {

    /** The app's Application, counting the two calls it gets. */
    public static class CountingApplication extends ApplicationController {
        static int firstActive;
        static int allInactive;

        @Override
        protected void onFirstActive() {
            firstActive++;
            super.onFirstActive();
        }

        @Override
        protected void onAllInactive() {
            allInactive++;
            super.onAllInactive();
        }
    }

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private StartSession session;

    @Before
    public void setUp() throws Exception {
        EncryptedDbHelper.releaseInstance();
        CountingApplication.firstActive = 0;
        CountingApplication.allInactive = 0;
        session = StartSession.forTest(printed);
        session.startServer();
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void firstActivityStartMakesTheAppActiveAndLastStopInactive() throws Exception {
        // A signed-in install: the launcher's start goes through the splash to the home screen.
        session.runner.launch();
        session.signIn(null, null);
        session.runner.closeAll();
        CountingApplication.firstActive = 0;
        CountingApplication.allInactive = 0;

        session.runner.launch();
        String screens = session.runner.screens.toString();
        assertTrue("the home screen is up: " + screens, session.runner.top() != null
                && session.runner.top().getClass().getName().endsWith(".HomePackageActivity"));
        assertEquals(screens, 1, CountingApplication.firstActive);
        assertEquals(screens, 0, CountingApplication.allInactive);

        session.runner.closeAll();
        assertEquals(1, CountingApplication.allInactive);
        assertEquals(1, CountingApplication.firstActive);

        // The next start is a new foreground.
        session.runner.launch();
        assertEquals(2, CountingApplication.firstActive);
    }
}
