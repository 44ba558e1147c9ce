/*
 * Stand-in for Printooth's com.mazenrashed.printooth.data.printable.TextPrintable (Printooth isn't
 * served): text to print with its ESC/POS settings (see DefaultPrinter) and the empty lines after
 * it. Its lines are aligned in the characters a line holds at its font size (32 normal, 16
 * medium, 10 large); bold, underline and line spacing don't show on the stand-in's log paper.
 */
package com.mazenrashed.printooth.data.printable;

import com.mazenrashed.printooth.data.printer.DefaultPrinter;

import java.util.ArrayList;
import java.util.List;

public class TextPrintable implements Printable {

    private final String text;
    private final byte fontSize;
    private final byte alignment;
    private final int newLinesAfter;

    private TextPrintable(Builder builder) {
        this.text = builder.text;
        this.fontSize = builder.fontSize;
        this.alignment = builder.alignment;
        this.newLinesAfter = builder.newLinesAfter;
    }

    @Override
    public List<String> getLines() {
        int width = fontSize == DefaultPrinter.FONT_SIZE_LARGE ? 10 : fontSize == DefaultPrinter.FONT_SIZE_MEDIUM ? 16 : 32;
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n", -1)) {
            int space = Math.max(0, width - line.length());
            int left = alignment == DefaultPrinter.ALIGNMENT_RIGHT ? space : alignment == DefaultPrinter.ALIGNMENT_CENTER ? space / 2 : 0;
            lines.add(new String(new char[left]).replace('\0', ' ') + line);
        }
        for (int i = 0; i < newLinesAfter; i++) {
            lines.add("");
        }
        return lines;
    }

    public static class Builder {

        private String text = "";
        private byte fontSize = DefaultPrinter.FONT_SIZE_NORMAL;
        private byte alignment = DefaultPrinter.ALIGNMENT_LEFT;
        private int newLinesAfter;

        public Builder setText(String text) {
            this.text = text == null ? "" : text;
            return this;
        }

        public Builder setFontSize(byte fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public Builder setAlignment(byte alignment) {
            this.alignment = alignment;
            return this;
        }

        public Builder setEmphasizedMode(byte emphasizedMode) {
            return this;
        }

        public Builder setUnderlined(byte underlined) {
            return this;
        }

        public Builder setLineSpacing(byte lineSpacing) {
            return this;
        }

        public Builder setNewLinesAfter(int lines) {
            this.newLinesAfter = lines;
            return this;
        }

        public TextPrintable build() {
            return new TextPrintable(this);
        }
    }
}
