/*
 * Plain holder for a titled chapter and its sections. Nothing here keeps sectionCount equal to the
 * length of sections.
 */
package app.model;

/**
 * part of bundle
 */
public class Chapter {

    public String title;

    public int sectionCount;

    public Section[] sections;

    /**
     * part of chapter
     */
    public static final class Section
    {
        public long offset;

        public String label;

        public String path;

        public long size;

        public int flags;
    }
}
