/*
 * Marker type for the callback handed to ChangeListener; it declares no methods.
 */
package com.cysaro.dronalite.cloudant;

public interface SyncCallback {
}
