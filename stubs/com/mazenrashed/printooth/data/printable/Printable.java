/*
 * Stand-in for Printooth's com.mazenrashed.printooth.data.printable.Printable (Printooth isn't
 * served): one item of a print job; Printing prints each as its lines.
 */
package com.mazenrashed.printooth.data.printable;

import java.util.List;

public interface Printable {

    /** What this item prints, as lines of text (an image as one line naming its size). */
    List<String> getLines();
}
