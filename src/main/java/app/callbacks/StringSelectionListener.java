/*
 * Receives a string either when it is accepted or when rejected.
 */
package app.callbacks;

public interface StringSelectionListener {

    void onAccept(String s);

    void onReject(String s);
}
