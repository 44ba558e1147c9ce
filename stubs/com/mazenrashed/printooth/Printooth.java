/*
 * Stand-in for Printooth's com.mazenrashed.printooth.Printooth (Printooth isn't served): keeps the
 * paired Bluetooth printer (name and address), in the app's SharedPreferences once a context is
 * known (init, or the stand-in ScanningActivity), and hands out a Printing for it.
 */
package com.mazenrashed.printooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.mazenrashed.printooth.data.PairedPrinter;
import com.mazenrashed.printooth.utilities.Printing;

public final class Printooth {

    private static final String PREFS = "printooth";
    private static SharedPreferences preferences;
    private static PairedPrinter pairedPrinter;

    private Printooth() {
    }

    public static synchronized void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String name = preferences.getString("name", null);
        String address = preferences.getString("address", null);
        pairedPrinter = address == null ? null : new PairedPrinter(name, address);
    }

    public static synchronized void setPrinter(String name, String address) {
        pairedPrinter = new PairedPrinter(name, address);
        if (preferences != null) {
            preferences.edit().putString("name", name).putString("address", address).apply();
        }
    }

    public static synchronized boolean hasPairedPrinter() {
        return pairedPrinter != null;
    }

    public static synchronized PairedPrinter getPairedPrinter() {
        return pairedPrinter;
    }

    public static synchronized void removeCurrentPrinter() {
        pairedPrinter = null;
        if (preferences != null) {
            preferences.edit().remove("name").remove("address").apply();
        }
    }

    public static synchronized Printing printer() {
        return new Printing(pairedPrinter);
    }
}
