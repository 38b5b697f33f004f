/**
 * Stand-in for the calling service's client listener: called members only, written from the app's
 * caller (SinchService).
 */
package com.sinch.android.rtc;

public interface SinchClientListener {

    void onClientStarted(SinchClient client);

    void onClientFailed(SinchClient client, SinchError error);
}
