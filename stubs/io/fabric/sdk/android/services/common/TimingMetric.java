/*
 * Stand-in for Fabric's io.fabric.sdk.android.services.common.TimingMetric (Fabric isn't served): a
 * timing measurement of a kit's start. The project only names the type (a parameter of
 * app.init.KitInitializer.initialize); no member of it is called.
 */
package io.fabric.sdk.android.services.common;

public class TimingMetric {
}
