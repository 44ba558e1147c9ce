/*
 * A named item whose checked state can be set and read back.
 */
package app.callbacks;

public interface Selectable {

    void setChecked(boolean bool);

    boolean isChecked();

    String getName();
}
