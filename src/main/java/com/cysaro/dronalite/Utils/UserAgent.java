/*
 * Builds a user-agent fragment by placing the app name resource between fixed text and a fixed
 * version string.
 */
package com.cysaro.dronalite.Utils;

import android.content.Context;

import com.icicipru.iSmartQuotes.R;

public class UserAgent {
    public static String buildUserAgent(Context context) {

        String userAgent = " AppCore; " +
                context.getResources().getString(R.string.app_name) + "/8.0.18" +
                " Crosswalk ";

        return userAgent;
    }
}
