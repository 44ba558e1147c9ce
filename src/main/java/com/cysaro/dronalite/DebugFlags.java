package com.cysaro.dronalite;

/**
 * Build flags. debugEnabled is false: this is a release build.
 */
public class DebugFlags {
    public static boolean debugEnabled = false;
}
