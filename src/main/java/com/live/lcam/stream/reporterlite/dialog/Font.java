package com.live.lcam.stream.reporterlite.dialog;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces the dialog can use, each loaded from the app's assets.
 */
public enum Font {
    IRAN_SANS("fonts/iran_sans.ttf"),
    QUICK_SAND("fonts/quick_sand.ttf");

    private final String assetPath;

    Font(String assetPath) {
        this.assetPath = assetPath;
    }

    Typeface getTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), assetPath);
    }
}
