/*
 * Stand-in for Fabric's io.fabric.sdk.android.services.common.IdManager (Fabric isn't served): the
 * device/installation id source of a Fabric kit. The project only names the type (a parameter of
 * app.init.KitInitializer.initialize); no member of it is called.
 */
package io.fabric.sdk.android.services.common;

public class IdManager {
}
