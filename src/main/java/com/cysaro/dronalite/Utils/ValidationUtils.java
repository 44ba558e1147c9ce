/*
 * Two static checks for entered text: blank after trimming, and a match against Android's built-in
 * email pattern.
 */
package com.cysaro.dronalite.Utils;

import android.util.Patterns;

public class ValidationUtils {

    public static boolean isBlank(String enteredValue) {
        // Whitespace-only input such as "   " trims to length 0 and counts as blank; null input
        // throws here.
        if (enteredValue.trim().length() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmail(String enteredValue) {
        if (Patterns.EMAIL_ADDRESS.matcher(enteredValue).matches()) {
            return true;
        }
        return false;
    }
}
