/*
 * Stand-in for Fabric's io.fabric.sdk.android.services.settings.SessionSettingsData (Fabric isn't
 * served): the session settings a kit starts with. The project only names the type (a parameter
 * of app.init.KitInitializer.initialize); no member of it is called.
 */
package io.fabric.sdk.android.services.settings;

public class SessionSettingsData {
}
