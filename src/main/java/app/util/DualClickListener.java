/*
 * Callback with one method for each of two clickable sides.
 */
package app.util;

public interface DualClickListener {
    void onLeftClick();
    void onRightClick();
}
