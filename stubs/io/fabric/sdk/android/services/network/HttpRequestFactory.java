/*
 * Stand-in for Fabric's io.fabric.sdk.android.services.network.HttpRequestFactory (Fabric isn't
 * served): what a kit makes its HTTP requests with. The project only names the type (a parameter
 * of app.init.KitInitializer.initialize); no member of it is called.
 */
package io.fabric.sdk.android.services.network;

public interface HttpRequestFactory {
}
