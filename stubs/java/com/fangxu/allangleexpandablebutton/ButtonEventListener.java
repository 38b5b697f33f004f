/**
 * Stand-in for the expandable button library's listener: called members only, written from the app's
 * callers. {@code onButtonClicked} gets 0 for the main button and 1..n for the n given buttons.
 */
package com.fangxu.allangleexpandablebutton;

public interface ButtonEventListener {
    void onButtonClicked(int index);

    void onExpand();

    void onCollapse();
}
