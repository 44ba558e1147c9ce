package com.cysaro.dronalite;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (not part of the test suite; run it by name):
 *
 *   mvn -B test -Dtest=AppStart [-Dstart.component=CLASS] [-Dstart.action=ACTION]
 *       [-Dstart.data=URI] [-Dstart.extras=k=v,k2=v2] [-Dstart.email=E -Dstart.password=P]
 *       [-Dstart.signin=false] [-Dstart.log=true]
 *
 * Starts the server stand-in, then the app as the launcher does (the manifest's Application, then
 * the MAIN/LAUNCHER activity), follows every screen it opens and prints what each one shows. With
 * no stored user it reaches the sign-in page; the run then signs in the way that page does (the
 * server's web sign-in, LoginViaOAuth, handed to the DronaHQ plugin's setLoginViaOAuthDetails), and
 * the app goes on by itself with the user stored.
 *
 * With start.component, start.action, start.data or start.extras it opens that one intent instead
 * (the component defaults to the launcher activity; a short class name is looked up in the app's
 * packages; extras "true"/"false" are booleans, the rest strings; "key:int=5", "key:long=5" and
 * "key:string=true" give the type). The server stand-in runs for it as well; nobody is signed in
 * unless the intent's screen signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private final StartSession session = new StartSession(System.out);

    @Test
    public void start() throws Exception {
        if ("true".equals(System.getProperty("start.log"))) ShadowLog.stream = System.out;
        session.startServer();
        if (hasIntentOptions()) {
            session.runner.openAndFollow(intentFromOptions());
        } else {
            session.runner.launch();
            if (session.onSignInScreen() && !"false".equals(System.getProperty("start.signin"))) {
                session.signIn(System.getProperty("start.email"), System.getProperty("start.password"));
            }
        }
        printHomeIcons();
        System.out.println();
        System.out.println("== screens, in order: " + session.runner.screens);
    }

    /**
     * The home screen is a page of the app's assets whose icons come from the app: when the home
     * is open, its page's first call (getHomeScreenIcons, on deviceready) is made as the page
     * makes it, and the icons it would show are printed.
     */
    private void printHomeIcons() throws Exception {
        android.app.Activity home = session.runner.find("com.cysaro.dronalite.activities.HomePackageActivity");
        if (home == null) return;
        String answer = session.runner.callFromPage(home, "DronaHQ", "getHomeScreenIcons", new org.json.JSONArray());
        if (answer == null) return;
        org.json.JSONArray icons = new org.json.JSONObject(answer).optJSONArray("icons");
        for (int i = 0; icons != null && i < icons.length(); i++) {
            org.json.JSONObject icon = icons.getJSONObject(i);
            System.out.println("   home icon \"" + icon.optString("title") + "\" (" + icon.optString("type") + ")");
            org.json.JSONArray inner = icon.optJSONArray("icons");
            for (int j = 0; inner != null && j < inner.length(); j++) {
                System.out.println("     in folder: \"" + inner.getJSONObject(j).optString("title") + "\"");
            }
        }
    }

    @After
    public void stop() {
        session.close();
    }

    private static boolean hasIntentOptions() {
        for (String k : new String[]{"start.component", "start.action", "start.data", "start.extras"}) {
            if (System.getProperty(k, "").length() > 0) return true;
        }
        return false;
    }

    private static Intent intentFromOptions() {
        Intent intent = new Intent();
        String component = System.getProperty("start.component", "");
        if (component.isEmpty()) {
            intent.setComponent(StartRunner.launcherIntent().getComponent());
        } else {
            intent.setComponent(new ComponentName(StartRunner.app().getPackageName(), resolveClass(component)));
        }
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty()) intent.setAction(action);
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String k = pair.substring(0, eq).trim();
            String v = pair.substring(eq + 1).trim();
            if (k.endsWith(":int")) intent.putExtra(k.substring(0, k.length() - 4), Integer.parseInt(v));
            else if (k.endsWith(":long")) intent.putExtra(k.substring(0, k.length() - 5), Long.parseLong(v));
            else if (k.endsWith(":string")) intent.putExtra(k.substring(0, k.length() - 7), v);
            else if (v.equals("true") || v.equals("false")) intent.putExtra(k, Boolean.parseBoolean(v));
            else intent.putExtra(k, v);
        }
        return intent;
    }

    private static String resolveClass(String name) {
        if (name.contains(".")) return name;
        for (String pkg : new String[]{"com.cysaro.dronalite.activities.", "com.cysaro.dronalite."}) {
            try {
                Class.forName(pkg + name);
                return pkg + name;
            } catch (ClassNotFoundException ignored) {
            }
        }
        return "com.cysaro.dronalite.activities." + name;
    }
}
