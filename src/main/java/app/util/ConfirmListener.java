/*
 * Callback for a two-button prompt, with one method for each button.
 */
package app.util;

public interface ConfirmListener {
    public void onLeftClick();
    public void onRightClick();
}
