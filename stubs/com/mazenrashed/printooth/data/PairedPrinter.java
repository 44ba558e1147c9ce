/*
 * Stand-in for Printooth's com.mazenrashed.printooth.data.PairedPrinter (Printooth isn't served):
 * the Bluetooth printer Printooth keeps as paired, by name and address.
 */
package com.mazenrashed.printooth.data;

public class PairedPrinter {

    private final String name;
    private final String address;

    public PairedPrinter(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
