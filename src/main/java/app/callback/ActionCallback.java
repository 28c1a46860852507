/*
 * Callback with one method to confirm an action and one to cancel it.
 */
package app.callback;

public interface ActionCallback {

    void onConfirm();

    void onCancel();

}
