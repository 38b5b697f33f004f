/**
 * Stand-in for the expandable button library's button description: called members only, written from
 * the app's callers. A text button and its background colour.
 */
package com.fangxu.allangleexpandablebutton;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ButtonData {

    final String text;
    int backgroundColor;

    private ButtonData(String text) {
        this.text = text;
    }

    public static ButtonData buildTextButton(String text) {
        return new ButtonData(text);
    }

    public void setBackgroundColorId(Context context, int colorId) {
        backgroundColor = ContextCompat.getColor(context, colorId);
    }
}
