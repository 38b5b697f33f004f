/*
 * Passes verbose log messages to Android's Log.v under the caller's tag.
 */
package utils;

import android.util.Log;

public class Utilities {

    public static void printV(String tag, String msg) {
        Log.v(tag, msg);
    }
}
