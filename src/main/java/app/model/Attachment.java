/*
 * Plain holder naming one attachment, its MIME type, and the offset and length of its bytes.
 */
package app.model;

/**
 * Attachment metadata.
 */
public class Attachment {

    public long offset;

    public long length;

    public String name;

    public String mimeType;
}
