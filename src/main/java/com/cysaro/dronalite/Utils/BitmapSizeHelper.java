/*
 * Holds only the nested enum ScalingLogic with two values, CROP and FIT.
 */
package com.cysaro.dronalite.Utils;

public class BitmapSizeHelper {
    public enum ScalingLogic {
        CROP,
        FIT
    }
}
