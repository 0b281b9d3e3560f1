/*
 * Lets callers show and hide a dialog without knowing its concrete class.
 */
package ca.lantarix.b2b.user.log;

/**
 * A dialog that can be shown and hidden again.
 */
public interface DialogHandle {

    void show();

    void hide();
}
