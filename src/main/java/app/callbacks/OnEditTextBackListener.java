/*
 * Receives an EditTextBackEvent view together with a message.
 */
package app.callbacks;

import com.cysaro.dronalite.custom.EditTextBackEvent;

public interface OnEditTextBackListener {

    void onEditTextBack(EditTextBackEvent editTextBackEvent,  String message);
}
