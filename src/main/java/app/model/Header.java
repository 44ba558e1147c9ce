package app.model;

/**
 * The header of a bundle snapshot (Bundle2).
 */
public class Header {
}
