/*
 * Click callback whose right-side action receives text.
 */
package app.util;

public interface TextClickListener {

    void onLeftClick();

    void onRightClick(String text);
}
