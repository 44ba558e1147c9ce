/*
 * Stand-in for Printooth's com.mazenrashed.printooth.data.printable.ImagePrintable (Printooth isn't
 * served): a bitmap to print and the empty lines after it; on the stand-in's log paper it is one
 * line naming its size.
 */
package com.mazenrashed.printooth.data.printable;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ImagePrintable implements Printable {

    private final Bitmap image;
    private final int newLinesAfter;

    private ImagePrintable(Builder builder) {
        this.image = builder.image;
        this.newLinesAfter = builder.newLinesAfter;
    }

    @Override
    public List<String> getLines() {
        List<String> lines = new ArrayList<>();
        lines.add("[image " + image.getWidth() + "x" + image.getHeight() + "]");
        for (int i = 0; i < newLinesAfter; i++) {
            lines.add("");
        }
        return lines;
    }

    public static class Builder {

        private final Bitmap image;
        private int newLinesAfter;

        public Builder(Bitmap image) {
            this.image = image;
        }

        public Builder setAlignment(byte alignment) {
            return this;
        }

        public Builder setNewLinesAfter(int lines) {
            this.newLinesAfter = lines;
            return this;
        }

        public ImagePrintable build() {
            return new ImagePrintable(this);
        }
    }
}
