/*
 * Checks under Robolectric that UserAgent.buildUserAgent returns one exact user-agent string for
 * the application.
 */
package com.cysaro.dronalite.Utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application replaces the manifest's application class, so that class's startup code does
 * not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserAgentTest {
    @Test
    public void userAgentCarriesTheAppNameFromResources() {
        // The whole string is compared, so the leading and trailing spaces must match too.
        assertEquals(" AppCore; iSmartQuotes/8.0.18 Crosswalk ",
                UserAgent.buildUserAgent(RuntimeEnvironment.getApplication()));
    }
}
