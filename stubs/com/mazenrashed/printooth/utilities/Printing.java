/*
 * Stand-in for Printooth's com.mazenrashed.printooth.utilities.Printing (Printooth isn't served): a
 * print job sender for the paired Bluetooth printer. There is no Bluetooth printer on this
 * machine: print() puts the job's lines on the stand-in's paper, Android's log (tag "Printooth",
 * one entry per line, under the printer's name), and tells the callback connectingWithPrinter,
 * printingOrderSentSuccessfully and, once the job is through, disconnected. With no paired printer
 * the callback hears connectionFailed.
 */
package com.mazenrashed.printooth.utilities;

import android.util.Log;

import com.mazenrashed.printooth.data.PairedPrinter;
import com.mazenrashed.printooth.data.printable.Printable;

import java.util.ArrayList;
import java.util.List;

public class Printing {

    private final PairedPrinter printer;
    private PrintingCallback printingCallback;

    public Printing(PairedPrinter printer) {
        this.printer = printer;
    }

    public PrintingCallback getPrintingCallback() {
        return printingCallback;
    }

    public void setPrintingCallback(PrintingCallback printingCallback) {
        this.printingCallback = printingCallback;
    }

    public void print(List<? extends Printable> printables) {
        final List<Printable> job = new ArrayList<>(printables);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PrintingCallback callback = printingCallback;
                if (callback != null) {
                    callback.connectingWithPrinter();
                }
                if (printer == null) {
                    if (callback != null) {
                        callback.connectionFailed("No paired printer");
                    }
                    return;
                }
                for (Printable printable : job) {
                    for (String line : printable.getLines()) {
                        Log.i("Printooth", printer.getName() + ": " + line);
                    }
                }
                if (callback != null) {
                    callback.printingOrderSentSuccessfully();
                    callback.disconnected();
                }
            }
        }, "Printooth").start();
    }
}
