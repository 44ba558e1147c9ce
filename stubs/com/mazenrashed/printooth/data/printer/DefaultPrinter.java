/*
 * Stand-in for Printooth's com.mazenrashed.printooth.data.printer.DefaultPrinter (Printooth isn't
 * served): the ESC/POS setting values a printable is built with. FONT_SIZE_MEDIUM, LINE_SPACING_0
 * and LINE_SPACING_90 follow the library's naming for the sizes the app uses.
 */
package com.mazenrashed.printooth.data.printer;

public class DefaultPrinter {

    public static final byte ALIGNMENT_LEFT = 0;
    public static final byte ALIGNMENT_CENTER = 1;
    public static final byte ALIGNMENT_RIGHT = 2;

    public static final byte EMPHASIZED_MODE_NORMAL = 0;
    public static final byte EMPHASIZED_MODE_BOLD = 1;

    public static final byte UNDERLINED_MODE_OFF = 0;
    public static final byte UNDERLINED_MODE_ON = 1;

    public static final byte FONT_SIZE_NORMAL = 0x00;
    public static final byte FONT_SIZE_MEDIUM = 0x01;
    public static final byte FONT_SIZE_LARGE = 0x10;

    public static final byte LINE_SPACING_0 = 0;
    public static final byte LINE_SPACING_30 = 30;
    public static final byte LINE_SPACING_60 = 60;
    public static final byte LINE_SPACING_90 = 90;

    private DefaultPrinter() {
    }
}
