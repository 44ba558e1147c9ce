/*
 * Pair whose fields are set once in the constructor. Either field may be null, since no checks are
 * made.
 */
package app.model;

/**
 * Immutable key/value pair.
 */
public class KeyValuePair {

    public final String key;
    public final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
