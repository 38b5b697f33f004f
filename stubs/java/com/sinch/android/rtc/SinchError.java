/**
 * Stand-in for the calling service's error: called members only, written from the app's callers
 * (HomeActivity shows its text).
 */
package com.sinch.android.rtc;

public class SinchError {

    private final String message;

    public SinchError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
